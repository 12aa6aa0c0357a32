// Stand-in for the Facebook SDK (a sign-in service that can't be had here): a Graph reply, which the
// app only passes on.
package com.facebook;

public class GraphResponse {
}
