/*
 * Creates the sign-in client for the framework by casting the untyped options argument to
 * SignInOptions and passing the other arguments on to SignInClientImpl.
 */
package app.signin.api;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ClientApi;
import common.ClientSettings;
import signinclient.SignInClientImpl;

final class SignInClientBuilder extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks listener, ApiClient.ConnectionFailedListener pListener) {
        // A null argument passes this cast and is handled on the next line; options of any other
        // type throw ClassCastException.
        SignInOptions options = (SignInOptions) obj;
        // Without options, the shared DEFAULT_OPTIONS is used, so the client always receives a
        // non-null SignInOptions.
        SignInOptions defaultOptions = options != null ? options : SignInOptions.DEFAULT_OPTIONS; 
        return new SignInClientImpl(context, looper, true, clientSettings, defaultOptions, listener, pListener);
    }
}
