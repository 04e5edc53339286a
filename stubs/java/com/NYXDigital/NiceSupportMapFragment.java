/*
 * Stand-in for NiceSupportMapFragment: the map fragment stand-in whose view, while
 * preventParentScrolling is set (the default), keeps its parents from taking over a touch that
 * starts on the map (e.g. a scroll view scrolling instead of the map).
 */
package com.NYXDigital;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class NiceSupportMapFragment extends SupportMapFragment
{
    private boolean preventParentScrolling = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getActionMasked();

                if (NiceSupportMapFragment.this.preventParentScrolling && v.getParent() != null)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }

                return false;
            }
        });

        return view;
    }

    public void setPreventParentScrolling(boolean value)
    {
        this.preventParentScrolling = value;
    }
}
