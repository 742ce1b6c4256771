/*
 * Reauthenticates the current user with a generic credential as a task call. The constructor
 * rejects a null credential and builds a request with token return turned off, wrapped for the
 * newer service method. createTask sends either the unwrapped request or the wrapper, depending on
 * the inherited legacy flag. processResult builds a user from the returned account data and fails
 * with status 17024 when that user's uid differs from the current user's, ignoring case; otherwise
 * it first notifies the update listener with the token data and then sets the result.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

import authcore.Credential;

import authinternal.AuthUser;
import authinternal.CredentialRequests;
import authinternal.UserAuthResult;
import authinternal.UserUpdateListener;

import authremote.AuthFeatures;
import authremote.CredentialRequest;
import authremote.CredentialRequestWrapper;

import common.Feature;

import internal.Preconditions;

final class ReauthenticateWithCredentialCall extends BaseAuthCall<Object, UserUpdateListener> {

  private final CredentialRequestWrapper credentialRequest;

  public ReauthenticateWithCredentialCall(Credential credential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    CredentialRequest request = CredentialRequests.fromCredential(credential, tenantId).setReturnToken(false);
    this.credentialRequest = new CredentialRequestWrapper(request);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithCredentialWithData";
  }

  @Override
  public final com.google.android.gms.common.api.internal.TaskApiCall<AuthClientProvider, Object> createTask() {
    return com.google.android.gms.common.api.internal.TaskApiCall.<AuthClientProvider, Object>builder()
        .setAutoResolveMissingFeatures(false)
        // Legacy calls and calls that skip the feature check require no feature.
        .setFeatures(legacyCall || skipFeatures ? null : new Feature[] {AuthFeatures.WITH_DATA})
        .b(
            (client, taskSource) -> {
              // Stored before the service call so the reply delivered through the callbacks can
              // complete this task source.
              this.taskCallback = new TaskCompletionCallback<>(this, taskSource);
              AuthClientService service = client.getService();
              if (this.legacyCall) {
                service.linkCredentialRequest(credentialRequest.getRequest(), this.callbacks);
              } else {
                service.updateProfileRequest(credentialRequest, this.callbacks);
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
