/*
 * Shows one sample's details and its list of test results, on a screen opened with the extras that
 * getLaunchIntent builds. onCreate turns the saved filter preferences into a query suffix and
 * fills the detail views from the extras. It then starts a Volley request, which getData addresses
 * with the sample id. parseData turns the JSON array that comes back into Detalle rows, sizes the
 * list to fit them and refreshes the adapter. Two collapsible cards toggle through onClick, and a
 * floating button hands the sample's PDF report to the system DownloadManager.
 */
package com.valtero.ltlevantelab.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
 * Acts as the click listener for the four open/close controls of the details and results cards,
 * which onCreate registers with this.
 */
public class ActividadResDetalle extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Filled only by parseData, one Detalle per element of the server's JSON array, and then
     * counted to size the RecyclerView.
     */
    private List<Detalle> listResultados;

    private RelativeLayout details_to_close;
    private RelativeLayout details_to_open;
    private CardView cv_details;

    private RelativeLayout results_to_close;
    private RelativeLayout results_to_open;
    private CardView cv_results;

    /**
     * Loading overlay, made visible in onCreate and hidden again by parseData or by the request's
     * error listener.
     */
    private RelativeLayout progress_det;

    /**
     * Created in onCreate before getData queues the results request, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Holds the filter part of the query, such as "&antesres=2&despuesres=8", until getData puts
     * the page parameter in front of it.
     */
    private String uri = "";

    /**
     * Sent to the server as the page parameter of the results request.
     */
    private String sampleid;
    /**
     * Used both for the report URL and for the name of the downloaded file, as codlab + ".pdf".
     */
    private String codlab;

    /**
     * Each key is written by getLaunchIntent and read back in onCreate, so a renamed key has to
     * change in both places.
     */
    private static final String EXTRA_M_SAMPLEID = "com.valtero.ltlevantelab.muestra.sampleid";
    private static final String EXTRA_M_REFEXT   = "com.valtero.ltlevantelab.muestra.refext";
    private static final String EXTRA_M_CODLAB   = "com.valtero.ltlevantelab.muestra.codlab";
    private static final String EXTRA_M_FECHA    = "com.valtero.ltlevantelab.muestra.fecha";
    private static final String EXTRA_M_ESTADO   = "com.valtero.ltlevantelab.muestra.estado";
    private static final String EXTRA_M_INFORME  = "com.valtero.ltlevantelab.muestra.informe";
    private static final String EXTRA_M_IDE      = "com.valtero.ltlevantelab.muestra.ide";

    /**
     * Starts the detail screen from the caller's activity, carrying the sample fields as extras.
     */
    public static void createInstance(Activity context, Muestra muestra) {

        context.startActivity(getLaunchIntent(context, muestra));
    }

    /**
     * The extra keys here must match those read in onCreate. EXTRA_M_IDE carries
     * getExternal_reference and EXTRA_M_REFEXT carries getRef_ext.
     */
    public static Intent getLaunchIntent(Context context, Muestra muestra) {

        Intent intent = new Intent(context, ActividadResDetalle.class);
        intent.putExtra(EXTRA_M_SAMPLEID, muestra.getSample_id());
        intent.putExtra(EXTRA_M_REFEXT,   muestra.getRef_ext());
        intent.putExtra(EXTRA_M_CODLAB,   muestra.getCod_lab());
        intent.putExtra(EXTRA_M_FECHA,    muestra.getFecha());
        intent.putExtra(EXTRA_M_ESTADO,   muestra.getEstado());
        intent.putExtra(EXTRA_M_INFORME,  muestra.getInforme());
        intent.putExtra(EXTRA_M_IDE,      muestra.getExternal_reference());

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_resdetalle);

        boolean existe_filter_set;
        String existe_filter_ensayo;
        String existe_filter_max;
        String existe_filter_min;

        // The filter preferences are read here, so the query suffix is ready before getData runs
        // further down.
        SharedPreferences pref = getSharedPreferences("filterapp", MODE_PRIVATE);

        existe_filter_set = pref.getBoolean("setted", false);
        // The filters apply only when the "setted" flag is true, and an empty string for a filter
        // leaves its parameter out. With only min "2" and max "8" stored, uri becomes
        // "&antesres=2&despuesres=8".
        if (existe_filter_set) {

            existe_filter_ensayo = pref.getString("ensayo", "");
            if (existe_filter_ensayo.length() > 0) {
                // Only the ensayo value is passed through ActividadResFiltro.codificar, while min
                // and max are appended as stored.
                uri = uri + "&ensayo=" + ActividadResFiltro.codificar(existe_filter_ensayo);
            }
            existe_filter_min = pref.getString("min", "");
            if (existe_filter_min.length() > 0) {
                // The stored min value is sent as antesres, and the stored max value below is sent
                // as despuesres.
                uri = uri + "&antesres=" + existe_filter_min;
            }
            existe_filter_max = pref.getString("max", "");
            if (existe_filter_max.length() > 0) {
                uri = uri + "&despuesres=" + existe_filter_max;
            }
        }

        Intent intent = getIntent();

        sampleid = intent.getStringExtra(EXTRA_M_SAMPLEID);
        String refext   = intent.getStringExtra(EXTRA_M_REFEXT);
        codlab          = intent.getStringExtra(EXTRA_M_CODLAB);
        String fecha    = intent.getStringExtra(EXTRA_M_FECHA);
        String estado   = intent.getStringExtra(EXTRA_M_ESTADO);
        String ide      = intent.getStringExtra(EXTRA_M_IDE);

        // The informe extra must not be null, because equals is called on it. The value "0" means
        // there is no report, and any other value counts as an available report.
        boolean inf_file_exists = !(intent.getStringExtra(EXTRA_M_INFORME).equals("0"));

        cv_details      = findViewById(R.id.cv_details);
        cv_results      = findViewById(R.id.cv_results);

        details_to_close= findViewById(R.id.details_to_close);
        details_to_open = findViewById(R.id.details_to_open);

        results_to_close= findViewById(R.id.results_to_close);
        results_to_open = findViewById(R.id.results_to_open);

        TextView ide_text = findViewById(R.id.det_ide);
        TextView refext_text = findViewById(R.id.det_loc);
        TextView est_text = findViewById(R.id.tv_estado);
        ImageView est_icon = findViewById(R.id.iv_estado);
        TextView lab_text = findViewById(R.id.det_codlab);
        TextView fech_text = findViewById(R.id.det_fecha);

        progress_det = findViewById(R.id.progress_det);
        // The progress overlay is shown until parseData hides it after a response arrives, or the
        // error listener hides it when the request fails.
        if (progress_det != null) {
            progress_det.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = findViewById(R.id.fab);

        final   String inf_no_disponible_action  = "Ok";
        final   String download_not_supported_title  = "No se puede descargar";
        final   String download_not_supported_txt    = "La versión del sistema que estas utilizando no soporta la descarga de archivos";

        // Built once here from codlab, so the button always downloads the report of the sample
        // this screen was opened for.
        final String downloadUrl = Config.DOWNLOAD_URL + codlab + ".pdf";
        if (inf_file_exists) {
            // The button is made visible only when a report exists. Otherwise the layout decides
            // whether it shows.
            if (fab != null) {
                fab.setVisibility(View.VISIBLE);
            }
        }
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isDownloadManagerAvailable returns true from API level 9 on. On older levels
                    // the button shows a dialog in place of a download.
                    if (!isDownloadManagerAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActividadResDetalle.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(download_not_supported_title);
                        builder.setMessage(download_not_supported_txt);
                        builder.setPositiveButton(inf_no_disponible_action, null);
                        builder.show();

                    } else {
                        downloadFromUrl(downloadUrl);
                    }
                }
            });
        }

        // All four controls go to this activity's onClick, which tells them apart by comparing the
        // view reference.
        details_to_open.setOnClickListener(this);
        details_to_close.setOnClickListener(this);
        results_to_open.setOnClickListener(this);
        results_to_close.setOnClickListener(this);

        agregarToolbar();

        //estados de las muestras
        // A state outside A, P, C, V and X leaves the icon and text as the layout defines them.
        switch (estado)
        {
            case "A":
                if (est_icon != null) {
                    est_icon.setImageResource(R.drawable.a);
                }
                if (est_text != null) {
                    est_text.setText(R.string.adet_a);
                }
                break;
            case "P":
                if (est_icon != null) {
                    est_icon.setImageResource(R.drawable.p);
                }
                if (est_text != null) {
                    est_text.setText(R.string.adet_p);
                }
                break;
            case "C":
                if (est_icon != null) {
                    est_icon.setImageResource(R.drawable.c);
                }
                if (est_text != null) {
                    est_text.setText(R.string.adet_c);
                }
                break;
            case "V":
                if (est_icon != null) {
                    est_icon.setImageResource(R.drawable.v);
                }
                if (est_text != null) {
                    est_text.setText(R.string.adet_v);
                }
                break;
            case "X":
                if (est_icon != null) {
                    est_icon.setImageResource(R.drawable.x);
                }
                if (est_text != null) {
                    est_text.setText(R.string.adet_x);
                }
                break;
        }
        // The text views get the raw extras, so a missing extra shows as empty text.
        if (refext_text  != null) {
            refext_text.setText(refext);
        }
        if (lab_text != null) {
            lab_text.setText(codlab);
        }
        if (ide_text != null) {
            ide_text.setText(ide);
        }
        if (fech_text != null) {
            fech_text.setText(fecha);
        }

        recyclerView = findViewById(R.id.reciclador_resultados);
        if (recyclerView != null) {
            // Turning off nested scrolling and setting a fixed height in parseData lets the outer
            // scroll view move the whole screen, so the list does not scroll on its own.
            recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //Inicializamos
        listResultados = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        // The response is delivered later on the main thread, after onCreate has returned. By then
        // the adapter below has been set, so parseData can notify it.
        getData();

        // Inicializamos
        adapter = new ResultsAdapter(listResultados);
        // asignamos las filas al adaptador
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the request queue's dispatcher threads, which were created in onCreate.
        requestQueue.stop();
        super.onDestroy();
    }

    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actividad_detalle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the previous screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Both animations are loaded on every click, and only one of them is used, depending on
        // which control was tapped.
        Animation fadein = AnimationUtils.loadAnimation(ActividadResDetalle.this, android.R.anim.fade_in);
        Animation fadeout = AnimationUtils.loadAnimation(ActividadResDetalle.this, android.R.anim.fade_out);

        // Closing a card hides it and shows its "open" control. Opening it does the reverse, so
        // exactly one of the pair is visible after each tap.
        if (v == details_to_close) {
            cv_details.startAnimation(fadeout);
            cv_details.setVisibility(View.GONE);
            details_to_open.setVisibility(View.VISIBLE);
        }
        if (v == details_to_open) {
            cv_details.startAnimation(fadein);
            cv_details.setVisibility(View.VISIBLE);
            details_to_open.setVisibility(View.GONE);
        }

        if (v == results_to_close) {
            cv_results.startAnimation(fadeout);
            cv_results.setVisibility(View.GONE);
            results_to_open.setVisibility(View.VISIBLE);
        }
        if (v == results_to_open) {
            cv_results.startAnimation(fadein);
            cv_results.setVisibility(View.VISIBLE);
            results_to_open.setVisibility(View.GONE);
        }
    }

    private JsonArrayRequest getDataFromServer(String query) {
        // Config.DETALLES_URL is followed by the full query from getData, for example
        // "?page=123&antesres=2&despuesres=8".
        String url_resultados = Config.DETALLES_URL + query;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url_resultados,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list stays empty and unsized, and the user sees the
                        // server error message.
                        progress_det.setVisibility(View.GONE);
                        Toast.makeText(ActividadResDetalle.this, R.string.error_servidor, Toast.LENGTH_LONG).show();
                    }
                });
        return jsonArrayRequest;
    }

    public void getData() {
        // Añadimos el Json Array
        uri = "?page=" + sampleid + uri;
        // Queues the request. Volley runs it in the background and calls back on the main thread.
        requestQueue.add(getDataFromServer(uri));
    }

    private void parseData(JSONArray array) {
        // The rows are appended to whatever listResultados already holds, in the order of the
        // array.
        for (int i = 0; i < array.length(); i++) {
            // Creamos el objeto Fila
            Detalle resultado = new Detalle();

            JSONObject json = null;
            try {
                // asignamos el objeto json segun su indice
                json = array.getJSONObject(i);

                // añadimos los datos al objeto de la Fila
                resultado.setNombre(json.getString("nombre"));
                resultado.setResultado(json.getString("resultado"));
                resultado.setUnidades(json.getString("unidades"));

            } catch (JSONException e) {
                // If an element lacks one of the three keys, the exception is printed. The Detalle
                // is still added with only the fields that were set before the missing key.
                e.printStackTrace();
            }
            // y añadimos el objeto al List de Filas
            listResultados.add(resultado);
        }
        progress_det.setVisibility(View.GONE);
        int filas = listResultados.size();
        // Each row counts as 63dp. calculateHeight turns this into pixels, so the list's height
        // fits every row.
        int pixels = calculateHeight(filas, 63);
        // Setting this layout height before notifyDataSetChanged lets the next layout pass use the
        // new size.
        recyclerView.getLayoutParams().height = pixels;
        // notificamos los datos al adaptador
        adapter.notifyDataSetChanged();
    }

    private static boolean isDownloadManagerAvailable() {
        // DownloadManager is in the platform from API level 9 (GINGERBREAD). That level is the
        // only condition checked here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }

    private void downloadFromUrl(String url) {
        // For codlab "L-55", the URL ends in "L-55.pdf", and the same name is used as the title
        // and the file name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Se esta descargando el informe de la muestra");
        request.setTitle(codlab + ".pdf");

        // Media scanning and notification visibility are called only from API level 11 on. Below
        // that, the request keeps its defaults.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The file is saved as codlab + ".pdf" in the shared public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, codlab + ".pdf");

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueuing hands the download to the system service, so it carries on even after this
        // activity closes.
        manager.enqueue(request);

        Toast.makeText(this, "Se esta descargando el informe...", Toast.LENGTH_SHORT).show();

    }

    private int calculateHeight(int num_elements, int item_height) {

        Resources r = getResources();
        float density = r.getDisplayMetrics().density;
        // Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 63dp gives
        // (int)(126.5) = 126 px.
        int item_real_height = (int) (item_height * density + 0.5f);

        // For 5 rows at density 2.0 this returns 630 px, and for 0 rows it returns 0.
        return item_real_height * num_elements;
    }
}
