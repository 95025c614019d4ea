/*
 * Checks the sample list screen against the substitute server's data. abrir saves the session for
 * client 7, builds ActividadCliente and waits for five rows, so every test starts from a loaded
 * list. The tests cover the company label and row contents, a client without a company, the search
 * box matching four fields, and pull-to-refresh. They also cover the call dialog, logout with its
 * confirmation, restarting from the home item, and the double back press needed to exit.
 */
package com.valtero.ltlevantelab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtero.ltlevantelab.ui.ActividadCliente;
import com.valtero.ltlevantelab.ui.ActividadPrincipal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** El listado de muestras y su menú lateral. */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    /**
     * Rebuilt by abrir before each test, so no state carries over from one test to the next.
     */
    private ActividadCliente actividad;
    private RecyclerView lista;

    @Before
    public void abrir() throws Exception {
        Apoyo.preparar("7");
        actividad = Robolectric.buildActivity(ActividadCliente.class).setup().get();
        lista = actividad.findViewById(R.id.reciclador);
        // Five is the number of samples the server gives client 7; several assertions below depend
        // on that count and on the order of the rows.
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 5);
    }

    @Test
    public void muestraLasMuestrasDelClienteConSuEstadoYLaEmpresa() throws Exception {
        TextView perfil = actividad.findViewById(R.id.etiqueta_perfil);
        Apoyo.esperar(() -> perfil.length() > 0);
        assertEquals("Aguas del Levante S.L.", perfil.getText().toString());
        // The loading panel is hidden once data has arrived; building the activity from the side
        // menu's own item starts no new screen.
        assertEquals(View.GONE, actividad.findViewById(R.id.loadingPanel).getVisibility());
        // El primer elemento del menú lateral es el propio listado: no abre nada
        assertNull(shadowOf(actividad).getNextStartedActivity());
        // Apoyo.fila binds the row off screen, so the check does not depend on scroll position or
        // layout.
        View primera = Apoyo.fila(lista, 0);
        assertEquals(asList("LT-26-0101", "POZO-3", "2026-01-12"), asList(Apoyo.texto(primera, R.id.item_codlab),
                Apoyo.texto(primera, R.id.item_refcli), Apoyo.texto(primera, R.id.item_fecha)));
        // ref_ext nulo en el servidor: referencia vacía
        assertEquals("", Apoyo.texto(Apoyo.fila(lista, 1), R.id.item_refcli));
        List<String> iconos = new ArrayList<>();
        // The expected icon names v, c, a, p, x follow the server's row order, one per status.
        for (int i = 0; i < 5; i++) {
            iconos.add(Apoyo.icono(Apoyo.fila(lista, i), R.id.item_status));
        }
        assertEquals(asList("v", "c", "a", "p", "x"), iconos);
    }

    @Test
    public void sinEmpresaEnElServidorLaDaPorNoDisponible() throws Exception {
        // A session for client 99 overwrites the saved one; the server has no company for that id,
        // so the label falls back to the fixed text.
        Apoyo.preparar("99");
        ActividadCliente otra = Robolectric.buildActivity(ActividadCliente.class).setup().get();
        TextView perfil = otra.findViewById(R.id.etiqueta_perfil);
        Apoyo.esperar(() -> perfil.length() > 0);
        assertEquals("Empresa no disponible", perfil.getText().toString());
    }

    @Test
    public void buscaEnLasCuatroReferenciasYAlCerrarVuelvenTodas() {
        MenuItem buscar = ((Toolbar) actividad.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the search item is what creates and attaches the SearchView that the cases
        // type into.
        buscar.expandActionView();
        SearchView campo = (SearchView) buscar.getActionView();
        // Each case is the query followed by the expected lab codes in list order; the trailing
        // comments name the field that produces the match.
        String[][] casos = {
                {"pozo", "LT-26-0101", "LT-26-0105"},   // ref_ext
                {"0103", "LT-26-0103"},                 // cod_lab
                {"2026-02", "LT-26-0102"},              // fecha
                {"PED-56", "LT-26-0104", "LT-26-0105"}, // external_reference
        };
        for (String[] caso : casos) {
            // Passing false sets the text without submitting, so the matches come from filtering
            // as the user types.
            campo.setQuery(caso[0], false);
            // The query is used as the assertion message, so a failure names the case that broke.
            assertEquals(caso[0], asList(caso).subList(1, caso.length), Apoyo.textos(lista, R.id.item_codlab));
        }
        // Collapsing the search view must bring back all five rows, not leave the last filter
        // applied.
        buscar.collapseActionView();
        assertEquals(5, lista.getAdapter().getItemCount());
    }

    @Test
    public void alDeslizarRecargaLaListaDelServidor() throws Exception {
        SwipeRefreshLayout deslizar = actividad.findViewById(R.id.swipeRefreshLayout);
        // There is no touch gesture here, so deslizar turns the spinner on and calls the layout's
        // listener directly.
        Apoyo.deslizar(deslizar);
        // The list is emptied right away, before the reloaded rows come back from the server.
        assertEquals(0, lista.getAdapter().getItemCount());
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 5);
        // Idling five seconds of simulated time lets any delayed step that turns the spinner off
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(deslizar.isRefreshing());
    }

    @Test
    public void contactoOfreceLlamarAlLaboratorio() {
        Apoyo.menuLateral(actividad, R.id.item_call);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The laboratory number has to appear in the dialog message; the dial intent below uses a
        // spaced form of it.
        assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString().contains("+34900000000"));
        Apoyo.pulsarBoton(DialogInterface.BUTTON_POSITIVE);
        Intent llamada = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:+34 900000000", llamada.getDataString());
    }

    @Test
    public void cerrarSesionPreguntaBorraLaSesionYVuelveAlInicio() {
        SharedPreferences sesion = actividad.getSharedPreferences("loginapp", Context.MODE_PRIVATE);
        Apoyo.menuLateral(actividad, R.id.nav_log_out);
        // The negative button cancels logout: the session flag stays set and no screen is started.
        Apoyo.pulsarBoton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sesion.getBoolean("loggedin", false));
        assertNull(shadowOf(actividad).getNextStartedActivity());

        // The same logout is reached from the toolbar options menu, this time confirmed.
        shadowOf(actividad).clickMenuItem(R.id.menuLogout);
        Apoyo.pulsarBoton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(sesion.getBoolean("loggedin", true));
        // Logout stores the id as an empty string rather than removing it, so the default null is
        // not returned.
        assertEquals("", sesion.getString("id", null));
        Intent inicio = shadowOf(actividad).getNextStartedActivity();
        assertEquals(ActividadPrincipal.class.getName(), inicio.getComponent().getClassName());
        // CLEAR_TASK means the login screen opens on an empty back stack, so back cannot return to
        // the list.
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void inicioVuelveAEmpezarElListado() {
        Apoyo.menuLateral(actividad, R.id.item_inicio);
        Intent inicio = shadowOf(actividad).getNextStartedActivity();
        assertEquals(ActividadCliente.class.getName(), inicio.getComponent().getClassName());
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void atrasAvisaYSoloSaleConUnaSegundaPulsacionAntesDeTresSegundos() {
        // The first press only shows the toast and leaves the activity open.
        actividad.onBackPressed();
        assertEquals("Pulsa otra vez para salir.", ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.isFinishing());
        // After three seconds the window has passed, so the next press counts as a first press
        // again; only the press right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        actividad.onBackPressed();
        assertFalse(actividad.isFinishing());
        actividad.onBackPressed();
        assertTrue(actividad.isFinishing());
    }
}
