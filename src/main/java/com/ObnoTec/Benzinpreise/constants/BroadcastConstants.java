package com.ObnoTec.Benzinpreise.constants;

/** Defines all constants and strings used in cooperation with Android Broadcasts. */
public class BroadcastConstants {

    /**
     * The first two strings name the latitude and longitude values of the reload. The last names
     * the reload broadcast itself.
     */
    public static String kReloadWithTargetLocationLatCoordinate = "com.ObnoTec.Benzinpreise.ReloadWithTargetLocation.LatCoordinate";
    public static String kReloadWithTargetLocationLngCoordinate = "com.ObnoTec.Benzinpreise.ReloadWithTargetLocation.LngCoordinate";
    public static String kPetrolStationReloadWithTargetLocation = "com.ObnoTec.Benzinpreise.ReloadWithTargetLocation";
}
