/*
 * Declares the binder interface that requests go out over. Every method takes a request or
 * credential plus the FirebaseAuthCallbacks that later receives the outcome. In the shown
 * operations, the reauthenticating branch calls deprecated methods that take raw arguments or
 * payloads. The other branch calls the variants that take a request object. signUpRequest,
 * signInWithEmailRequest and linkCredentialRequest are not called by any operation shown here.
 */
package auth.api;

import android.os.IInterface;

import g2.EmailAuthCredential;
import g2.PhoneAuthCredential;

import v1.CredentialWrapper;
import v1.LinkFederatedRequest;
import v1.LinkPhoneRequest;
import v1.PhoneSignInRequest;
import v1.RefreshTokenRequest;
import v1.ReauthenticateRequest;
import v1.SendEmailRequest;
import v1.UpdateProfileRequest;
import v1.VerifyPhoneRequest;

public interface AuthClientService extends IInterface {

    void sendEmailRequest(SendEmailRequest request, FirebaseAuthCallbacks callbacks);

    void verifyPhoneRequest(VerifyPhoneRequest request, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void signUpRequest(String email, String password, String displayName, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void signInWithPhoneRequest(PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void signInWithEmailRequest(String email, String password, FirebaseAuthCallbacks callbacks);

    void signInPhoneRequest(PhoneSignInRequest request, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void signInWithCredentialRequest(String userId, CredentialWrapper credential, FirebaseAuthCallbacks callbacks);

    void reauthenticateRequest(ReauthenticateRequest request, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void linkPhoneRequest(String affectedAccountId, PhoneAuthCredential crendential, FirebaseAuthCallbacks callbacks);

    void linkPhoneCredentialRequest(LinkPhoneRequest request, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void linkCredentialRequest(CredentialWrapper credential, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void linkEmailCredentialRequest(EmailAuthCredential emailCredential, FirebaseAuthCallbacks callbacks);

    void linkFederatedRequest(LinkFederatedRequest request, FirebaseAuthCallbacks callbacks);

    @Deprecated
    void refreshTokenRequest(String refreshToken, FirebaseAuthCallbacks callbacks);

    /**
     * GetAccessTokenOperation sends the whole RefreshTokenRequest here, whereas
     * refreshTokenRequest receives only its payload.
     */
    void getAccessTokenRequest(RefreshTokenRequest request, FirebaseAuthCallbacks callbacks);

    void updateProfileRequest(UpdateProfileRequest request, FirebaseAuthCallbacks callbacks);
}
