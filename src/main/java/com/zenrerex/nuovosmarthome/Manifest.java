/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenrerex.nuovosmarthome;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenrerex.nuovosmarthome.permission.C2D_MESSAGE";
    }
}
