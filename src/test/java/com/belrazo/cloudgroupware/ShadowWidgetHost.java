/*
 * Handles AppWidgetManager.updateAppWidget by provider under Robolectric: it looks up every widget
 * id placed for that provider and passes the views to the update by ids, so each placed widget
 * shows them.
 */
package com.belrazo.cloudgroupware;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric's widget host lacks updates by provider; this hands them to each placed widget. */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
