// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served on Maven Central).
// The app signs in with its own backend and never opens a Firebase session; it only calls
// FirebaseAuth.getInstance().signOut() when the user leaves the account, so this keeps one instance
// per process and signing out has no Firebase session to close.
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        // No Firebase user is ever signed in here: the app's own account data is cleared by the caller.
    }
}
