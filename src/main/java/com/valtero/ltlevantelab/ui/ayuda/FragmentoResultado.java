package com.valtero.ltlevantelab.ui.ayuda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valtero.ltlevantelab.R;

/**
 * Fragmento-Tab de información de la Actividad Ayuda
 * Muestra información básica sobre diferentes aspectos de los resultados
 *
 */
public class FragmentoResultado extends Fragment {

    /**
     * Android calls this no-argument constructor when it recreates the fragment, so it must stay
     * public and take no arguments.
     */
    public FragmentoResultado() {
        // Constructor vacío requerido
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragmento_resultado, container, false);
    }
}
