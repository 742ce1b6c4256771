/*
 * Declares the single static Api descriptor for auth, binding its name to the client factory and
 * client key, and offers a factory for AuthApiClient instances.
 */
package auth.api;

import android.content.Context;

import api.Api;

public final class AuthApi {
  private static final Api.ClientKey<AuthClientProvider> clientKey =
      new Api.ClientKey<>();
  private static final Api.AbstractClientBuilder<AuthClientProvider, ApiOptions> clientFactory =
      new AuthClientFactory();

  public static final Api<ApiOptions> API =
      new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", clientFactory, clientKey);

  public static AuthApiClient createClient(Context context, ApiOptions options) {
    return new AuthApiClient(context, options);
  }
}
