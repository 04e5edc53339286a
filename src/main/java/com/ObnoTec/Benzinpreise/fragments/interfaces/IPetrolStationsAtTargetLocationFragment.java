package com.ObnoTec.Benzinpreise.fragments.interfaces;

import android.location.Location;

/**
 * This interface defines the blueprint of how the container activities will communicate with their Fragments
 */
public interface IPetrolStationsAtTargetLocationFragment
{
    /**
     * Implementing fragments reload the stations they show for the given location.
     */
    public void reloadStationsForLocation(Location location);
}
