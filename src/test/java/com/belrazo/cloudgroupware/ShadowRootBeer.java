/*
 * Makes RootBeer.isRooted return the static rooted flag, which stays false until a test sets it,
 * as rootedDeviceGetsTheExitDialogOnly does.
 */
package com.belrazo.cloudgroupware;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host reads as rooted; this gives the app the device that a test asks for. */
@Implements(RootBeer.class)
public class ShadowRootBeer {

    public static boolean rooted;

    @Implementation
    protected boolean isRooted() {
        return rooted;
    }
}
