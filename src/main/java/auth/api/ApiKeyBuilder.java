/*
 * Validates an API key as non-empty and wraps it in a new ApiOptions.
 */
package auth.api;

import internal.Preconditions;

public final class ApiKeyBuilder {
  private String apiKey;

  public ApiKeyBuilder(String apiKey) {
    this.apiKey = Preconditions.checkNotEmpty(apiKey);
  }

  public final ApiOptions build() {
    return new ApiOptions(apiKey);
  }
}
