package com.valtero.ltlevantelab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.stubs.ServidorLab;
import com.valtero.ltlevantelab.ui.ActividadCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Arranque local de la app, no una prueba: levanta el servidor sustituto de stubs/, abre bajo
 * Robolectric la actividad lanzadora del manifiesto, inicia sesión con -Dusuario y -Dclave como lo
 * haría una persona e imprime lo que la pantalla muestra después.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorLab.iniciar();
        Context contexto = RuntimeEnvironment.getApplication();
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Activity principal = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        ((EditText) principal.findViewById(R.id.et_usuario)).setText(System.getProperty("usuario", ""));
        ((EditText) principal.findViewById(R.id.et_clave)).setText(System.getProperty("clave", ""));
        principal.findViewById(R.id.btn_entrar).performClick();

        Intent siguiente = null;
        for (int i = 0; i < 400 && siguiente == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            siguiente = shadowOf(principal).getNextStartedActivity();
        }
        if (siguiente == null) {
            System.out.println(ShadowToast.getLatestToast() == null ? "Sin respuesta del servidor" : ShadowToast.getTextOfLatestToast());
            return;
        }

        ActividadCliente cliente = Robolectric.buildActivity(ActividadCliente.class, siguiente).setup().get();
        TextView empresa = cliente.findViewById(R.id.etiqueta_perfil);
        View cargando = cliente.findViewById(R.id.loadingPanel);
        for (int i = 0; i < 400 && (cargando.getVisibility() == View.VISIBLE || empresa.length() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(cliente.getTitle() + " de " + empresa.getText());
        RecyclerView lista = cliente.findViewById(R.id.reciclador);
        RecyclerView.Adapter adaptador = lista.getAdapter();
        for (int i = 0; i < adaptador.getItemCount(); i++) {
            RecyclerView.ViewHolder fila = adaptador.createViewHolder(lista, adaptador.getItemViewType(i));
            adaptador.bindViewHolder(fila, i);
            int icono = shadowOf(((ImageView) fila.itemView.findViewById(R.id.item_status)).getDrawable()).getCreatedFromResId();
            System.out.println(texto(fila, R.id.item_codlab) + "  " + texto(fila, R.id.item_refcli) + "  "
                    + texto(fila, R.id.item_fecha) + "  estado " + contexto.getResources().getResourceEntryName(icono).toUpperCase());
        }
    }

    private static CharSequence texto(RecyclerView.ViewHolder fila, int id) {
        return ((TextView) fila.itemView.findViewById(id)).getText();
    }
}
