/*
 * Gives a failed operation one more attempt. When the finished task failed with an ApiException,
 * it submits the operation's withRetry variant through executeDirect and returns that new task;
 * otherwise it returns the finished task unchanged.
 */
package auth.api;

import c2.Continuation;
import c2.Task;

import d1.ApiException;

final class TokenRefreshContinuation implements Continuation {

    private final AuthOperation operation;
    private final AuthApiClient client;

    TokenRefreshContinuation(AuthApiClient client, AuthOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public final Object then(Task task) {
        return task.getException() instanceof ApiException ? client.executeDirect(operation.withRetry()) : task;
    }
}
