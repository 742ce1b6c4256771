/*
 * Immutable holder of a non-empty API key that serves as the auth API's options. Copies are always
 * rebuilt through ApiKeyBuilder, and equality and hashing combine the key with the inherited
 * enabled flag.
 */
package auth.api;

import api.Api;

import internal.Objects;
import internal.Preconditions;

public final class ApiOptions extends BaseApiOptions implements Api.ApiOptions.HasOptions {
  private final String apiKey;

  ApiOptions(String apiKey) {
    this.apiKey = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
  }

  @Override
  public final BaseApiOptions copy() {
    // The cast cannot fail because clone always returns a freshly built ApiOptions.
    return (ApiOptions) this.clone();
  }

  public final String getApiKey() {
    return apiKey;
  }

  @Override
  public final Object clone() {
    return new ApiKeyBuilder(this.apiKey).build();
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ApiOptions)) {
      return false;
    }
    ApiOptions providerApiOptions = (ApiOptions) obj;
    return Objects.equal(this.apiKey, providerApiOptions.apiKey)
        && this.enabled == providerApiOptions.enabled;
  }

  @Override
  public final int hashCode() {
    // 1 ^ 1 is 0 and 1 ^ 0 is 1, so an enabled instance adds 0 and a disabled one adds 1 to the
    // key's hash.
    return Objects.hashCode(this.apiKey) + (1 ^ (this.enabled ? 1 : 0));
  }
}
