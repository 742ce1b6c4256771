/*
 * On every widget update, passes the badge count that setBadgeNumber saved as "curBadge", or "0"
 * before one is saved. The same count goes to all widgets, since appWidgetIds isn't read.
 */
package com.belrazo.cloudgroupware.Activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.bridge.AppUtil;
import app.bridge.DeviceUtils;

/**
 * Home screen widget that shows the count of unread push messages.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DeviceUtils.updateWidget(context, AppUtil.getStringPref(context, "curBadge", "0"));
    }
}
