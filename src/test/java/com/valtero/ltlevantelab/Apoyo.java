package com.valtero.ltlevantelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.valtero.ltlevantelab.stubs.ServidorLab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Comunes de las pruebas: el servidor sustituto, la sesión guardada, las esperas y las filas. */
public final class Apoyo {
    /** El aviso de las pantallas cuando el servidor no responde. */
    public static final String ERROR_SERVIDOR = "No se ha podido contactar con el laboratorio. Inténtelo más tarde.";

    private Apoyo() {
    }

    /** Arranca el servidor sustituto (en marcha, no caído), guarda la sesión del cliente dado (null: ninguna) y da su dirección. */
    public static String preparar(String idCliente) throws Exception {
        String servidor = ServidorLab.iniciar();
        ServidorLab.caido = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("loginapp", Context.MODE_PRIVATE).edit()
                .putBoolean("loggedin", idCliente != null).putString("name", "aguas")
                .putString("id", idCliente).commit();
        return servidor;
    }

    /** Avanza el hilo principal hasta que se cumple la condición, como mucho diez segundos. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("la pantalla no llegó al estado esperado");
    }

    /** Abre la actividad que la actividad dada acaba de lanzar, que debe ser de la clase dada. */
    public static <T extends Activity> T siguiente(Activity actual, Class<T> clase) {
        Intent intent = shadowOf(actual).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Pulsa un botón del último diálogo, de AppCompat o del sistema, y deja que actúe. */
    public static void pulsarBoton(int boton) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        (dialogo instanceof AlertDialog ? ((AlertDialog) dialogo).getButton(boton)
                : ((android.app.AlertDialog) dialogo).getButton(boton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lanza la recarga que pide el gesto de deslizar hacia abajo. */
    public static void deslizar(SwipeRefreshLayout deslizar) throws ReflectiveOperationException {
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        deslizar.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(deslizar)).onRefresh();
    }

    /** Pulsa un elemento del menú lateral. */
    public static void menuLateral(Activity actividad, int id) {
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Espera a que la lista tenga n filas y pulsa la de la posición dada. */
    public static void pulsarFila(RecyclerView lista, int n, int posicion) throws InterruptedException {
        lista.scrollToPosition(posicion);
        esperar(() -> lista.getAdapter().getItemCount() == n && lista.findViewHolderForAdapterPosition(posicion) != null);
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
    }

    /** La fila de la posición dada tal como la pinta el adaptador de la lista. */
    public static View fila(RecyclerView lista, int posicion) {
        RecyclerView.Adapter adaptador = lista.getAdapter();
        RecyclerView.ViewHolder vista = adaptador.createViewHolder(lista, adaptador.getItemViewType(posicion));
        adaptador.bindViewHolder(vista, posicion);
        return vista.itemView;
    }

    /** El texto de la vista id de cada fila de la lista. */
    public static List<String> textos(RecyclerView lista, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            textos.add(texto(fila(lista, i), id));
        }
        return textos;
    }

    public static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** El nombre del recurso de la imagen de la vista id, como "v" para R.drawable.v. */
    public static String icono(View vista, int id) {
        int recurso = shadowOf(((ImageView) vista.findViewById(id)).getDrawable()).getCreatedFromResId();
        return vista.getResources().getResourceEntryName(recurso);
    }
}
