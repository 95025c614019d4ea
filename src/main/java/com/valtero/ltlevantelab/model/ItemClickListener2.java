/*
 * Row-tap callback that ResultsAdapter implements with an empty body.
 */
package com.valtero.ltlevantelab.model;

import android.view.View;

interface ItemClickListener2 {
    void onItemClick(View view, int position);
}
