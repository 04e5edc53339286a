/*
 * Stand-in for the Google Maps v2 renderer: a support Fragment whose view is a plain FrameLayout
 * (no tiles) and whose GoogleMap is available while that view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Shows nothing, where the library's view holds a map drawing tiles.
        FrameLayout view = new FrameLayout(this.getActivity());
        this.map = new GoogleMap(view);
        return view;
    }

    /**
     * @return the map of the current view, null while there is no view
     */
    public final GoogleMap getMap()
    {
        return this.getView() != null ? this.map : null;
    }
}
