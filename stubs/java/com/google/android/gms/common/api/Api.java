// Stand-in for Google Play services (a sign-in service that can't be had here): names an API.
package com.google.android.gms.common.api;

public final class Api<O> {
}
