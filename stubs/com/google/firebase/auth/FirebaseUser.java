/* Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth). */
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
