/*
 * Shows one laboratory sample in detail. The launching screen packs the sample's fields into
 * Intent extras through getLaunchIntent, and onCreate reads them back with the same keys to fill
 * the header views and pick the status icon and text. onCreate then queues a Volley request for
 * the sample's result rows. parseData turns the returned JSON array into Detalle objects in
 * listResultados, the list the ResultsAdapter is built over, then hides the progress overlay and
 * resizes the list to fit every row. The floating button, shown only when the report field is not
 * "0", hands the sample's PDF to the system DownloadManager, and onClick folds and unfolds the two
 * cards.
 */
package com.valtero.ltlevantelab.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.model.Config;
import com.valtero.ltlevantelab.model.Detalle;
import com.valtero.ltlevantelab.model.Muestra;
import com.valtero.ltlevantelab.model.ResultsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the four fold/unfold bars, so onClick tells them
 * apart by comparing the clicked view with the stored fields.
 */
public class ActividadDetalle extends AppCompatActivity implements View.OnClickListener {
    /**
     * Cards and bars are kept in fields because onClick still needs them after onCreate returns.
     */
    private CardView cv_details, cv_results;
    private RelativeLayout details_to_close, details_to_open, results_to_close, results_to_open, progress_det;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * parseData appends to this list and then notifies the adapter that onCreate built over it.
     */
    private List<Detalle> listResultados;
    private RequestQueue requestQueue;
    /**
     * sampleid selects which results the server returns, while codlab names the PDF both in the
     * download URL and in the saved file.
     */
    private String sampleid;
    private String codlab;

    /**
     * These keys are written by getLaunchIntent and read back by onCreate, so a key changed on one
     * side leaves the other reading null.
     */
    private static final String EXTRA_M_SAMPLEID =
            "com.valtero.ltlevantelab.muestra.sampleid";
    private static final String EXTRA_M_REFEXT =
            "com.valtero.ltlevantelab.muestra.refext";
    private static final String EXTRA_M_CODLAB =
            "com.valtero.ltlevantelab.muestra.codlab";
    private static final String EXTRA_M_FECHA =
            "com.valtero.ltlevantelab.muestra.fecha";
    private static final String EXTRA_M_ESTADO =
            "com.valtero.ltlevantelab.muestra.estado";
    private static final String EXTRA_M_INFORME =
            "com.valtero.ltlevantelab.muestra.informe";
    private static final String EXTRA_M_IDE =
            "com.valtero.ltlevantelab.muestra.ide";

    public static void createInstance(Activity actividad, Muestra muestra) {
        actividad.startActivity(getLaunchIntent(actividad, muestra));
    }

    /**
     * Takes any Context, so a caller can build the Intent without starting the activity, as
     * createInstance does.
     */
    public static Intent getLaunchIntent(Context ctx, Muestra muestra) {
        final Intent intent = new Intent(ctx, ActividadDetalle.class);
        intent.putExtra(EXTRA_M_SAMPLEID, muestra.getSample_id());
        intent.putExtra(EXTRA_M_REFEXT, muestra.getRef_ext());
        intent.putExtra(EXTRA_M_CODLAB, muestra.getCod_lab());
        intent.putExtra(EXTRA_M_FECHA, muestra.getFecha());
        intent.putExtra(EXTRA_M_ESTADO, muestra.getEstado());
        intent.putExtra(EXTRA_M_INFORME, muestra.getInforme());
        // The IDE key carries the external reference, which onCreate shows in det_ide.
        intent.putExtra(EXTRA_M_IDE, muestra.getExternal_reference());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_detalle);

        final Intent intent = getIntent();
        sampleid = intent.getStringExtra(EXTRA_M_SAMPLEID);
        final String refext = intent.getStringExtra(EXTRA_M_REFEXT);
        codlab = intent.getStringExtra(EXTRA_M_CODLAB);
        final String fecha = intent.getStringExtra(EXTRA_M_FECHA);
        final String estado = intent.getStringExtra(EXTRA_M_ESTADO);
        final String ide = intent.getStringExtra(EXTRA_M_IDE);
        final String informe = intent.getStringExtra(EXTRA_M_INFORME);
        // Any report value except exactly "0" counts as a report being available and makes the
        // download button visible.
        final boolean isInforme = !informe.equals("0");

