/*
 * Opens the help screen the way a user would, through the side menu of ActividadCliente with a
 * saved session. It then checks the three tab titles and that the information and results tabs
 * show their text. It also checks that each of the four status icons on the states tab opens a
 * dialog whose title and message match that status's strings.
 */
package com.valtero.ltlevantelab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.valtero.ltlevantelab.ui.ActividadAyuda;
import com.valtero.ltlevantelab.ui.ActividadCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** La ayuda, con sus pestañas y la explicación de cada estado. */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

    /**
     * Searches the whole window for views whose text contains the string, and passes if at least
     * one is found, whichever tab it belongs to.
     */
    private static void muestraElTexto(ActividadAyuda ayuda, int texto) {
        ArrayList<View> vistas = new ArrayList<>();
        ayuda.getWindow().getDecorView().findViewsWithText(vistas, ayuda.getString(texto), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(vistas.isEmpty());
    }

    @Test
    public void susPestanasMuestranSuTextoYCadaEstadoSeExplica() throws Exception {
        // Saving session "7" lets ActividadCliente start directly, without bouncing back to the
        // login screen.
        Apoyo.preparar("7");
        ActividadCliente cliente = Robolectric.buildActivity(ActividadCliente.class).setup().get();
        Apoyo.menuLateral(cliente, R.id.item_help);
        ActividadAyuda ayuda = Apoyo.siguiente(cliente, ActividadAyuda.class);
        TabLayout pestanas = ayuda.findViewById(R.id.tabs);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < pestanas.getTabCount(); i++) {
            titulos.add(pestanas.getTabAt(i).getText().toString());
        }
        assertEquals(asList("Información", "Estados", "Resultados"), titulos);
        muestraElTexto(ayuda, R.string.texto_info);
        pestanas.getTabAt(2).select();
        // Idling runs the pager's pending fragment work, so the selected tab's text exists before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        muestraElTexto(ayuda, R.string.texto_resultado);

        // The status icons belong to the states fragment, so they can only be found after this tab
        // is selected and the looper is idled.
        pestanas.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds an icon view id, the expected dialog title and the expected dialog
        // message.
        int[][] fichas = {{R.id.scan_v, R.string.estado_v, R.string.pop_v}, {R.id.scan_a, R.string.estado_a, R.string.pop_a},
                {R.id.scan_c, R.string.estado_c, R.string.pop_c}, {R.id.scan_p, R.string.estado_p, R.string.pop_p}};
        for (int[] ficha : fichas) {
            ayuda.findViewById(ficha[0]).performClick();
            AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(asList(ayuda.getString(ficha[1]), ayuda.getString(ficha[2])),
                    asList(((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString(),
                            ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString()));
            // Each dialog is dismissed before the next click, so at most one is open when the next
            // getLatestDialog call reads the new one.
            dialogo.dismiss();
        }
    }
}
