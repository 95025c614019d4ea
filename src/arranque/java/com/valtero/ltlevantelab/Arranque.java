/*
 * Drives the app end to end under Robolectric without asserting anything. It starts the substitute
 * lab server, builds whichever activity the manifest names as launcher, fills the login form from
 * the usuario and clave system properties, and clicks the enter button. It then waits on the main
 * looper. If login fails it prints the latest toast; otherwise it prints the client screen's title
 * and company label, then one line per sample row with code, client reference, date and status
 * icon name. Apoyo supplies the waiting, the hand-off to the next activity and the off-screen row
 * binding.
 */
package com.valtero.ltlevantelab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
        // The server has to be running before the activity is built, so that the login request
        // fired by the click has somewhere to go.
        ServidorLab.iniciar();
        Context contexto = RuntimeEnvironment.getApplication();
        // The launcher is resolved through the package manager instead of naming a class, so the
        // run follows whatever the manifest declares.
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        // setup() takes the activity through create, start and resume, so the form views and the
        // click listener exist before the fields are filled.
        Activity principal = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        ((EditText) principal.findViewById(R.id.et_usuario)).setText(System.getProperty("usuario", ""));
        ((EditText) principal.findViewById(R.id.et_clave)).setText(System.getProperty("clave", ""));
        // A missing property becomes an empty string, so the click still sends a request rather
        // than failing here.
        principal.findViewById(R.id.btn_entrar).performClick();
        // Success and failure are told apart by whichever happens first. ActividadPrincipal
        // finishes itself after a successful login and shows a toast on rejection or server error.
        // esperar fails after about ten seconds if neither happens.
        Apoyo.esperar(() -> principal.isFinishing() || ShadowToast.getLatestToast() != null);
        if (!principal.isFinishing()) {
            System.out.println(ShadowToast.getTextOfLatestToast());
            return;
        }

        // siguiente asserts that the intent just started targets ActividadCliente before building
        // that activity from it.
        ActividadCliente cliente = Apoyo.siguiente(principal, ActividadCliente.class);
        TextView empresa = cliente.findViewById(R.id.etiqueta_perfil);
        View cargando = cliente.findViewById(R.id.loadingPanel);
        // Both conditions are required so that the printed header and rows come from loaded data,
        // not from the empty initial screen.
        Apoyo.esperar(() -> cargando.getVisibility() == View.GONE && empresa.length() > 0);
        System.out.println(cliente.getTitle() + " de " + empresa.getText());
        RecyclerView lista = cliente.findViewById(R.id.reciclador);
        // Apoyo.fila binds a fresh holder for each position, so rows outside the visible area are
        // printed as well.
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            View fila = Apoyo.fila(lista, i);
            System.out.println(Apoyo.texto(fila, R.id.item_codlab) + "  " + Apoyo.texto(fila, R.id.item_refcli) + "  "
                    + Apoyo.texto(fila, R.id.item_fecha) + "  estado " + Apoyo.icono(fila, R.id.item_status).toUpperCase());
        }
    }
}
