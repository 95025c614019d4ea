/*
 * Shows a list of Muestra records as RecyclerView rows inflated from list_item. Each row has a
 * status icon picked from its estado code, plus the lab code, date and ref_ext as text. Each
 * ViewHolder listens for taps on its whole row and passes its adapter position back to this
 * adapter, which opens ActividadDetalle with the Muestra at that position. setMuestras swaps the
 * list without a redraw, while setFilter copies the items and redraws.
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
import com.valtero.ltlevantelab.ui.ActividadDetalle;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> implements ItemClickListener {

    /**
     * Kept only to start the detail screen, so it must be an Activity, because onItemClick casts
     * it.
     */
    private Context context;

    /**
     * Swaps the list without notifying the RecyclerView, so visible rows change only after a later
     * notify call or rebind.
     */
    public void setMuestras(List<Muestra> muestras) {
        this.muestras = muestras;
    }

    List<Muestra> muestras;

    /**
     * Copies the given items into a new list, so later changes to the caller's list don't reach
     * the adapter, then redraws every row.
     */
    public void setFilter(List<Muestra> collections){
        muestras = new ArrayList<>();
        muestras.addAll(collections);
        notifyDataSetChanged();
    }



    public CardAdapter(List<Muestra> muestras, Context context) {
        this.muestras = muestras;
        this.context = context;
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        CardAdapter.ViewHolder viewHolder = new CardAdapter.ViewHolder(v, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vH, int i) {

        Muestra muestra = muestras.get(i);
        String estado = muestra.getEstado();

        // Maps the one-letter status codes C, A, V, P and X to the drawable of the same lowercase
        // name.
        switch (estado){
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
        ActividadDetalle.createInstance((Activity) context, muestras.get(position));
    }

    @Override
    public int getItemCount() {
        return muestras.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView_codlab, textView_refcli, textView_fecha;

        public ImageView imageView_estado;
        public ItemClickListener listener;

        public ViewHolder(View v, ItemClickListener listener) {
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
            // Reports the row's position at tap time, so the adapter looks up the Muestra shown
            // now rather than the one bound when the holder was created.
            listener.onItemClick(v, getAdapterPosition());

        }
    }



}
