/* Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the result type of a sign-in task. */
package com.google.firebase.auth;

public interface AuthResult {
}
