/*
 * Draws a small search-bar widget whose single tap target opens search, and styles it from
 * WidgetSettings. updateWidget rebuilds one instance. It wires the bar to a broadcast back to this
 * provider with the action that onReceive checks, then applies backgrounds, colours and
 * visibility. onUpdate runs it for every id. onAppWidgetOptionsChanged runs it for the changed id
 * and then, when refresh is enabled, broadcasts an update for all instances.
 */
package shubh.google.ios.widget.remotviews;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import shubh.google.ios.widget.R;
import shubh.google.ios.widget.WidgetSettings;

public class GoogleSearchLight extends AppWidgetProvider {


    /**
     * Broadcasts the standard update action with every id of this provider so the base class calls
     * onUpdate for all instances.
     */
    private static void sendUpdateBroadcast(Context context) {

        Intent updateIntent = new Intent(context, GoogleSearchLight.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = getWidgetIds(context);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    private static int[] getWidgetIds(final Context context) {
        ComponentName componentName = new ComponentName(context, GoogleSearchLight.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_search_light);

        // Request code 0 with no flags returns any PendingIntent already made for an equal intent,
        // so each update hands out the same one; the action must match the literal in onReceive.
        Intent intent = new Intent(context, GoogleSearchLight.class);
        intent.setAction("com.google.android4");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.seaarchBarS, pendingIntent);


        // Background values are drawable resource ids, applied by calling setBackgroundResource by
        // reflection when the host applies the views.
        int searchBarBackground = WidgetSettings.getSmallSearchBarBackground(context);
        remoteViews.setInt(R.id.seaarchBarS, "setBackgroundResource", searchBarBackground);

        int smallBackground = WidgetSettings.getSmallSearchBackground(context);
        int smallIconColor = Color.parseColor(WidgetSettings.getSmallImageColor(context));

        remoteViews.setInt(R.id.bg_small_search, "setBackgroundResource", smallBackground);
        remoteViews.setInt(R.id.img, "setColorFilter", smallIconColor);

        if (WidgetSettings.isSmallSearchTextHidden(context)) {
            remoteViews.setViewVisibility(R.id.search_text, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.search_text, View.VISIBLE);
        }

        // text and icon colors of the search bar

        final int textColor = Color.parseColor(WidgetSettings.getSmallTextColor(context));
        // Color.parseColor throws IllegalArgumentException on an unparsable stored colour, which
        // stops this update.
        final int iconColor = Color.parseColor(WidgetSettings.getSmallIconTint(context));
        // With the small icon enabled, the stored text and icon colours apply and img is shown.
        // Otherwise img is hidden but keeps its space. Colours then follow the theme: a light
        // theme keeps the stored colours, a dark one uses opaque grey text and a fully transparent
        // filter on the G icon.
        if (WidgetSettings.isSmallIconEnabled(context)) {

            remoteViews.setTextColor(R.id.g_s_tv1, textColor);
            remoteViews.setTextColor(R.id.g_s_tv2, textColor);

            remoteViews.setInt(R.id.icon_small_g, "setColorFilter", iconColor);
            remoteViews.setViewVisibility(R.id.img, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.img, View.INVISIBLE);

            final int grey = Color.parseColor("#FF888888");
            final int transparent = Color.parseColor("#00000000");

            if (WidgetSettings.isSmallLightTheme(context)) {
                remoteViews.setTextColor(R.id.g_s_tv1, textColor);
                remoteViews.setTextColor(R.id.g_s_tv2, textColor);

                remoteViews.setInt(R.id.icon_small_g, "setColorFilter", iconColor);

            } else {

                remoteViews.setTextColor(R.id.g_s_tv1, grey);
                remoteViews.setTextColor(R.id.g_s_tv2, grey);
                remoteViews.setInt(R.id.icon_small_g, "setColorFilter", transparent);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The changed instance is redrawn at once, before any broadcast redraws every instance.
        updateWidget(context, appWidgetManager, appWidgetId);

        if (WidgetSettings.isRefreshEnabled()) {
            sendUpdateBroadcast(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles only the standard widget actions, so the custom search action falls
        // through to the check below.
        super.onReceive(context, intent);

        if ("com.google.android4".equals(intent.getAction())) {
            WidgetSettings.openSearch(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn independently, and an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