        cv_details = findViewById(R.id.cv_details);
        cv_results = findViewById(R.id.cv_results);
        details_to_close = findViewById(R.id.details_to_close);
        details_to_open = findViewById(R.id.details_to_open);
        results_to_close = findViewById(R.id.results_to_close);
        results_to_open = findViewById(R.id.results_to_open);

        final TextView det_ide = findViewById(R.id.det_ide);
        final TextView det_loc = findViewById(R.id.det_loc);
        final TextView tv_estado = findViewById(R.id.tv_estado);
        final ImageView iv_estado = findViewById(R.id.iv_estado);
        final TextView det_codlab = findViewById(R.id.det_codlab);
        final TextView det_fecha = findViewById(R.id.det_fecha);
        progress_det = findViewById(R.id.progress_det);
        // The progress overlay stays visible until parseData hides it after a successful response,
        // or the error listener hides it when the request fails.
        if (progress_det != null) {
            progress_det.setVisibility(View.VISIBLE);
        }
        final FloatingActionButton fab = findViewById(R.id.fab);
        // For a codlab of "M100" this is Config.DOWNLOAD_URL followed by "M100.pdf", and
        // downloadFromUrl saves it under the same name.
        final String downloadUrl = Config.DOWNLOAD_URL + codlab + ".pdf";
        if (isInforme && fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        // The listener is attached whether or not the button was made visible, so the button's
        // visibility alone decides whether a download can start.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloadManagerAvailable()) {
                        downloadFromUrl(downloadUrl);
                    } else {
                        // Reached only when isDownloadManagerAvailable reports false, that is
                        // below API 9.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActividadDetalle.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("No se puede descargar");
                        builder.setMessage("La versión del sistema que estas utilizando no soporta la descarga de archivos");
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                    }
                }
            });
        }

        details_to_open.setOnClickListener(this);
        details_to_close.setOnClickListener(this);

        results_to_open.setOnClickListener(this);
        results_to_close.setOnClickListener(this);

        agregarToolbar();

        // A status outside these five letters leaves the icon and text as the layout defines them.
        switch (estado) {
            case "A":
                if (iv_estado != null) {
                    iv_estado.setImageResource(R.drawable.a);
                }
                if (tv_estado != null) {
                    tv_estado.setText(R.string.adet_a);
                }
                break;
            case "C":
                if (iv_estado != null) {
                    iv_estado.setImageResource(R.drawable.c);
                }
                if (tv_estado != null) {
                    tv_estado.setText(R.string.adet_c);
                }
                break;
            case "P":
                if (iv_estado != null) {
                    iv_estado.setImageResource(R.drawable.p);
                }
                if (tv_estado != null) {
                    tv_estado.setText(R.string.adet_p);
                }
                break;
            case "V":
                if (iv_estado != null) {
                    iv_estado.setImageResource(R.drawable.v);
                }
                if (tv_estado != null) {
                    tv_estado.setText(R.string.adet_v);
                }
                break;
            case "X":
                if (iv_estado != null) {
                    iv_estado.setImageResource(R.drawable.x);
                }
                if (tv_estado != null) {
                    tv_estado.setText(R.string.adet_x);
                }
                break;
        }

        if (det_loc != null) {
            det_loc.setText(refext);
        }
        if (det_codlab != null) {
            det_codlab.setText(codlab);
        }
        if (det_ide != null) {
            det_ide.setText(ide);
        }
        if (det_fecha != null) {
            det_fecha.setText(fecha);
        }

        recyclerView = findViewById(R.id.reciclador_resultados);
        if (recyclerView != null) {
            // With nested scrolling off, the list scrolls together with the rest of the page,
            // which is why parseData sets its height to hold every row.
            recyclerView.setNestedScrollingEnabled(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listResultados = new ArrayList<>();
        // Each activity instance owns its own queue, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        // The request is queued before the adapter is attached, but Volley delivers responses on
        // the main thread, so parseData cannot run until onCreate has finished and the adapter is
        // set.
        getData();

        adapter = new ResultsAdapter(listResultados);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue created in onCreate.
        requestQueue.stop();
        super.onDestroy();
    }

    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Obtener el Action Bar y colocar el botón de UP
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menú; esto añade items el action bar si está presente.
        getMenuInflater().inflate(R.menu.menu_actividad_detalle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in agregarToolbar, and it acts like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Both animations are loaded on every click, since at most one of them is used.
        Animation a_open = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation a_close = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        // DETALLES
        if (view == details_to_close) {
            cv_details.startAnimation(a_close);
            // Hiding a card shows its open bar, and reopening the card hides that bar again, so
            // the card and its open bar always have opposite visibility.
            cv_details.setVisibility(View.GONE);
            details_to_open.setVisibility(View.VISIBLE);
        }
        if (view == details_to_open) {
            cv_details.startAnimation(a_open);
            cv_details.setVisibility(View.VISIBLE);
            details_to_open.setVisibility(View.GONE);
        }

        // RESULTADOS
        if (view == results_to_close) {
            cv_results.startAnimation(a_close);
            cv_results.setVisibility(View.GONE);
            results_to_open.setVisibility(View.VISIBLE);
        }
        if (view == results_to_open) {
            cv_results.startAnimation(a_open);
            cv_results.setVisibility(View.VISIBLE);
            results_to_open.setVisibility(View.GONE);
        }
    }

    /**
     * The response and error listeners both run on the main thread, and both hide the progress
     * overlay, so it never stays up once the request ends.
     */
    private JsonArrayRequest getDataFromServer(String query) {
        JsonArrayRequest arrReq = new JsonArrayRequest(
                Config.DETALLES_URL + query,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_det.setVisibility(View.GONE);
                        Toast.makeText(ActividadDetalle.this, R.string.error_servidor, Toast.LENGTH_LONG).show();
                    }
                }
        );
        return arrReq;
    }

    public void getData() {
        // For a sampleid of "42" the full address is Config.DETALLES_URL followed by "?page=42".
        String url = "?page=" + sampleid;
        requestQueue.add(getDataFromServer(url));
    }

    private void parseData(JSONArray array) {
        // Each array element yields exactly one Detalle. If a field is missing, the exception is
        // printed and the partly filled object is still added, so the row count always equals the
        // array length.
        for (int i = 0; i < array.length(); i++) {
            Detalle resultado = new Detalle();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                resultado.setNombre(json.getString("nombre"));
                resultado.setResultado(json.getString("resultado"));
                resultado.setUnidades(json.getString("unidades"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listResultados.add(resultado);
        }
        // An empty array still reaches this point, giving a list height of zero.
        progress_det.setVisibility(View.GONE);
        int n_items = listResultados.size();
        // Each row is taken as 63 dp, and calculateHeight converts that to pixels for the current
        // screen.
        int item_size = 63;
        int new_height = calculateHeight(n_items, item_size);
        recyclerView.getLayoutParams().height = new_height;
        // Runs after the height change, so the adapter refreshes the list at its new size.
        adapter.notifyDataSetChanged();
    }

    private static boolean isDownloadManagerAvailable() {
        // Returns true on API 9 and above, the level from which DownloadManager exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }

    private void downloadFromUrl(String url) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));

        request.setDescription("Se esta descargando el informe de la muestra");
        request.setTitle(codlab + ".pdf");
        // The media scan and the completion notification are requested only on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file is saved in the public Downloads folder as codlab plus ".pdf", which matches
        // the title set above.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                codlab + ".pdf");
        DownloadManager manager = (DownloadManager) getSystemService(
                Context.DOWNLOAD_SERVICE);
        // enqueue hands the work to the system service and returns at once, so the toast confirms
        // only that the download was queued, not that it finished.
        manager.enqueue(request);
        Toast.makeText(ActividadDetalle.this, "Se esta descargando el informe...", Toast.LENGTH_SHORT).show();
    }

    private int calculateHeight(int numberOfItems, int dp_of_one_item) {
        // dp becomes pixels by multiplying by the screen density, and adding 0.5 before the int
        // cast rounds to the nearest pixel. For 63 dp at density 1.5, 94.5 + 0.5 gives 95 px, so 4
        // rows need 380 px.
        int px_of_one_item = (int) (dp_of_one_item * getResources().getDisplayMetrics().density + 0.5f);
        return px_of_one_item * numberOfItems;
    }
}
