/*
 * Lists Muestra records as RecyclerView rows inflated from list_item_filtro, showing a status icon
 * for the estado code and the lab code, date and ref_ext. Each row's ViewHolder catches taps on
 * the row and hands its adapter position to this adapter through ItemClickListener3. The adapter
 * then opens ActividadResDetalle with the Muestra at that position. setMuestras swaps the list
 * with no redraw, while setFilter copies the items and redraws.
 */
package com.valtero.ltlevantelab.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.ui.ActividadResDetalle;

import java.util.ArrayList;
import java.util.List;

public class FiltroAdapter extends RecyclerView.Adapter<FiltroAdapter.ViewHolder> implements ItemClickListener3 {

    /**
     * Must be an Activity, because onItemClick casts it before starting the result detail screen.
     */
    private Context context;

    public void setMuestras(List<Muestra> muestras) {
        this.muestras = muestras;
    }

    List<Muestra> muestras;


    /**
     * Builds a fresh ArrayList from the given items, so the adapter no longer shares its list with
     * the caller, then notifies so every visible row is rebound.
     */
    public void setFilter(List<Muestra> collections) {
        muestras = new ArrayList<>();
        muestras.addAll(collections);
        notifyDataSetChanged();
    }

    public FiltroAdapter(List<Muestra> muestras, Context context) {
        this.muestras = muestras;
        this.context = context;
    }


    @Override
    public FiltroAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout parameters, while false leaves attaching the
        // view to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filtro, parent, false);
        FiltroAdapter.ViewHolder viewHolder = new FiltroAdapter.ViewHolder(v, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder vH, final int i) {

        Muestra muestra = muestras.get(i);
        String estado = muestra.getEstado();

        // Each of the five codes C, A, V, P and X selects the drawable with the matching lowercase
        // name.
        switch (estado) {
            case "C":
                vH.imageView_estado.setImageResource(R.drawable.c);
                break;
            case "A":
                vH.imageView_estado.setImageResource(R.drawable.a);
                break;
            case "V":
                vH.imageView_estado.setImageResource(R.drawable.v);
                break;
            case "P":
                vH.imageView_estado.setImageResource(R.drawable.p);
                break;
            case "X":
                vH.imageView_estado.setImageResource(R.drawable.x);
                break;
        }
        vH.textView_codlab.setText(muestra.getCod_lab());
        vH.textView_fecha.setText(muestra.getFecha());
        // The client reference view shows ref_ext.
        vH.textView_refcli.setText(muestra.getRef_ext());
    }

    @Override
    public void onItemClick(View view, int position) {
        ActividadResDetalle.createInstance((Activity) context, muestras.get(position));
    }

    @Override
    public int getItemCount() {
        return muestras.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView_codlab, textView_refcli, textView_fecha;


        public ImageView imageView_estado;


        public ItemClickListener3 listener;

        public ViewHolder(View v, ItemClickListener3 listener) {
            super(v);
            textView_codlab = v.findViewById(R.id.item_codlab);
            textView_refcli = v.findViewById(R.id.item_refcli);
            textView_fecha = v.findViewById(R.id.item_fecha);
            imageView_estado = v.findViewById(R.id.item_status);


            this.listener = listener;

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows items that moved since the row was
            // bound.
            listener.onItemClick(v, getAdapterPosition());

        }


    }
}
