/*
 * Shows the laboratory samples returned by a filter search as a list that can be refreshed by
 * swiping and narrowed with a search box. getLaunchIntent packs each field of a Condicion into
 * intent extras, and onCreate reads them back and turns the non-null ones into a URL-encoded query
 * string kept in uri. getData queues a Volley JSON array request for Config.FILTRO_URL plus that
 * query. parseData turns the response into Muestra objects in listMuestras and tells the adapter
 * to redraw. Typing in the search box filters that list in memory without sending a new request.
 */
package com.valtero.ltlevantelab.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.model.Condicion;
import com.valtero.ltlevantelab.model.Config;
import com.valtero.ltlevantelab.model.FiltroAdapter;
import com.valtero.ltlevantelab.model.Muestra;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad de listado de resultados del filtro de rastreo
 *
 *
 */
public class ActividadResFiltro extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Full, unfiltered result list. refreshItems replaces it with a new empty list, parseData
     * appends to whichever list is current, and searches read from it to build filtered views.
     */
    private List<Muestra> listMuestras;
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private RelativeLayout loadingpanel;
    /**
     * Query string built once in onCreate, always starting with "?page=", and reused for every
     * request, including swipe refreshes.
     */
    private String uri;
    /**
     * Variables para recuperar desde el launchintent
     */
    private static final String EXTRA_C_CLIENTID = "com.valtero.ltlevantelab.condicion.clientid";
    private static final String EXTRA_C_REFEXT = "com.valtero.ltlevantelab.condicion.refext";
    private static final String EXTRA_C_REFCLI = "com.valtero.ltlevantelab.condicion.refcli";
    private static final String EXTRA_C_REFLOC = "com.valtero.ltlevantelab.condicion.refloc";
    private static final String EXTRA_C_CODLAB = "com.valtero.ltlevantelab.condicion.codlab";
    private static final String EXTRA_C_ENSAYO = "com.valtero.ltlevantelab.condicion.ensayo";
    private static final String EXTRA_C_FECHA_ANTES = "com.valtero.ltlevantelab.condicion.fechaant";
    private static final String EXTRA_C_FECHA_DESPUES = "com.valtero.ltlevantelab.condicion.fechades";
    private static final String EXTRA_C_ANTES_RES = "com.valtero.ltlevantelab.condicion.antesres";
    private static final String EXTRA_C_DESPUES_RES = "com.valtero.ltlevantelab.condicion.despuesres";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_resfiltro);

        /**
         * Obtención del intent con el que se ha creado
         */
        Intent intent = getIntent();
        /**
         * Obtención de parámetros para componer la uri del filtro
         */
        uri= "?page="+codificar(intent.getStringExtra(EXTRA_C_CLIENTID));
        // The client id is always sent as page; if that extra is missing, codificar returns null
        // and string concatenation writes the text "null". Every other condition is appended under
        // its own parameter name only when its extra is present, so an absent condition is left
        // out rather than sent empty. For example, client id "A 1" and codLab "X" with nothing
        // else give "?page=A+1&codlab=X".
        String refExt = intent.getStringExtra(EXTRA_C_REFEXT);
        if (refExt!=null) {
            uri = uri+"&refext=" + codificar(refExt);
        }
        String refCli = intent.getStringExtra(EXTRA_C_REFCLI);
        if (refCli!=null) {
            uri = uri + "&refcli=" +codificar(refCli);
        }
        String refLoc = intent.getStringExtra(EXTRA_C_REFLOC);
        if (refLoc!=null) {
            uri = uri+"&locali="+codificar(refLoc);
        }
        String codLab = intent.getStringExtra(EXTRA_C_CODLAB);
        if (codLab!=null) {
            uri = uri+"&codlab="+codificar(codLab);
        }
        String ensayo = intent.getStringExtra(EXTRA_C_ENSAYO);
        if (ensayo!=null) {
            uri = uri+"&ensayo="+codificar(ensayo);
        }
        String fechaAntes = intent.getStringExtra(EXTRA_C_FECHA_ANTES);
        if (fechaAntes!=null) {
            uri = uri+"&antesfecha="+codificar(fechaAntes);
        }
        String fechaDespues = intent.getStringExtra(EXTRA_C_FECHA_DESPUES);
        if (fechaDespues!=null) {
            uri = uri+"&despuesfecha="+codificar(fechaDespues);
        }
        String antesRes = intent.getStringExtra(EXTRA_C_ANTES_RES);
        if (antesRes!=null) {
            uri = uri+"&antesres="+codificar(antesRes);
        }
        String despuesRes = intent.getStringExtra(EXTRA_C_DESPUES_RES);
        if (despuesRes!=null) {
            uri = uri+"&despuesres="+codificar(despuesRes);
        }

        agregarToolbar();

        // The loading panel stays visible until parseData or the error listener hides it.
        loadingpanel = findViewById(R.id.loadingPanel2);
        if(loadingpanel!=null) {
            loadingpanel.setVisibility(View.VISIBLE);
        }
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout20);
        recyclerView = findViewById(R.id.reciclador20);
        if(recyclerView!=null) {
            recyclerView.setHasFixedSize(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        listMuestras = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        // getData runs before the adapter exists. This works because Volley delivers the response
        // later on the main thread, after onCreate has returned and set the adapter that parseData
        // notifies.
        getData();
        adapter = new FiltroAdapter(listMuestras, this);
        recyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        // A swipe calls refreshItems, which reruns the same query in uri.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
    }

    /**
     * Codifica un valor para usarlo como parámetro de la uri; null se mantiene como null
     */
    static String codificar(String valor) {
        if (valor == null) {
            return null;
        }
        try {
            // UTF-8 form encoding turns spaces into "+" and reserved characters into percent
            // escapes, so a value like "a&b" becomes "a%26b" and cannot split into an extra
            // parameter.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the encoding exception is thrown, the raw value is used unencoded; UTF-8 is a
            // charset every Java platform must support.
            return valor;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the request queue created in onCreate so its dispatcher threads do not outlive the
        // activity.
        requestQueue.stop();
        super.onDestroy();
    }

    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the menu from onCreateOptionsMenu and the up
        // arrow enabled below appear on it.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actividad_resfiltro, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search2);
        // This looks up the same menu item as searchItem; its action view is the SearchView, which
        // then reports each text change to this activity.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search2));

        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search field expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse the adapter gets the full listMuestras back, undoing any filter
                // applied while typing; returning true lets the field collapse.
                FiltroAdapter mAdapter = (FiltroAdapter) recyclerView.getAdapter();
                mAdapter.setMuestras(listMuestras);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void refreshItems() {
        // A fresh list is created rather than the old one cleared, so reloaded rows are not added
        // after the previous ones.
        listMuestras = new ArrayList<>();
        getData();
        // This runs right after the request is queued, not when it answers, so the adapter is
        // handed the new list while it is still empty. parseData later appends to this same
        // listMuestras field and calls notifyDataSetChanged.
        onItemsLoadComplete();
    }

    private void onItemsLoadComplete() {
        FiltroAdapter mAdapter = (FiltroAdapter) recyclerView.getAdapter();
        mAdapter.setMuestras(listMuestras);
        mAdapter.notifyDataSetChanged();
        // The refresh spinner is stopped after a fixed 5000 ms, whether or not the response has
        // arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }
    /**
     * Builds but does not queue a GET for a JSON array at Config.FILTRO_URL followed by the query
     * string; a successful response goes to parseData.
     */
    private JsonArrayRequest getDataFromServer(String query) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Config.FILTRO_URL+query,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading panel is hidden and a long toast is shown;
                        // listMuestras is left as it was.
                        loadingpanel.setVisibility(View.GONE);
                        Toast.makeText(ActividadResFiltro.this, R.string.error_servidor, Toast.LENGTH_LONG).show();
                    }
                }
        );
        return jsonArrayRequest;
    }
    public void getData(){
        // Each call queues a new request with the same uri.
        requestQueue.add(getDataFromServer(uri));
    }
    private void parseData(JSONArray array){
        JSONObject json;
        // Each array element becomes one Muestra, added in array order.
        for(int i=0; i<array.length(); i++) {
            Muestra muestra = new Muestra();
            try {
                json = array.getJSONObject(i);
                String rext = json.getString("ref_ext");
                // org.json's getString renders a JSON null as the text "null", so that text is
                // stored as an empty string here and for external_reference, and as "0" for
                // informe. A search for "null" therefore never matches these two fields.
                if (rext.equals("null")) {
                    muestra.setRef_ext("");
                } else {
                    muestra.setRef_ext(rext);
                }
                String informe = json.getString("informe");
                if (informe.equals("null")) {
                    muestra.setInforme("0");
                } else {
                    muestra.setInforme(informe);
                }
                String externalRef = json.getString("external_reference");
                if (externalRef.equals("null")) {
                    muestra.setExternal_reference("");
                } else {
                    muestra.setExternal_reference(externalRef);
                }
                // These four values are stored as returned, with no "null" check.
                muestra.setSample_id(json.getString("sample_id"));
                muestra.setCod_lab(json.getString("cod_lab"));
                muestra.setFecha(json.getString("fecha"));
                muestra.setEstado(json.getString("estado"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            listMuestras.add(muestra);
        }
        // Once the whole array has been read, the loading panel is hidden and the adapter created
        // in onCreate is told to redraw.
        loadingpanel.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        FiltroAdapter mAdapter = (FiltroAdapter) recyclerView.getAdapter();
        // Filtering always starts from the full listMuestras, so deleting characters widens the
        // result again.
        mAdapter.setFilter(filter(listMuestras, newText));
        return true;
    }

    private List<Muestra> filter(List<Muestra> models, String query) {
        // Both the query and each field are lowercased, so the match ignores case.
        query = query.toLowerCase();

        final List<Muestra> filteredModelList = new ArrayList<>();
        for (Muestra model : models) {
            final boolean enRefExt = model.getRef_ext().toLowerCase().contains(query);
            final boolean enCodLab = model.getCod_lab().toLowerCase().contains(query);
            final boolean enFecha = model.getFecha().toLowerCase().contains(query);
            final boolean enExternalRef = model.getExternal_reference().toLowerCase().contains(query);
            // A sample is kept when the query is a substring of any of its four fields. An empty
            // query is contained in every string, so it keeps all samples. For example, "ab" keeps
            // a sample whose cod_lab is "LAB12", since "lab12" contains "ab".
            if (enRefExt || enCodLab || enFecha || enExternalRef) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    /**
     * Starts this activity from the given one with the extras built by getLaunchIntent.
     */
    public static void createInstance(Activity activity, Condicion condicion) {
        activity.startActivity(getLaunchIntent(activity, condicion));
    }

    /**
     * Intent para el lanzamiento de la actividad, sustituye el constructor
     *
     * @param context Contexto de la actividad
     * @return Intent con el que se lanza la actividad
     */
    public static Intent getLaunchIntent(Context context, Condicion condicion) {
        // Every condition field is stored even when null, and reads back as null; onCreate skips
        // those when building the query.
        Intent intent = new Intent(context, ActividadResFiltro.class);
        intent.putExtra(EXTRA_C_CLIENTID, condicion.getClientid());
        intent.putExtra(EXTRA_C_REFEXT, condicion.getRefext());
        intent.putExtra(EXTRA_C_REFCLI, condicion.getRefcli());
        intent.putExtra(EXTRA_C_REFLOC, condicion.getRefloc());
        intent.putExtra(EXTRA_C_CODLAB, condicion.getCodlab());
        intent.putExtra(EXTRA_C_ENSAYO, condicion.getEnsayo());
        intent.putExtra(EXTRA_C_FECHA_ANTES, condicion.getFecha_antes());
        intent.putExtra(EXTRA_C_FECHA_DESPUES, condicion.getFecha_despues());
        intent.putExtra(EXTRA_C_ANTES_RES, condicion.getAntesres());
        intent.putExtra(EXTRA_C_DESPUES_RES, condicion.getDespuesres());
        return intent;
    }
}
