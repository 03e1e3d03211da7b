/*
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth, not served
 * here). Only the members the app calls. No Firebase service can be reached from here, so no user is
 * signed in and every sign-in fails, unless a test's own call to setTestAccount() names the account
 * that the next sign-ins sign in. Tasks are the served play-services-tasks ones.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static String testAccountEmail;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Test hook: signInWithCredential() succeeds from now on and signs in a user with this email;
     * null makes sign-ins fail again. Either way the current user is signed out.
     */
    public static void setTestAccount(@Nullable String email) {
        testAccountEmail = email;
        instance.currentUser = null;
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The credential is not looked at here. The real call verifies it before signing anyone in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (testAccountEmail == null) {
            return Tasks.forException(new IllegalStateException(
                    "No Firebase Authentication service is reachable: the sign-in was not made."));
        }
        currentUser = new FirebaseUser(testAccountEmail);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
