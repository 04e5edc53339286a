package com.ObnoTec.Benzinpreise.constants;

/** Defines all constants for behaviour functions! */
public class BehaviourConstants {

    /**
     * String key for whether a fragment works in target location mode.
     */
    public static String kFragmentIsInTargetLocationMode = "com.ObnoTec.Benzinpreise.FragmentIsInTargetLocationMode";

}
