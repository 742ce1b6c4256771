/*
 * Contract for an auth operation: its name, its task builder, and retry and fallback variants.
 */
package auth.api;

import d1.Api;

public interface AuthOperation <A extends Api.Client, ResultT> {

    String getOperationName();

    com.google.android.gms.common.api.internal.f_2<A, ResultT> buildTask();

    AuthOperation<A, ResultT> withRetry();

    AuthOperation<A, ResultT> withFallback();
}
