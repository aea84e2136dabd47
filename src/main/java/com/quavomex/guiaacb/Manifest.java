/*
 * Holds two permission name strings as compile-time constants, grouped under the nested permission
 * class.
 */
package com.quavomex.guiaacb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calvevio.buttonview.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.calvevio.buttonview.permission.MAPS_RECEIVE";
    }
}
