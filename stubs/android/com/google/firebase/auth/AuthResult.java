/* Stand-in for firebase-auth's AuthResult. */
package com.google.firebase.auth;

public class AuthResult {

    public Object getUser() {
        return null;
    }
}
