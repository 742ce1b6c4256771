/*
 * Reauthenticates the current user with an email-link credential as a task call. The constructor
 * rejects a null credential and wraps it in an EmailLinkRequest. createTask sends the unwrapped
 * credential on the legacy path and the whole request otherwise. processResult builds a user from
 * the returned account data and rejects it with status 17024 when its uid differs from the current
 * user's, ignoring case; otherwise it first informs the update listener with the token data and
 * then sets the result.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

import authcore.EmailLinkCredential;

import authinternal.AuthUser;
import authinternal.UserAuthResult;
import authinternal.UserUpdateListener;

import authremote.AuthFeatures;
import authremote.EmailLinkRequest;

import common.Feature;

import internal.Preconditions;

final class ReauthenticateWithEmailLinkCall extends BaseAuthCall<Object, UserUpdateListener> {

  private final EmailLinkRequest credentialRequest;

  public ReauthenticateWithEmailLinkCall(EmailLinkCredential emailLinkCredential) {
    super(2);
    Preconditions.checkNotNull(emailLinkCredential, "credential cannot be null or empty");
    credentialRequest = new EmailLinkRequest(emailLinkCredential);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithEmailLinkWithData";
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
              // Assigned before the service call so the reply arriving through the callbacks has a
              // task source to complete.
              this.taskCallback = new TaskCompletionCallback<>(this, taskSource);
              AuthClientService service = client.getService();
              if (this.legacyCall) {
                service.linkEmailCredentialRequest(credentialRequest.getCredential(), this.callbacks);
              } else {
                service.sendEmailRequest(credentialRequest, this.callbacks);
              }
            })
        .build();
  }

  @Override
  public final void processResult() {
    AuthUser user =
        AuthApiClient
            .createUserSession(app, accountData);
    // A result that belongs to another user is rejected.
    if (!currentUser.getUid().equalsIgnoreCase(user.getUid())) {
      setFailure(new Status(17024));
      return;
    }
    updateListener.onUserUpdated(tokenData, user);
    setResult(new UserAuthResult(user));
  }
}
