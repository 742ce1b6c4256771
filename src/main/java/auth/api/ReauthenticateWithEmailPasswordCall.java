/*
 * Reauthenticates the current user with an email and a password as a task call. The constructor
 * requires both to be non-empty, leaves the tenant id unchecked, and packs all three into one
 * request. On the legacy path createTask sends only the email and the password as plain strings;
 * otherwise it sends the full request. processResult builds a user from the returned account data
 * and fails with status 17024 when its uid differs from the current user's, ignoring case;
 * otherwise it first notifies the update listener with the token data and then sets the result.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

import authinternal.AuthUser;
import authinternal.UserAuthResult;
import authinternal.UserUpdateListener;

import authremote.AuthFeatures;
import authremote.EmailPasswordRequest;

import common.Feature;

import internal.Preconditions;

final class ReauthenticateWithEmailPasswordCall extends BaseAuthCall<Object, UserUpdateListener> {

  private final EmailPasswordRequest credentialRequest;

  public ReauthenticateWithEmailPasswordCall(
      String email,
      String password,
      String tenantId) {
    super(2);
    Preconditions.checkNotEmpty(email, "email cannot be null or empty");
    Preconditions.checkNotEmpty(password, "password cannot be null or empty");
    credentialRequest = new EmailPasswordRequest(email, password, tenantId);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithEmailPasswordWithData";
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
              // Set before the service call so the reply arriving through the callbacks can
              // complete this task source.
              this.taskCallback =
                  new TaskCompletionCallback<>(this, taskSource);
              AuthClientService service = client.getService();
              if (this.legacyCall) {
                service.signInWithEmailRequest(
                    credentialRequest.getEmail(), credentialRequest.getPassword(), this.callbacks);
              } else {
                service.reauthenticateRequest(credentialRequest, this.callbacks);
              }
            })
        .build();
  }

  @Override
  public final void processResult() {
    AuthUser firebaseUser =
        AuthApiClient.createUserSession(app, accountData);
    // A result that belongs to another user is rejected.
    if (!currentUser.getUid().equalsIgnoreCase(firebaseUser.getUid())) {
      setFailure(new Status(17024));
      return;
    }
    updateListener.onUserUpdated(tokenData, firebaseUser);
    setResult(new UserAuthResult(firebaseUser));
  }
}
