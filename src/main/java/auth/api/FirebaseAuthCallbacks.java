/*
 * Callback interface through which the auth service reports back. It covers user updates, tokens,
 * failures, phone-verification progress, provider data and multi-factor results.
 * FirebaseAuthCallbackStub dispatches each transaction code to one method.
 */
package auth.api;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import g2.PhoneAuthCredential;

import v1.MultiFactorResult;
import v1.ProviderData;
import v1.ProviderUserInfo;
import v1.TokenRefreshData;
import v1.UserMetadata;
import v1.UserRecord;

public interface FirebaseAuthCallbacks extends IInterface {

    void onUserUpdate(UserRecord userRecord);

    void onUserAndMetadata(UserRecord userRecord, UserMetadata metadata);

    void onTokenRefresh(TokenRefreshData tokens);

    void onUserInfo(ProviderUserInfo info);

    void onFailure(Status status);

    void onVerificationStarted();

    void onSuccess();

    void onCodeSent(String sessionInfo);

    void onVerificationFailed(String message);

    void onPhoneCredential(PhoneAuthCredential credential);

    void onTokenReceived(String token);

    /**
     * Pairs a failure status with the phone credential involved; both arrive in the same
     * transaction.
     */
    void onPhoneFailure(Status status, PhoneAuthCredential credential);

    void onCancelled();

    void onProviderData(ProviderData data);

    void onMultiFactorResult(MultiFactorResult result);
}
