/*
 * Drives the filter flow end to end under Robolectric: each test fills the form of
 * ActividadFiltro, presses search, follows the started activity to ActividadResFiltro and, in two
 * tests, on to ActividadResDetalle. Apoyo moves between screens and waits for asynchronous loads,
 * so list assertions come only after a wait or once the list is known to be filled.
 * ServidorLab.caido is a static flag read on each request, so a test that sets it changes every
 * later request until it sets it back.
 */
package com.valtero.ltlevantelab;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.stubs.ServidorLab;
import com.valtero.ltlevantelab.ui.ActividadCliente;
import com.valtero.ltlevantelab.ui.ActividadFiltro;
import com.valtero.ltlevantelab.ui.ActividadResDetalle;
import com.valtero.ltlevantelab.ui.ActividadResFiltro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Filtrar las muestras y abrir una muestra filtrada. */
@RunWith(RobolectricTestRunner.class)
public class FiltroTest {

    @Before
    public void preparar() throws Exception {
        // Each test runs with the value "7", which is the client id a good login stores in
        // PrincipalTest; with no filter conditions this client's search yields 5 samples.
        Apoyo.preparar("7");
    }

    private static void escribir(View pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /**
     * Opens the filter screen directly with an explicit intent, skipping the client screen and its
     * side menu; setup() takes the activity through resume, so the form can be filled at once.
     */
    private static ActividadFiltro abrirFiltro() {
        Intent desdeCliente = new Intent(Intent.ACTION_MAIN).setClassName("com.valtero.ltlevantelab",
                ActividadFiltro.class.getName());
        return Robolectric.buildActivity(ActividadFiltro.class, desdeCliente).setup().get();
    }

    @Test
    public void filtraDesdeElMenuYLaMuestraFiltradaSoloTraeSusResultados() throws Exception {
        ActividadCliente cliente = Robolectric.buildActivity(ActividadCliente.class).setup().get();
        TextView perfil = cliente.findViewById(R.id.etiqueta_perfil);
        // The profile label fills only after a server reply, so the test waits for it before using
        // the menu.
        Apoyo.esperar(() -> perfil.length() > 0);
        Apoyo.menuLateral(cliente, R.id.item_filter);
        ActividadFiltro filtro = Apoyo.siguiente(cliente, ActividadFiltro.class);
        assertEquals("Aguas del Levante S.L.", filtro.getSupportActionBar().getSubtitle());

        View pantalla = filtro.getWindow().getDecorView();
        escribir(pantalla, R.id.et_ensayo, "Sólidos en suspensión");
        escribir(pantalla, R.id.et_antesres, "10");
        // Clicking the date field opens a DatePickerDialog; DatePicker months are zero-based, so
        // month 0 is January and the field then reads "2026-01-15 " with a trailing space.
        filtro.findViewById(R.id.et_fecha_antes).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 15);
        Apoyo.pulsarBoton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026-01-15 ", Apoyo.texto(pantalla, R.id.et_fecha_antes));
        filtro.findViewById(R.id.btn_buscar).performClick();

        // Search stores the form in the "filterapp" preferences: setted marks that a filter is
        // saved, the two filled fields go under ensayo and min, and the empty maximum field leaves
        // no max key at all.
        SharedPreferences guardado = filtro.getSharedPreferences("filterapp", Context.MODE_PRIVATE);
        assertTrue(guardado.getBoolean("setted", false));
        assertEquals(asList("Sólidos en suspensión", "10"), asList(guardado.getString("ensayo", null), guardado.getString("min", null)));
        assertFalse(guardado.contains("max"));

        ActividadResFiltro resultado = Apoyo.siguiente(filtro, ActividadResFiltro.class);
        RecyclerView lista = resultado.findViewById(R.id.reciclador20);
        // The three conditions leave the single sample LT-26-0102, whose row opens the detail
        // checked below.
        Apoyo.pulsarFila(lista, 1, 0);
        assertEquals(singletonList("LT-26-0102"), Apoyo.textos(lista, R.id.item_codlab));

        ActividadResDetalle detalle = Apoyo.siguiente(resultado, ActividadResDetalle.class);
        // The detail loads in the background, and the spinner turning GONE marks the end of that
        // load.
        Apoyo.esperar(() -> detalle.findViewById(R.id.progress_det).getVisibility() == View.GONE);
        assertEquals("LT-26-0102", Apoyo.texto(detalle.getWindow().getDecorView(), R.id.det_codlab));
        RecyclerView resultados = detalle.findViewById(R.id.reciclador_resultados);
        // The detail lists only the result matching the filter: the solids value 25, which meets
        // the minimum of 10.
        assertEquals(asList("Sólidos en suspensión"), Apoyo.textos(resultados, R.id.it_nombre));
        assertEquals(asList("25"), Apoyo.textos(resultados, R.id.it_resultado));
    }

