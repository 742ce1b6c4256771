/*
 * Completes a sink with an exception built from a fixed Status; any args are ignored.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

import g2.ResultSink;

final class StatusDispatcher implements ResultDispatcher {

    private final Status status;

    StatusDispatcher(AuthResultSource source, Status status) {
        this.status = status;
    }

    @Override
    public final void dispatch(ResultSink sink, Object... args) {
        // Each dispatch builds a new exception from the same status.
        sink.complete(ExceptionFactory.fromStatus(status));
    }
}
