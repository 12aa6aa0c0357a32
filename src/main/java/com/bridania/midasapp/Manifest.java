/*
 * Holds the app's own push message permission name as a constant.
 */
package com.bridania.midasapp;

public final class Manifest {

   public static final class permission {
      public static final String C2D_MESSAGE = "com.bridania.midasapp.permission.C2D_MESSAGE";
   }
}