    @Test
    public void elResultadoDelFiltroSeBuscaYSeRecarga() throws Exception {
        ActividadFiltro filtro = abrirFiltro();
        // With only the location filled, two of the client's samples match.
        escribir(filtro.getWindow().getDecorView(), R.id.et_refloc, "ALICANTE");
        filtro.findViewById(R.id.btn_buscar).performClick();
        ActividadResFiltro resultado = Apoyo.siguiente(filtro, ActividadResFiltro.class);
        RecyclerView lista = resultado.findViewById(R.id.reciclador20);
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals(asList("LT-26-0102", "LT-26-0105"), Apoyo.textos(lista, R.id.item_codlab));

        MenuItem buscar = ((Toolbar) resultado.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search2);
        // The list is checked right after the query, with no wait, so the search action narrows
        // the loaded rows synchronously; the lower-case "ped-5610" keeps only LT-26-0105.
        buscar.expandActionView();
        ((SearchView) buscar.getActionView()).setQuery("ped-5610", false);
        assertEquals(singletonList("LT-26-0105"), Apoyo.textos(lista, R.id.item_codlab));
        // Collapsing the search brings back both rows.
        buscar.collapseActionView();
        assertEquals(2, lista.getAdapter().getItemCount());

        // A pull to refresh first empties the adapter, which is checked at once, and then refills
        // it with the same two rows.
        Apoyo.deslizar(resultado.findViewById(R.id.swipeRefreshLayout20));
        assertEquals(0, lista.getAdapter().getItemCount());
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 2);
    }

    @Test
    public void conElServidorCaidoElResultadoYElDetalleAvisanYDejanDeCargar() throws Exception {
        // Set after the @Before setup, so the server answers 503 from the first request of this
        // test.
        ServidorLab.caido = true;
        ActividadFiltro filtro = abrirFiltro();
        filtro.findViewById(R.id.btn_buscar).performClick();
        ActividadResFiltro resultado = Apoyo.siguiente(filtro, ActividadResFiltro.class);
        // Once the loading panel hides, the failed search has shown the server-error toast.
        Apoyo.esperar(() -> resultado.findViewById(R.id.loadingPanel2).getVisibility() == View.GONE);
        assertEquals(Apoyo.ERROR_SERVIDOR, ShadowToast.getTextOfLatestToast());

        // With the server back, a refresh of the same unfiltered search loads all 5 of the
        // client's samples.
        ServidorLab.caido = false;
        Apoyo.deslizar(resultado.findViewById(R.id.swipeRefreshLayout20));
        RecyclerView lista = resultado.findViewById(R.id.reciclador20);
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 5);
        // The server goes down again before a row is opened, so the detail load fails too.
        ServidorLab.caido = true;
        Apoyo.pulsarFila(lista, 5, 0);
        ActividadResDetalle detalle = Apoyo.siguiente(resultado, ActividadResDetalle.class);
        Apoyo.esperar(() -> detalle.findViewById(R.id.progress_det).getVisibility() == View.GONE);
        // Two toasts in all: one from the failed search and one from the failed detail. The
        // successful refresh adds none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
