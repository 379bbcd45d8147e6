/*
 * Holds the fully qualified name of the app's custom Access permission as a string constant.
 */
package com.galsatia.android.urmemulator;

public final class Manifest {
    public static final class permission {
        public static final String Access="com.galsatia.android.urmemulator.permission.Access";
    }
}
