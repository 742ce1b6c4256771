/*
 * Starts fingerprint authentication as soon as the activity is created and ends it with the first
 * outcome. The outcome is carried in the "result_code" extra, and the result is RESULT_OK in every
 * case, so callers must read the extra to tell success from failure.
 */
package com.belrazo.cloudgroupware.Util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * Asks for a fingerprint and finishes with "result_code": "OK" when it is recognised, the error
 * code on an error, "CANCEL" on back.
 */
public class BiometricDemoActivity extends Activity {

    private final CancellationSignal cancellationSignal = new CancellationSignal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        // There is no crypto object, the flags are 0 and the handler is null. A finger that isn't
        // recognised reaches no method here, so the prompt stays open.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finishWith("OK");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                finishWith(String.valueOf(errorCode));
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        finishWith("CANCEL");
        // Cancelling can bring an error callback, but finish() has already run, so the isFinishing
        // check keeps "CANCEL" as the result.
        cancellationSignal.cancel();
    }

    private void finishWith(String code) {
        // Stops a second outcome from overwriting the first.
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result_code", code));
        finish();
    }
}
