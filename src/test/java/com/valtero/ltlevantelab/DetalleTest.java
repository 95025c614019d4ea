/*
 * Opens ActividadDetalle by tapping rows of client 7's list and checks what it shows. The checks
 * cover the header fields, result rows with units, the collapsible cards, the report download
 * request, and a sample with no report or reference. They also cover the behavior when the server
 * is down and the icon and label for each of five statuses. Positions 0 to 4 are the server's five
 * samples in the same order ClienteTest checks.
 */
package com.valtero.ltlevantelab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.ui.ActividadCliente;
import com.valtero.ltlevantelab.stubs.ServidorLab;
import com.valtero.ltlevantelab.ui.ActividadDetalle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** El detalle de una muestra y la descarga de su informe. */
@RunWith(RobolectricTestRunner.class)
public class DetalleTest {
    /**
     * The base URL returned by preparar is used to build the expected download address.
     */
    private String servidor;
    private ActividadCliente cliente;

    @Before
    public void abrirListado() throws Exception {
        servidor = Apoyo.preparar("7");
        cliente = Robolectric.buildActivity(ActividadCliente.class).setup().get();
    }

    /**
     * pulsarFila waits for five rows and a bound holder at the position before clicking it.
     * siguiente then checks that the next started intent targets ActividadDetalle. Waiting for the
     * progress view to be hidden means loading has ended, whether it succeeded or failed.
     */
    private ActividadDetalle abrir(int posicion) throws Exception {
        Apoyo.pulsarFila(cliente.findViewById(R.id.reciclador), 5, posicion);
        ActividadDetalle detalle = Apoyo.siguiente(cliente, ActividadDetalle.class);
        Apoyo.esperar(() -> detalle.findViewById(R.id.progress_det).getVisibility() == View.GONE);
        return detalle;
    }

    /**
     * Reads the text of each given view id, in argument order, from one screen.
     */
    private static List<String> textos(View pantalla, int... ids) {
        List<String> textos = new ArrayList<>();
        for (int id : ids) {
            textos.add(Apoyo.texto(pantalla, id));
        }
        return textos;
    }

    @Test
    public void muestraSusDatosYResultadosYSusTarjetasSeCierranYAbren() throws Exception {
        ActividadDetalle detalle = abrir(0);
        View pantalla = detalle.getWindow().getDecorView();
        assertEquals(asList("LT-26-0101", "POZO-3", "PED-5521", "2026-01-12"),
                textos(pantalla, R.id.det_codlab, R.id.det_loc, R.id.det_ide, R.id.det_fecha));
        RecyclerView resultados = detalle.findViewById(R.id.reciclador_resultados);
        assertEquals(asList("pH", "Nitratos", "Conductividad"), Apoyo.textos(resultados, R.id.it_nombre));
        assertEquals(asList("7.4", "38", "1250"), Apoyo.textos(resultados, R.id.it_resultado));
        assertEquals(asList("ud. pH", "mg/L", "uS/cm"), Apoyo.textos(resultados, R.id.it_unidades));

        // Each row is a card, its close control and its open control: closing hides the card and
        // shows the open control, and opening reverses both.
        int[][] tarjetas = {{R.id.cv_details, R.id.details_to_close, R.id.details_to_open},
                {R.id.cv_results, R.id.results_to_close, R.id.results_to_open}};
        for (int[] t : tarjetas) {
            detalle.findViewById(t[1]).performClick();
            assertEquals(asList(View.GONE, View.VISIBLE),
                    asList(detalle.findViewById(t[0]).getVisibility(), detalle.findViewById(t[2]).getVisibility()));
            detalle.findViewById(t[2]).performClick();
            assertEquals(asList(View.VISIBLE, View.GONE),
                    asList(detalle.findViewById(t[0]).getVisibility(), detalle.findViewById(t[2]).getVisibility()));
        }
    }

    @Test
    public void descargaElInformeEnDescargas() throws Exception {
        ActividadDetalle detalle = abrir(0);
        View boton = detalle.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        ShadowDownloadManager descargas = shadowOf(detalle.getSystemService(DownloadManager.class));
        assertEquals(1, descargas.getRequestCount());
        ShadowDownloadManager.ShadowRequest peticion = shadowOf(descargas.getRequest(0));
        // The address is the server base, then inf/, then the lab code, then .pdf; row 0 gives
        // servidor + "inf/LT-26-0101.pdf".
        assertEquals(servidor + "inf/LT-26-0101.pdf", peticion.getUri().toString());
        assertEquals("LT-26-0101.pdf", peticion.getTitle().toString());
        // Only the end of the destination is checked, because the directory before Downloads
        // depends on the environment.
        assertTrue(peticion.getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/LT-26-0101.pdf"));
        assertEquals("Se esta descargando el informe...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinInformeNiReferenciaYConUnResultadoVacio() throws Exception {
        // Row 2 has no report, so the download button stays hidden and the reference is empty; its
        // second result shows "-" with empty units.
        ActividadDetalle detalle = abrir(2);
        assertEquals(View.GONE, detalle.findViewById(R.id.fab).getVisibility());
        assertEquals("", Apoyo.texto(detalle.getWindow().getDecorView(), R.id.det_ide));
        RecyclerView resultados = detalle.findViewById(R.id.reciclador_resultados);
        assertEquals(asList("6.9", "-"), Apoyo.textos(resultados, R.id.it_resultado));
        assertEquals(asList("ud. pH", ""), Apoyo.textos(resultados, R.id.it_unidades));
    }

    @Test
    public void conElServidorCaidoQuitaLaEsperaYAvisa() throws Exception {
        // Waiting for the list first lets it load while the server is up, so only the detail
        // request meets the outage.
        Apoyo.esperar(() -> ((RecyclerView) cliente.findViewById(R.id.reciclador)).getAdapter().getItemCount() == 5);
        ServidorLab.caido = true;
        ActividadDetalle detalle = abrir(0);
        // When the server is down, no result rows are added and the loading view is still hidden,
        // as abrir's wait requires.
        assertEquals(0, ((RecyclerView) detalle.findViewById(R.id.reciclador_resultados)).getAdapter().getItemCount());
        assertEquals(Apoyo.ERROR_SERVIDOR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cadaEstadoConSuIconoYSuTexto() throws Exception {
        String[][] estados = {{"v", "Resultados validados"}, {"c", "Análisis completado"}, {"a", "Muestra en análisis"},
                {"p", "Muestra pendiente de análisis"}, {"x", "Muestra anulada"}};
        // Each pass taps a row on the same list; siguiente takes the next started intent, so each
        // detail is built from its own tap.
        for (int i = 0; i < estados.length; i++) {
            View pantalla = abrir(i).getWindow().getDecorView();
            assertEquals(asList(estados[i]), asList(Apoyo.icono(pantalla, R.id.iv_estado), Apoyo.texto(pantalla, R.id.tv_estado)));
        }
    }
}
