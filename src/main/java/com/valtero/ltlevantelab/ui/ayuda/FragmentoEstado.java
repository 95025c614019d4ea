/*
 * Help tab explaining the result states. It inflates one of two layouts depending on the Android
 * version and makes four state rows clickable. Tapping a row shows that state's title and
 * explanation in an alert dialog. All four rows share onClick, which picks the pair of string
 * resources by view id and passes it to showPop.
 */
package com.valtero.ltlevantelab.ui.ayuda;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valtero.ltlevantelab.R;

/**
 * Fragmento-Tab de información de la Actividad Ayuda
 * Muestra información básica sobre los diferentes estados de los resultados
 *
 */
public class FragmentoEstado extends Fragment implements View.OnClickListener {
    private RelativeLayout scanV, scanA, scanC, scanP, scanX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View vistaFragmento;
        // API 21 (Lollipop) and later use fragmento_estado, and older versions use
        // fragmento_estado_pre21. Both layouts must contain the four row ids looked up below,
        // because the results are used without a null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vistaFragmento = inflater.inflate(R.layout.fragmento_estado, container, false);
        } else {
            vistaFragmento =  inflater.inflate(R.layout.fragmento_estado_pre21, container, false);
        }
        scanV = vistaFragmento.findViewById(R.id.scan_v);
        scanA = vistaFragmento.findViewById(R.id.scan_a);
        scanC = vistaFragmento.findViewById(R.id.scan_c);
        scanP = vistaFragmento.findViewById(R.id.scan_p);
        scanV.setOnClickListener(this);
        scanA.setOnClickListener(this);
        scanC.setOnClickListener(this);
        scanP.setOnClickListener(this);

        return vistaFragmento;
    }

    public void showPop(String titulo, String texto) {
        // The dialog is built on the hosting activity, so this must run while the fragment is
        // attached. The Ok button has no listener and only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(titulo);
        builder.setMessage(texto);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Each case maps a row id to its state title and its explanation string. Adding a state
        // needs a row in the layouts, a listener in onCreateView and a case here.
        switch (v.getId()) {
            case R.id.scan_v:
                showPop(getActivity().getResources().getString(R.string.estado_v), getActivity().getResources().getString(R.string.pop_v));
                break;
            case R.id.scan_a:
                showPop(getActivity().getResources().getString(R.string.estado_a), getActivity().getResources().getString(R.string.pop_a));
                break;
            case R.id.scan_c:
                showPop(getActivity().getResources().getString(R.string.estado_c), getActivity().getResources().getString(R.string.pop_c));
                break;
            case R.id.scan_p:
                showPop(getActivity().getResources().getString(R.string.estado_p), getActivity().getResources().getString(R.string.pop_p));
                break;
            // Clicks from any other view do nothing.
            default:
                break;
        }
    }
}
