// Stand-in for Google Play services (a sign-in service that can't be had here): a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
