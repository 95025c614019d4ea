/*
 * Row-tap callback that CardAdapter implements to open a Muestra's detail.
 */
package com.valtero.ltlevantelab.model;

import android.view.View;

interface ItemClickListener {
    void onItemClick(View view, int position);
}
