/*
 * Defines what a sign-in client adds to a framework client: connect, disconnect, callback
 * registration, and saving an account, optionally as the default.
 */
package app.signin.api;

import api.ClientApi;
import common.AccountAccessor;
import signinclient.SignInCallbacks;

public interface SignInClient extends ClientApi.Client {
    void disconnect();

    void connect();

    void setCallbacks(SignInCallbacks callbacks);

    void saveDefaultAccount(AccountAccessor account,
                            boolean defaultAccount);
}
