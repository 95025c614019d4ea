/*
 * Shows a help screen with a toolbar whose up arrow acts as back, and a three-page ViewPager tied
 * to a TabLayout. The pager adapter creates the info, states and results fragments by position. It
 * takes the tab titles from a string array resource, so that array must hold at least three titles
 * in the same page order.
 */
package com.valtero.ltlevantelab.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valtero.ltlevantelab.R;
import com.valtero.ltlevantelab.ui.ayuda.FragmentoEstado;
import com.valtero.ltlevantelab.ui.ayuda.FragmentoInfo;
import com.valtero.ltlevantelab.ui.ayuda.FragmentoResultado;

/**
 * Actividad de ayuda: pestañas de información, estados y resultados.
 */
public class ActividadAyuda extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_ayuda);
        agregarToolbar();

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new AdaptadorSecciones(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page and labels each one with
        // getPageTitle, so the tab count follows getCount.
        tabs.setupWithViewPager(viewPager);
    }

    private void agregarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in agregarToolbar; handling it as back returns
        // to whichever screen opened help.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AdaptadorSecciones extends FragmentPagerAdapter {

        AdaptadorSecciones(FragmentManager fm) {
            // With this behavior only the page on screen is moved to resumed; the other pages stay
            // at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentoInfo();
                case 1:
                    return new FragmentoEstado();
                // The default branch covers position 2, and getCount keeps the pager within
                // positions 0 to 2.
                default:
                    return new FragmentoResultado();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The array is indexed directly by position, so an array with fewer than three entries
            // would throw ArrayIndexOutOfBoundsException when the tabs are built.
            return getResources().getStringArray(R.array.titulos_ayuda)[position];
        }
    }
}
