// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the signed-in user.
// The sign-in screen's result carries the user's profile, which the Graph "me" request then reads.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    JSONObject getProfile() {
        return profile;
    }
}
