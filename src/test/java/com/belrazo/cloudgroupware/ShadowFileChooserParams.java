/*
 * Supplies WebChromeClient.FileChooserParams.parseResult under Robolectric: an OK result gives a
 * one-element array holding the picked Uri, while any other result code, a null intent or an
 * intent without data gives null.
 */
package com.belrazo.cloudgroupware;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no WebView provider; this answers the chooser's result as the WebView does. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
