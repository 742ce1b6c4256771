/*
 * Receives a typed result together with the Status reported alongside it.
 */
package auth.api;

import com.google.android.gms.common.api.Status;

interface ResultCallback<ResultT> {
    void onResult(ResultT result, Status status);
  }
