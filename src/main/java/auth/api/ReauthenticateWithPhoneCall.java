/*
 * Reauthenticates the current user with a phone credential as a task call. The constructor rejects
 * a null credential and pairs the tenant id with the credential returned by setReturnToken(false).
 * createTask sends only that credential on the legacy path and the full request otherwise.
 * processResult builds a user from the returned account data and fails with status 17024 when its
 * uid differs from the current user's, ignoring case; otherwise it first notifies the update
 * listener with the token data and then sets the result.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

import authcore.PhoneCredential;

import authinternal.AuthUser;
import authinternal.UserAuthResult;
import authinternal.UserUpdateListener;

import authremote.AuthFeatures;
import authremote.PhoneCredentialRequest;

import common.Feature;

import internal.Preconditions;

final class ReauthenticateWithPhoneCall extends BaseAuthCall<Object, UserUpdateListener> {

  private final PhoneCredentialRequest credentialRequest;

  public ReauthenticateWithPhoneCall(PhoneCredential phoneCredential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(phoneCredential, "credential cannot be null");
    PhoneCredential updatedCredential = phoneCredential.setReturnToken(false);
    this.credentialRequest = new PhoneCredentialRequest(updatedCredential, tenantId);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithPhoneCredentialWithData";
  }

  @Override
  public final com.google.android.gms.common.api.internal.TaskApiCall<AuthClientProvider, Object>
      createTask() {
    return com.google.android.gms.common.api.internal.TaskApiCall.<AuthClientProvider, Object>builder()
        .setAutoResolveMissingFeatures(false)
        // Legacy calls and calls that skip the feature check require no feature.
        .setFeatures(legacyCall || skipFeatures ? null : new Feature[] {AuthFeatures.WITH_DATA})
        .b(
            (client, taskSource) -> {
              // Assigned before the service call so the reply arriving through the callbacks can
              // complete this task source.
              this.taskCallback = new TaskCompletionCallback<>(this, taskSource);
              AuthClientService service = client.getService();
              if (this.legacyCall) {
                service.signInPhoneRequest(credentialRequest.getCredential(), this.callbacks);
              } else {
                service.signInWithPhoneRequest(credentialRequest, this.callbacks);
              }
            })
        .build();
  }

  @Override
  public final void processResult() {
    AuthUser user =
        AuthApiClient.createUserSession(app, accountData);
    // A result that belongs to another user is rejected.
    if (!currentUser.getUid().equalsIgnoreCase(user.getUid())) {
      setFailure(new Status(17024));
      return;
    }
    updateListener.onUserUpdated(tokenData, user);
    setResult(new UserAuthResult(user));
  }
}
