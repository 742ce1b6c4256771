/*
 * Delivers one outcome to a ResultSink, with extra values passed through args.
 */
package auth.api;

import g2.ResultSink;

interface ResultDispatcher {

    void dispatch(ResultSink sink, Object... args);
}
