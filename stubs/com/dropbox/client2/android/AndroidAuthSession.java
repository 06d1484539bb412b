// Stands in for the Dropbox Core API v1 SDK's AndroidAuthSession: sign-in completes as soon as it is started.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * The account is the local folder named by the system property "dropbox.folder"; without it
 * finishing the sign-in fails with IllegalStateException.
 */
public class AndroidAuthSession implements Session {
    private String accessToken;
    private boolean started;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void startOAuth2Authentication(Context context) {
        // Opens no sign-in screen: authenticationSuccessful turns true at once, and the app key is
        // never checked.
        started = true;
    }

    public boolean authenticationSuccessful() {
        return started;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (DropboxAPI.accountFolder() == null) {
            throw new IllegalStateException("no Dropbox account (system property dropbox.folder)");
        }
        accessToken = "local:" + DropboxAPI.accountFolder().getName();
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    @Override
    public boolean isLinked() {
        return accessToken != null;
    }
}
