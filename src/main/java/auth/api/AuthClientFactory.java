/*
 * Factory held by the auth Api descriptor that turns the supplied context, looper, settings,
 * options and connection callbacks into an AuthClient.
 */
package auth.api;

import android.content.Context;
import android.os.Looper;

import api.Api;

import connection.ConnectionCallbacks;
import connection.OnConnectionFailedListener;

import internal.ClientSettings;

final class AuthClientFactory extends Api.AbstractClientBuilder<AuthClientProvider, ApiOptions> {

    @Override
    public final AuthClientProvider buildClient(
        Context context,
        Looper looper,
        ClientSettings commonSettings,
        ApiOptions apiKey,
        ConnectionCallbacks callbacks,
        OnConnectionFailedListener failedListener) {
      // The options, named apiKey here, pass straight through to the client.
      return new AuthClient(context, looper, commonSettings, apiKey, callbacks, failedListener);
    }
  }
