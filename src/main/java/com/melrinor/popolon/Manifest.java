/*
 * Holds permission name strings as constants for use in code.
 */
package com.melrinor.popolon;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "com.melrinor.popolon.permission.C2D_MESSAGE";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
   }
}
