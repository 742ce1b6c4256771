/*
 * Result dispatcher that ignores any arguments it is given and tells the verification callbacks a
 * code was sent, passing the stored name and a fresh resend token.
 */
package auth.api;

import authcore.ResendToken;
import authcore.VerificationCallbacks;

final class ProviderCallback implements ResultDispatcher {

  private final String callbackName;

  ProviderCallback(PhoneVerificationRelay authApiClient, String callbackName) {
    this.callbackName = callbackName;
  }

  @Override
  public final void dispatch(VerificationCallbacks target, Object... args) {
    target.onCodeSent(callbackName, ResendToken.create());
  }
}
