/*
 * Gives operations access to the AuthClientService that carries their requests.
 */
package auth.api;

import d1.Api;

public interface AuthClientProvider extends Api.Callbacks {

    AuthClientService getClient();
}
