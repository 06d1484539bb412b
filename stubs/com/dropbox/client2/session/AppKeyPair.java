// Stands in for the Dropbox Core API v1 SDK's AppKeyPair (app key and secret).
package com.dropbox.client2.session;

public class AppKeyPair {
    /**
     * The key and secret are dropped here.
     */
    public AppKeyPair(String key, String secret) {
    }
}
