/*
 * Shows a list of Detalle items as rows inflated from list_item_detalle, each with a name, a
 * result and units. A row with an empty result shows a dash and no units. Row taps reach
 * onItemClick through ItemClickListener2, where they are ignored.
 */
package com.valtero.ltlevantelab.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtero.ltlevantelab.R;

import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> implements ItemClickListener2 {


    /**
     * Takes Detalle items. It does not notify the RecyclerView.
     */
    public void setDetalles(List<Detalle> detalles) {
        this.detalles = detalles;
    }

    List<Detalle> detalles;

    public ResultsAdapter(List<Detalle> detalles) {
        this.detalles = detalles;
    }

    @Override
    public ResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detalle, parent, false);
        ResultsAdapter.ViewHolder viewHolder = new ResultsAdapter.ViewHolder(v, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder vH, final int i) {

        Detalle detalle = detalles.get(i);
        // A result counts as present unless it equals the empty string: for example, "12" with
        // units "mg" shows both, while "" shows "-" and blank units.
        boolean has_result = !detalle.getResultado().equals("");
        vH.textView_nombre.setText(detalle.getNombre());
        if(has_result){
            vH.textView_resultado.setText(detalle.getResultado());
            vH.textView_unidades.setText(detalle.getUnidades());
        }else{
            vH.textView_resultado.setText("-");
            // Units are cleared explicitly because a recycled row may still hold the units of an
            // item bound earlier.
            vH.textView_unidades.setText("");
        }

    }

    /**
     * Empty, so tapping a detail row has no effect even though each row registers a click
     * listener.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public int getItemCount() {
        return detalles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView_nombre, textView_resultado, textView_unidades;


        public ItemClickListener2 listener;

        public ViewHolder(View v, ItemClickListener2 listener) {
            super(v);
            textView_unidades = v.findViewById(R.id.it_unidades);
            textView_resultado = v.findViewById(R.id.it_resultado);
            textView_nombre = v.findViewById(R.id.it_nombre);


            this.listener = listener;

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());

        }


    }


}
