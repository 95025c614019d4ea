/*
 * Tests the login screen ActividadPrincipal: entrar fills the user and password fields and presses
 * the enter button. Each test then checks the toast, whether the screen finishes, and the
 * "loginapp" preferences that hold the session (loggedin, name, id). Login replies arrive
 * asynchronously, so tests wait on isFinishing or on a toast before asserting.
 */
package com.valtero.ltlevantelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.stubs.ServidorLab;
import com.valtero.ltlevantelab.ui.ActividadCliente;
import com.valtero.ltlevantelab.ui.ActividadPrincipal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Iniciar sesión. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    private ActividadPrincipal entrar(String usuario, String clave) throws Exception {
        // Passing null leaves the form open to be filled, whereas
        // unaSesionGuardadaSaltaElFormulario passes an id and the screen closes at once.
        Apoyo.preparar(null);
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        ((EditText) actividad.findViewById(R.id.et_usuario)).setText(usuario);
        ((EditText) actividad.findViewById(R.id.et_clave)).setText(clave);
        actividad.findViewById(R.id.btn_entrar).performClick();
        return actividad;
    }

    private static SharedPreferences sesion(Context contexto) {
        return contexto.getSharedPreferences("loginapp", Context.MODE_PRIVATE);
    }

    @Test
    public void unaCuentaBuenaGuardaLaSesionYAbreSusMuestras() throws Exception {
        ActividadPrincipal actividad = entrar("aguas", "levante1");
        Apoyo.esperar(actividad::isFinishing);
        assertTrue(sesion(actividad).getBoolean("loggedin", false));
        assertEquals("aguas", sesion(actividad).getString("name", null));
        // The stored id is the client id the server returns for this name and password, not the
        // name itself.
        assertEquals("7", sesion(actividad).getString("id", null));
        RecyclerView lista = Apoyo.siguiente(actividad, ActividadCliente.class).findViewById(R.id.reciclador);
        // The client screen started after login then loads that client's 5 samples.
        Apoyo.esperar(() -> lista.getAdapter().getItemCount() == 5);
    }

    @Test
    public void unaClaveErroneaMuestraElErrorYSeQueda() throws Exception {
        ActividadPrincipal actividad = entrar("aguas", "levante2");
        Apoyo.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A rejected password leaves the form open, starts no other screen and stores no session.
        assertFalse(actividad.isFinishing());
        assertNull(shadowOf(actividad).getNextStartedActivity());
        assertFalse(sesion(actividad).getBoolean("loggedin", false));
    }

    @Test
    public void sinServidorAvisaYSeQueda() throws Exception {
        Apoyo.preparar(null);
        // The server answers 503 to every request, so even with the form left empty the expected
        // message is the server error, not the wrong-credentials one.
        ServidorLab.caido = true;
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        actividad.findViewById(R.id.btn_entrar).performClick();
        Apoyo.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Apoyo.ERROR_SERVIDOR, ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.isFinishing());
    }

    @Test
    public void unaSesionGuardadaSaltaElFormulario() throws Exception {
        Apoyo.preparar("12");
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        // isFinishing is already true right after setup, with no wait, so the stored session is
        // checked synchronously while the screen is created.
        assertTrue(actividad.isFinishing());
        Apoyo.siguiente(actividad, ActividadCliente.class);
    }
}
