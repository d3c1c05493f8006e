/*
 * Inflates the drawer's navigation view and makes the hosting activity its item listener, so each
 * tapped item is handled by that activity.
 */
package com.Tellalor.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tellalor.R;

/**
 * The online screen's drawer: its items go to the activity, which switches on them.
 */
public class NavDrawerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationView view = (NavigationView) inflater.inflate(R.layout.nav_drawer, container, false);
        // The host activity must implement the listener interface, or this cast throws a
        // ClassCastException.
        view.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) getActivity());
        return view;
    }
}
