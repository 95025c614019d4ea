/*
 * Collects sample search conditions from nine text fields, two of which use date pickers. On
 * search it builds a Condicion with the logged-in client id and, for each field, the trimmed text
 * or null. The test name and the lower and upper result bounds are also written to the filter
 * preferences, together with a set flag, before ActividadResFiltro.createInstance opens the
 * results. The toolbar subtitle is the company name passed as an extra by the caller.
 */
package com.valtero.ltlevantelab.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.model.Condicion;
import com.valtero.ltlevantelab.model.Config;
import com.valtero.ltlevantelab.model.EditTextDatePicker;

/**
 * Formulario de condiciones del filtro de muestras; la búsqueda abre ActividadResFiltro.
 */
public class ActividadFiltro extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read only in agregarToolbar; when the caller passes no such extra, the subtitle is set to
     * null.
     */
    private static final String EXTRA_C_NAME = "com.valtero.ltlevantelab.empresa";

    private EditText et_refext, et_refcli, et_refloc, et_codlab, et_ensayo, et_fecha_antes, et_fecha_despues,
            et_antesres, et_despuesres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_filtro);
        agregarToolbar();

        et_refext = findViewById(R.id.et_refext);
        et_refcli = findViewById(R.id.et_refcli);
        et_refloc = findViewById(R.id.et_refloc);
        et_codlab = findViewById(R.id.et_codlab);
        et_ensayo = findViewById(R.id.et_ensayo);
        et_fecha_antes = findViewById(R.id.et_fecha_antes);
        et_fecha_despues = findViewById(R.id.et_fecha_despues);
        et_antesres = findViewById(R.id.et_antesres);
        et_despuesres = findViewById(R.id.et_despuesres);
        new EditTextDatePicker(this, et_fecha_antes);
        new EditTextDatePicker(this, et_fecha_despues);
        // This is the only view that registers this activity as its listener, so onClick does not
        // look at which view was pressed.
        findViewById(R.id.btn_buscar).setOnClickListener(this);
    }

    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setSubtitle(getIntent().getStringExtra(EXTRA_C_NAME));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        Condicion condicion = new Condicion();
        // The client id is the one ActividadPrincipal stored at login; an empty string is used
        // when none is saved.
        condicion.setClientid(getSharedPreferences(Config.SHARED_PREF_LOGIN, MODE_PRIVATE).getString(Config.ID_SHARED_PREF, ""));
        condicion.setRefext(valor(et_refext));
        condicion.setRefcli(valor(et_refcli));
        condicion.setRefloc(valor(et_refloc));
        condicion.setCodlab(valor(et_codlab));
        condicion.setEnsayo(valor(et_ensayo));
        condicion.setFecha_antes(valor(et_fecha_antes));
        condicion.setFecha_despues(valor(et_fecha_despues));
        condicion.setAntesres(valor(et_antesres));
        condicion.setDespuesres(valor(et_despuesres));

        // ActividadResDetalle limita las filas de resultados con el ensayo y el rango guardados
        SharedPreferences.Editor editor = getSharedPreferences(Config.SHARED_PREF_FILTER, MODE_PRIVATE).edit();
        // The ensayo and the min and max bounds are written from the Condicion, so an empty field
        // is stored as null rather than as an empty string.
        editor.putBoolean(Config.SET_SHARED_PREF, true);
        editor.putString(Config.ENSAYO_SHARED_PREF, condicion.getEnsayo());
        editor.putString(Config.MIN_SHARED_PREF, condicion.getAntesres());
        editor.putString(Config.MAX_SHARED_PREF, condicion.getDespuesres());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next screen reads the new values.
        editor.apply();

        // This is called only after the preferences are updated, so the results screen and its
        // detail screens see this search's ensayo and range.
        ActividadResFiltro.createInstance(this, condicion);
    }

    /**
     * Texto del campo sin espacios (el selector de fecha deja uno al final), o null si está vacío
     * para que ActividadResFiltro omita esa condición.
     */
    private static String valor(EditText campo) {
        // For example, "2026-01-12 " becomes "2026-01-12", and a field holding only spaces gives
        // null.
        String texto = campo.getText().toString().trim();
        return texto.isEmpty() ? null : texto;
    }
}
