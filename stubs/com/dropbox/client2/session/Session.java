// Stands in for the Dropbox Core API v1 SDK's Session.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType {
        /**
         * The SDK's APP_FOLDER access type is absent here.
         */
        DROPBOX
    }

    boolean isLinked();
}
