/*
 * Confirms the phone number passed in the "phone" extra with Firebase phone authentication, then
 * saves it to the user's profile on the server. onCreate normalises the number and builds the
 * verification callbacks. onStart sends the SMS request while mVerificationInProgress is true.
 * Sign-in happens either automatically through onVerificationCompleted or when the user enters or
 * submits the PIN, which pairs mVerificationId from onCodeSent with the typed code. A successful
 * sign-in posts the profile update with action 1, and that response stores the returned user and
 * replaces the task with the home screen.
 */
package com.garlavio.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.User;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyMobileActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    /**
     * Bundle key under which the in-progress flag survives activity recreation.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private static final String TAG = "PhoneAuthActivity";

    private FirebaseAuth mAuth;
    private ProgressBar progressbar;

    /**
     * Starts true so the first onStart sends a code; only the completed and failed callbacks clear
     * it, so each onStart before then sends the request again.
     */
    private boolean mVerificationInProgress = true;
    /**
     * Set by onCodeSent and paired with the typed PIN to build the credential.
     */
    private String mVerificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Also set by onCodeSent; the resend button passes it so the new request reuses this
     * verification session for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PinEntryEditText pinEntry;

    /**
     * Filled only when the PIN view reports a complete PIN; the login button submits whatever is
     * stored here, and the empty default is rejected in verifyPhoneNumberWithCode.
     */
    private String enteredPin = "";
    /**
     * Taken from the "phone" extra, with "+91" prefixed in onCreate when it has exactly 10
     * characters.
     */
    private String phoneNumber;

    private void disableViews(View... views) {
        for (View view : views) {
            view.setEnabled(false);
        }
    }

    private void enableViews(View... views) {
        for (View view : views) {
            view.setEnabled(true);
        }
    }

    private Context getContext() {
        return this;
    }

    /**
     * Same 60-second request as startPhoneNumberVerification but with the resend token; the
     * outcome arrives through the same mCallbacks.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    /**
     * Must run before onStart, because starting verification needs the mCallbacks built here.
     */
    private void setupViews() {
        progressbar = findViewById(R.id.progressbar);
        setTouchNClick(R.id.btn_login);
        setTouchNClick(R.id.ll_resend);
        setTouchNClick(R.id.btn_back);

        pinEntry = findViewById(R.id.txt_pin_entry);
        if (pinEntry != null) {

            // A completed PIN is submitted at once, so the login button only retries with the PIN
            // already stored.
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    enteredPin = str.toString();
                    verifyPhoneNumberWithCode(mVerificationId, enteredPin);
                }
            });
        }

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Initialize phone auth callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Keeps the id and token for manual PIN entry and resend, and hides the progress bar
            // that the resend button shows.
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);
                mVerificationId = verificationId;
                mResendToken = token;

                progressbar.setVisibility(View.GONE);

            }

            // Reached when the SMS is handled without typing; clearing the flag stops later
            // onStart calls from requesting again, and sign-in follows directly.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                mVerificationInProgress = false;

                progressbar.setVisibility(View.GONE);

                signInWithPhoneAuthCredential(credential);

            }

            // Also clears the flag; an invalid number gets an extra toast, while the generic error
            // dialog appears for every failure type.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);
                mVerificationInProgress = false;

                progressbar.setVisibility(View.GONE);

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    MyApp.showMassage(VerifyMobileActivity.this, "Invalid phone number");
                    //Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    //The SMS quota for the project has been exceeded
                }

                MyApp.popMessage("Error", "Authentication failed, please try again.", VerifyMobileActivity.this);

            }
        };

    }

    /**
     * Results are delivered tied to this activity; success goes on to the profile update, an
     * invalid-credential failure shows "Invalid code", and any other failure is only logged.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            task.getResult().getUser();
                            updateMobileNumberApi();
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                MyApp.showMassage(VerifyMobileActivity.this, "Invalid code");
                            }
                        }
                    }
                });
    }

    private void signOut() {
        mAuth.signOut();
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
        mVerificationInProgress = true;
    }

    /**
     * Resubmits the stored profile fields unchanged with the new number. Example: "+919876543210"
     * has "+91" removed and is wrapped in dashes, giving "-9876543210-".
     */
    private void updateMobileNumberApi() {
        RequestParams params = new RequestParams();

        User.Data data = MyApp.getApplication().readUser();

        params.put("name", data.getName());
        params.put("course", data.getCourse());
        params.put("phone_no", "-" + phoneNumber.replace("+91", "") + "-");
        params.put("city", data.getCity());
        params.put("exam_preparing", data.getExam_preparing());

        // Action 1 routes the server reply to onJsonObjectResponseReceived.
        postCallAuth(this, "https://learning.example/garlavio/public/api/S1/update-profile", params, "Updating...", 1);

    }

    /**
     * Rejects only an empty number; a malformed one reaches Firebase and comes back through
     * onVerificationFailed.
     */
    private boolean validatePhoneNumber() {
        if (phoneNumber.isEmpty()) {

            MyApp.showMassage(this, "Invalid phone number");

            return false;
        }

        return true;
    }

    /**
     * A null or empty code stops with a prompt; any exception while building the credential is
     * reported as an invalid code.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {

        if (code == null || code.isEmpty()) {
            MyApp.showMassage(getContext(), "Enter OTP please");
            return;
        }

        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            MyApp.showMassage(getContext(), "Invalid code");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_login) {
            verifyPhoneNumberWithCode(mVerificationId, enteredPin);
        } else if (v.getId() == R.id.ll_resend) {
            // The progress bar stays visible until onCodeSent or one of the other callbacks hides
            // it.
            resendVerificationCode(phoneNumber, mResendToken);

            progressbar.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.btn_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile);

        setResponseListener(this);

        // Restores the in-progress flag before onStart decides whether to request a code.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // getStringExtra returns null when the extra is absent; length() then throws, the catch
        // below finishes the activity, and no views are set up.
        phoneNumber = getIntent().getStringExtra("phone");

        try {
            // Example: "9876543210" becomes "+919876543210"; a number of any other length is used
            // as given.
            if (phoneNumber.length() == 10)
                phoneNumber = "+91" + phoneNumber;
            setupViews();

        } catch (Exception e) {
            finish();
        }

    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int action) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int action) {

        // Only action 1, the profile update, is handled.
        if (action == 1) {
            try {
                User user = new Gson().fromJson(response.toString(), User.class);

                // On success the returned user replaces the stored one, then the home screen
                // starts and finishAffinity closes this activity and those below it in the task. A
                // false status shows the server message, and parse errors are ignored.
                if (user.isStatus()) {

                    User.Data data = user.getData();

                    MyApp.getApplication().writeUser(data);

                    Snackbar.make(findViewById(android.R.id.content), "Mobile number verified", Snackbar.LENGTH_SHORT).show();
                    MyApp.showMassage(this, "Phone number verified");

                    startActivity(new Intent(this, HomeActivityNew.class));
                    finishAffinity();

                } else
                    MyApp.popMessage("Error", user.getMessage(), this);

            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onTimeOutRetry(int action) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore instance state
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from the background, so both the flag and a
        // non-empty number are checked each time.
        if (mVerificationInProgress && validatePhoneNumber()) {
            startPhoneNumberVerification(phoneNumber);
        }

    }

}
