/* Stand-in for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth). */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * Both tokens are ignored in this stub.
     */
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential();
    }
}
