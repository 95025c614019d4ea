/*
 * Row-tap callback that FiltroAdapter implements to open ActividadResDetalle for a row.
 */
package com.valtero.ltlevantelab.model;

import android.view.View;

interface ItemClickListener3{
    void onItemClick(View view, int position);
}
