/*
 * Holds one permission name constant, prefixed by the application's package ID.
 */
package com.Calnolia;

public final class Manifest  {

    public static final class permission {
        public static final String C2D_MESSAGE = "io.calnolia.menyyc.permission.C2D_MESSAGE";
    }
}
