/* Stand-in for firebase-auth's FirebaseAuth: signs in only with the code PhoneAuthProvider sent. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent;
        synchronized (PhoneAuthProvider.codes) {
            sent = PhoneAuthProvider.codes.get(credential.verificationId);
        }
        if (sent == null || !sent.equals(credential.code)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        return Tasks.forResult(new AuthResult());
    }

    /**
     * This stub does nothing here, while the real FirebaseAuth signs the current user out.
     */
    public void signOut() {
    }
}
