/*
 * Holds two string keys for registration and token-sent status flags.
 */
package com.bridania.pushnotification;

public   class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
