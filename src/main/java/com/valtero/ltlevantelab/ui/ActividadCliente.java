/*
 * Shows a logged-in client's list of samples fetched from a server, with in-memory search,
 * pull-to-refresh and a navigation drawer. onCreate reads the stored client id from the "loginapp"
 * preferences and sends two Volley requests on one shared queue. The first posts the id to fetch
 * the company name for the drawer header. The second fetches a JSON array of samples, which
 * parseData appends to listMuestras before notifying the CardAdapter. The search box filters that
 * same list, and collapsing the search hands the full list back to the adapter; the queue lives
 * from onCreate until onDestroy stops it.
 */
package com.valtero.ltlevantelab.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.model.CardAdapter;
import com.valtero.ltlevantelab.model.Config;
import com.valtero.ltlevantelab.model.Muestra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActividadCliente extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    /**
     * Full, unfiltered sample list that searches filter from and that collapsing the search
     * restores; refreshItems replaces it with a new list.
     */
    private List<Muestra> listMuestras;
    private RecyclerView.Adapter adapter;
    private RequestQueue requestQueue;
    private TextView etiqueta_perfil;
    /**
     * Holds "default" when no id was ever stored and an empty string after logout; it is sent
     * as-is to both endpoints.
     */
    private String client_id_st;
    /**
     * Stays null until the name request answers; it is passed on to the filter screen.
     */
    private String nombreEmpresa;
    private RelativeLayout loadingpanel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True only during the three-second window after a first back press.
     */
    private Boolean exit = false;

    /**
     * Extra key under which the company name is handed to ActividadFiltro.
     */
    private static final String EXTRA_C_NAME = "com.valtero.ltlevantelab.empresa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_cliente);

        // Toolbar
        agregarToolbar();

        // Activar item incial y prepararDrawer
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerDrawer = null;
        if (navigationView != null) {
            headerDrawer = navigationView.getHeaderView(0);
        }
        // Selecting the first menu item runs the same handling a tap would, including starting any
        // activity it maps to, and sets the title to that item's title.
        if (navigationView != null) {
            prepararDrawer(navigationView);
            // Seleccionar item por defecto
            seleccionarItem(navigationView.getMenu().getItem(0));
        }
        loadingpanel = findViewById(R.id.loadingPanel);
        // Shown until parseData finishes or the sample request fails, both of which hide it.
        if (loadingpanel != null) loadingpanel.setVisibility(View.VISIBLE);
        if (headerDrawer != null) {
            // The header label is found only when a navigation view exists, and getName writes to
            // it.
            etiqueta_perfil = headerDrawer.findViewById(R.id.etiqueta_perfil);
        }
        // get id_cliente
        SharedPreferences datos_user = getSharedPreferences("loginapp", Context.MODE_PRIVATE);
        client_id_st = datos_user.getString("id", "default");

        // The queue must exist before getName and getData run, because both add their requests to
        // it.
        requestQueue = Volley.newRequestQueue(this);
        // get nombre empresa
        getName();

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.reciclador);

        if (recyclerView != null) recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listMuestras = new ArrayList<>();

        // The request is asynchronous and Volley delivers its response on the main thread later,
        // so the adapter created just below already exists when parseData notifies it.
        getData();
        adapter = new CardAdapter(listMuestras, this);
        recyclerView.setAdapter(adapter);

        // this method call when user pull down the recycler view
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // A pull-down gesture reloads the list from the server.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
    }

    /**
     * Posts the client id as the "client" form field. If the trimmed reply equals "failure" in any
     * letter case, the name is marked unavailable; otherwise the header shows the trimmed reply
     * and the raw reply is stored.
     */
    private void getName() {
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.NAME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For example, a reply of " Failure\n" trims to "Failure" and counts as
                        // failure.
                        if (response.trim().equalsIgnoreCase("failure")) {
                            nombreEmpresa = "No disponible";
                            etiqueta_perfil.setText(R.string.empr_nodisp);
                        } else {
                            etiqueta_perfil.setText(response.trim());
                            nombreEmpresa = response;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors are handled the same way as a "failure" reply.
                        nombreEmpresa = "No disponible";
                        etiqueta_perfil.setText(R.string.empr_nodisp);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //adding params to the request
                Map<String, String> params = new HashMap<>();
                params.put("client", client_id_st);
                //returning the params
                return params;
            }
        };

        //adding the request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Halts the shared queue's dispatchers so queued requests stop being processed once the
        // activity goes away.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so it overrides any title set by seleccionarItem.
        setTitle(getResources().getString(R.string.muestras_item));
        super.onResume();
    }

    /**
     * getData only queues the request, so onItemsLoadComplete runs before any response arrives. At
     * that point the adapter receives the new, still-empty list, and parseData later fills
     * listMuestras and notifies the adapter.
     */
    private void refreshItems() {
        listMuestras = new ArrayList<>();
        getData();
        onItemsLoadComplete();
    }

    private void onItemsLoadComplete() {
        CardAdapter cardAdapter = (CardAdapter) recyclerView.getAdapter();
        cardAdapter.setMuestras(listMuestras);
        cardAdapter.notifyDataSetChanged();
        // Stop refresh animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    /**
     * On confirmation it clears the login flag, name and id in the preferences. It then starts
     * ActividadPrincipal with NEW_TASK and CLEAR_TASK, which removes this activity's task so back
     * cannot return here.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActividadCliente.this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Estas seguro que quieres cerrar sesi\u00f3n?");
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                SharedPreferences.Editor editor = getSharedPreferences("loginapp", MODE_PRIVATE).edit();
                editor.putBoolean("loggedin", false);
                editor.putString("name", "");
                editor.putString("id", "");
                editor.apply();
                Intent toPrincipal = new Intent(ActividadCliente.this, ActividadPrincipal.class);
                toPrincipal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                toPrincipal.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(toPrincipal);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Puts the toolbar in the action bar role and swaps the up arrow for the drawer icon, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.drawer_toggle);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void prepararDrawer(NavigationView navigationView) {
        // Each tap checks the item, runs the same handling as seleccionarItem and closes the
        // drawer; returning true keeps the item shown as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                seleccionarItem(menuItem);
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Starts the screen or dialog for the chosen drawer item. Afterwards it sets the title to the
     * item's title for every item, including ones that leave this screen.
     */
    private void seleccionarItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_inicio:
                // Relaunches this activity in a fresh task, which clears the back stack and
                // reloads both the name and the samples from scratch.
                Intent toClient = new Intent(this, ActividadCliente.class);
                toClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toClient.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                toClient.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                toClient.putExtra("exit", true);
                startActivity(toClient);
                break;
            case R.id.item_filter:
                Intent filtroALab = new Intent(this, ActividadFiltro.class);
                filtroALab.putExtra("Uniqid", "DesdeAC");
                // nombreEmpresa is still null here if the name request has not answered yet.
                filtroALab.putExtra(EXTRA_C_NAME, nombreEmpresa);
                startActivity(filtroALab);
                break;
            case R.id.nav_log_out:
                logout();
                break;
            case R.id.item_call:
                call();
                break;
            case R.id.item_help:
                Intent toAyuda = new Intent(this, ActividadAyuda.class);
                startActivity(toAyuda);
                break;
        }

        // Setear titulo actual
        setTitle(item.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actividad_cliente, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Registers this activity as the listener, so every keystroke in the search box reaches
        // onQueryTextChange.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Do something when expanded
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Do something when collapsed
                ((CardAdapter) recyclerView.getAdapter()).setMuestras(listMuestras);
                return true;  // Return true to collapse action view
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // The home icon set up in agregarToolbar opens the drawer from the start edge.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.menuLogout:
                logout();
                // After showing the logout dialog, control falls through to the superclass, whose
                // result is returned.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows contact details. "Llamar" opens the dialer with the number filled in, which does not
     * place a call by itself, and any exception, such as having no dialer app, is caught and
     * ignored.
     */
    public void call() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActividadCliente.this, R.style.AppCompatAlertDialogStyle);
        alert.setTitle("Contacto");
        alert.setMessage("Si deseas contactar con Laboratorios Ejemplo no dudes en enviarnos un correo electr\u00f3nico a contacto@lab.example, llamarnos al +34900000000 o visitarnos en nuestras instalaciones centralizadas en \nCALLE EJEMPLO, 1 \nCP. 00000 - Ciudad Ejemplo\nESPA\u00d1A ");
        alert.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+34 900000000"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        alert.setNegativeButton("Cancelar", null);
        alert.show();
    }

    /**
     * Builds a GET request whose URL is MUESTRAS_URL with the id appended, so an id of "42" gives
     * MUESTRAS_URL + "42". On error it hides the loading panel and shows a toast, leaving the list
     * unchanged.
     */
    private JsonArrayRequest getDataFromServer(String id) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Config.MUESTRAS_URL + id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingpanel.setVisibility(View.GONE);
                        Toast.makeText(ActividadCliente.this, R.string.error_servidor, Toast.LENGTH_LONG).show();
                    }
                }
        );
        return jsonArrayRequest;
    }

    public void getData() {
        requestQueue.add(getDataFromServer(client_id_st));
    }

    /**
     * Appends one Muestra per array element to the current listMuestras. Android's getString
     * returns the text "null" for JSON nulls: ref_ext and external_reference then become "" and
     * informe becomes "0". For example, {"ref_ext":null,"informe":null,...} yields ref_ext "" and
     * informe "0".
     */
    private void parseData(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Muestra muestra = new Muestra();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                String ref = json.getString("ref_ext");
                if (ref.equals("null")) {
                    muestra.setRef_ext("");
                } else {
                    muestra.setRef_ext(ref);
                }
                String info = json.getString("informe");
                if (info.equals("null")) {
                    muestra.setInforme("0");
                } else {
                    muestra.setInforme(info);
                }
                String lext = json.getString("external_reference");
                if (lext.equals("null")) {
                    muestra.setExternal_reference("");
                } else {
                    muestra.setExternal_reference(lext);
                }
                muestra.setSample_id(json.getString("sample_id"));
                muestra.setCod_lab(json.getString("cod_lab"));
                muestra.setFecha(json.getString("fecha"));
                muestra.setEstado(json.getString("estado"));

            } catch (JSONException e) {
                // A missing key or a non-object element stops filling this sample at that field,
                // so later fields stay unset.
                e.printStackTrace();
            }
            // The sample is added even when parsing failed partway, so the list size always
            // matches the array length.
            listMuestras.add(muestra);
        }
        // The panel is hidden and the adapter notified once, after the whole array has been
        // processed.
        loadingpanel.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ((CardAdapter) recyclerView.getAdapter()).setFilter(filter(listMuestras, newText));
        return true;
    }

    /**
     * Keeps a sample if the lowercased query appears in its lowercased ref_ext, cod_lab, fecha or
     * external_reference. An empty query matches every sample. For example, "AB" becomes "ab" and
     * matches a cod_lab of "LAB-1".
     */
    private List<Muestra> filter(List<Muestra> models, String query) {
        query = query.toLowerCase();
        final List<Muestra> filteredModelList = new ArrayList<>();
        for (Muestra model : models) {
            final String refExt = model.getRef_ext().toLowerCase();
            final String codLab = model.getCod_lab().toLowerCase();
            final String fecha = model.getFecha().toLowerCase();
            final String externalRef = model.getExternal_reference().toLowerCase();
            if (refExt.contains(query) || codLab.contains(query) || fecha.contains(query) || externalRef.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onBackPressed() {

        // A second press within three seconds of the first performs the normal back action.
        // Otherwise the press only shows a toast and opens that window.
        if (exit) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Pulsa otra vez para salir.", Toast.LENGTH_SHORT).show();

            exit = true;
            // The window closes after 3 * 1000 = 3000 ms, when the flag is cleared again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }

    }
}
