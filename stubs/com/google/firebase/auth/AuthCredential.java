/* Stand-in for Firebase Authentication's AuthCredential (see FirebaseAuth). */
package com.google.firebase.auth;

public final class AuthCredential {

    AuthCredential() {
    }
}
