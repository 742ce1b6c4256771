/*
 * Hands every received push broadcast to GCMIntentService as an explicit service start. It stores
 * the context in that service's static field for building notifications, then reports RESULT_OK,
 * with no data or extras, to the broadcast sender.
 */
package com.belrazo.cloudgroupware.Service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Push message receiver.
 *
 * <pre>
 * Receives message broadcasts and delegates processing to
 * {@link GCMIntentService} for notification display.
 *
 * 1. <b>Delegate</b>: Forward the intent to {@link GCMIntentService} for async processing.
 * 2. <b>Context</b>: Set the context in {@link GCMIntentService} for notification building.
 * 3. <b>Ack</b>: Set a successful result code after dispatch.
 * </pre>
 *
 * @see GCMIntentService
 */
public class GCMBroadCastReceiver extends BroadcastReceiver {

    /**
     * The same intent, with its action and extras, is reused to start the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // 1. Delegate: Forward the intent to GCMIntentService for async processing
        GCMIntentService.runIntentInService(context, intent);

        // 2. Set the context in GCMIntentService for notification building
        GCMIntentService.setContext(context);

        // 3. Ack: Set a successful result code after dispatch
        setResult(Activity.RESULT_OK, null, null);
    }
}
