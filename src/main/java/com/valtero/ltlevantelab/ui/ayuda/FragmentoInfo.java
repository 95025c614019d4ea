/*
 * Help tab that only inflates a static information layout and has no logic of its own.
 */
package com.valtero.ltlevantelab.ui.ayuda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valtero.ltlevantelab.R;

/**
 * Fragmento-Tab de información de la Actividad Ayuda
 *
 */
public class FragmentoInfo extends Fragment {

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public FragmentoInfo() {
        // Constructor vacío requerido
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmento_info, container, false);
    }
}
