/*
 * Supplies a client builder whose buildClient throws NoSuchMethodError on every call. The internal
 * sign-in API is configured with it, so that API can never produce a client.
 */
package app.signin.api;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ClientApi;
import common.ClientSettings;

final class UnavailableClientBuilder extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj,
                                ApiClient.ConnectionCallbacks listener, ApiClient.ConnectionFailedListener pListener) {
        throw new NoSuchMethodError();
    }
}
