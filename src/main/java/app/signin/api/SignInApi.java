/*
 * Registers the sign-in API with the client framework. The public ClientApi named SignIn.API pairs
 * a builder that makes SignInClientImpl instances from SignInOptions with its own key. A separate
 * internal ClientApi pairs a builder that cannot create clients with a second key. Profile and
 * email scopes are also defined here.
 */
package app.signin.api;

import api.ClientApi;
import signinclient.SignInClientImpl;

import com.google.android.gms.common.api.Scope;

final public class SignInApi {
    /**
     * Each key is a new instance, one for each ClientApi below, so the public and internal APIs
     * never share a key even though both are typed to the same client class.
     */
    private static final ClientApi.ClientKey<SignInClientImpl> CLIENT_KEY = new ClientApi.ClientKey<SignInClientImpl>();
    private static final ClientApi.ClientKey<SignInClientImpl> INTERNAL_CLIENT_KEY = new ClientApi.ClientKey<SignInClientImpl>();

    public static final ClientApi.ClientBuilder<SignInClientImpl, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();

    /**
     * Builder of the internal API; it cannot create clients.
     */
    private static final ClientApi.ClientBuilder<SignInClientImpl, Object> INTERNAL_CLIENT_BUILDER = new UnavailableClientBuilder();

    private static final Scope PROFILE_SCOPE = new Scope("profile");
    private static final Scope EMAIL_SCOPE = new Scope("email");

    public static final ClientApi<SignInOptions> API = new ClientApi<SignInOptions>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    private static final ClientApi<Object> INTERNAL_API = new ClientApi<Object>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
