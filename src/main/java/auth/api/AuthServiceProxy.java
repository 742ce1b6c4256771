/*
 * Client-side stub of the remote auth service. Every method fills a parcel from the base class
 * with its strings and request objects in a fixed order, always appends the callback binder last,
 * and hands the parcel to sendRequest with that method's transaction code. Argument order and
 * codes together form the contract with the receiving side, so changing either here alone breaks
 * the call. The Reauthenticate call classes pick between pairs of these methods according to their
 * legacy flag.
 */
package auth.api;

import android.os.IBinder;
import android.os.Parcel;

import authcore.EmailLinkCredential;
import authcore.PhoneCredential;

import authremote.BaseProxy;
import authremote.CredentialRequest;
import authremote.CredentialRequestWrapper;
import authremote.EmailLinkRequest;
import authremote.EmailPasswordRequest;
import authremote.FederatedRequest;
import authremote.ParcelWriter;
import authremote.PhoneCredentialRequest;
import authremote.PhoneLinkRequest;
import authremote.TokenRequest;
import authremote.VerifyPhoneRequest;

// Binder proxy: each call writes its arguments and sends them under a fixed transaction code.
public final class AuthServiceProxy extends BaseProxy implements AuthClientService {
  AuthServiceProxy(IBinder iBinder) {
    // The descriptor is handed to the base class unchanged and names the remote interface the
    // transactions target.
    super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }

  @Override
  public final void signInWithPhoneRequest(PhoneCredentialRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Non-legacy path of ReauthenticateWithPhoneCall, which sends the whole PhoneCredentialRequest
    // under code 123.
    sendRequest(123, parcel);
  }

  @Override
  public final void linkEmailCredentialRequest(
      EmailLinkCredential credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Legacy path of ReauthenticateWithEmailLinkCall, which sends the bare credential rather than
    // the EmailLinkRequest wrapper.
    sendRequest(29, parcel);
  }

  @Override
  public final void linkPhoneCredentialRequest(
      PhoneLinkRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(124, parcel);
  }

  @Override
  public final void reauthenticateRequest(EmailPasswordRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Non-legacy path of ReauthenticateWithEmailPasswordCall, which sends the full request
    // including the tenant id.
    sendRequest(108, parcel);
  }

  @Override
  public final void verifyPhoneRequest(
      VerifyPhoneRequest verifyPhoneRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, verifyPhoneRequest);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(111, parcel);
  }

  @Override
  public final void linkPhoneRequest(
      String mobileNumber,
      PhoneCredential verificationInfo,
      FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    // The string goes in before the credential, and the receiving side reads the fields in the
    // same order, so swapping these writes corrupts the request.
    parcel.writeString(mobileNumber);
    ParcelWriter.writeParcelable(parcel, verificationInfo);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(24, parcel);
  }

  @Override
  public final void signInWithEmailRequest(
      String accountNumber,
      String accountName,
      FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    // Two plain strings and then the callback; the legacy path of
    // ReauthenticateWithEmailPasswordCall passes the email first and the password second.
    parcel.writeString(accountNumber);
    parcel.writeString(accountName);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(8, parcel);
  }

  @Override
  public final void linkCredentialRequest(CredentialRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Legacy path of ReauthenticateWithCredentialCall, which sends the CredentialRequest taken out
    // of its wrapper.
    sendRequest(3, parcel);
  }

  @Override
  public final void updateProfileRequest(
      CredentialRequestWrapper credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Non-legacy path of ReauthenticateWithCredentialCall, which sends the
    // CredentialRequestWrapper itself.
    sendRequest(103, parcel);
  }

  @Override
  public final void getAccessTokenRequest(
      TokenRequest forceRefresh, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, forceRefresh);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(101, parcel);
  }

  @Override
  public final void sendEmailRequest(
      EmailLinkRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Non-legacy path of ReauthenticateWithEmailLinkCall, which sends the EmailLinkRequest
    // wrapper.
    sendRequest(129, parcel);
  }

  @Override
  public final void signUpRequest(
      String username,
      String password,
      String organizationNumber,
      FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    parcel.writeString(username);
    parcel.writeString(password);
    // Three strings are written in parameter order, and only then the callback binder.
    parcel.writeString(organizationNumber);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(11, parcel);
  }

  @Override
  public final void signInPhoneRequest(
      PhoneCredential credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Legacy path of ReauthenticateWithPhoneCall, which sends the bare credential under code 23
    // instead of the request under 123.
    sendRequest(23, parcel);
  }

  @Override
  public final void linkFederatedRequest(
      FederatedRequest federatedSignInRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    ParcelWriter.writeParcelable(parcel, federatedSignInRequest);
    ParcelWriter.writeBinder(parcel, listener);
    sendRequest(112, parcel);
  }

  @Override
  public final void signInWithCredentialRequest(
      String name, CredentialRequest credentialRequest, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    parcel.writeString(name);
    ParcelWriter.writeParcelable(parcel, credentialRequest);
    ParcelWriter.writeBinder(parcel, listener);
    // Name first, then the credential request, then the callback.
    sendRequest(12, parcel);
  }

  @Override
  public final void refreshTokenRequest(String token, FirebaseAuthCallbacks listener) {
    Parcel parcel = obtainParcel();
    parcel.writeString(token);
    ParcelWriter.writeBinder(parcel, listener);
    // Only a single string precedes the callback in this transaction.
    sendRequest(1, parcel);
  }
}
