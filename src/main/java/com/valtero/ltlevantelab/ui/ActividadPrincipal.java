/*
 * Acts as the login screen. If the login preferences say a session is open, it skips the layout,
 * opens ActividadCliente and finishes. Otherwise the enter button POSTs the user name and password
 * as form parameters through a Volley queue. A reply equal to the failure marker, ignoring case
 * and surrounding spaces, shows a login error toast. Any other reply is taken as the client id and
 * saved with the user name and logged-in flag before the client list opens. A network or HTTP
 * error shows the server error toast instead.
 */
package com.valtero.ltlevantelab.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.model.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Actividad de inicio de sesión: si la sesión guardada sigue abierta pasa directamente al listado
 * de muestras del cliente.
 */
public class ActividadPrincipal extends AppCompatActivity implements View.OnClickListener {
    private EditText et_usuario, et_clave;
    /**
     * The queue is created only when the form is shown, so it stays null on the redirect path;
     * onDestroy checks for that.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences datos_user = getSharedPreferences(Config.SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        // Returning right after the redirect means neither the layout nor the queue is created for
        // an existing session.
        if (datos_user.getBoolean(Config.LOGGEDIN_SHARED_PREF, false)) {
            abrirCliente();
            return;
        }
        setContentView(R.layout.actividad_principal);
        requestQueue = Volley.newRequestQueue(this);
        et_usuario = findViewById(R.id.et_usuario);
        et_clave = findViewById(R.id.et_clave);
        findViewById(R.id.btn_entrar).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The field values are captured at the moment of the click; the anonymous listener and
        // getParams use these copies, so later edits do not change a request already sent.
        final String usuario = et_usuario.getText().toString();
        final String clave = et_clave.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming tolerates whitespace or line breaks around the server's body
                        // before it is compared with the failure marker.
                        if (response.trim().equalsIgnoreCase(Config.LOGIN_FAILURE)) {
                            Toast.makeText(ActividadPrincipal.this, R.string.login_error, Toast.LENGTH_LONG).show();
                        } else {
                            SharedPreferences.Editor editor = getSharedPreferences(Config.SHARED_PREF_LOGIN, MODE_PRIVATE).edit();
                            editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, true);
                            editor.putString(Config.NAME_SHARED_PREF, usuario);
                            // The trimmed body becomes the client id that ActividadFiltro later
                            // reads from the same preferences to build its search condition.
                            editor.putString(Config.ID_SHARED_PREF, response.trim());
                            editor.apply();
                            abrirCliente();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ActividadPrincipal.this, R.string.error_servidor, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_NAME, usuario);
                params.put(Config.KEY_PASSWORD, clave);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads when the activity goes away.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void abrirCliente() {
        startActivity(new Intent(this, ActividadCliente.class));
        // Finishing removes the login screen from the back stack, so pressing back on the client
        // list does not return here.
        finish();
    }
}
