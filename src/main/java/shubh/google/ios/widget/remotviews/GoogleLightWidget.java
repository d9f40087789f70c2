/*
 * Draws a search-bar widget with four tappable targets (search bar, lens, mic and incognito) and
 * routes each tap to a WidgetSettings action. updateWidget rebuilds one instance from scratch. It
 * wires every target to a broadcast back to this provider with its own action string, reads
 * backgrounds, colours and visibility flags from WidgetSettings, and pushes the result to the
 * widget manager. onUpdate runs it for each id and onAppWidgetOptionsChanged for the changed id.
 * onReceive matches the action strings to open search, lens, voice or incognito.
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

public class GoogleLightWidget extends AppWidgetProvider {

    /**
     * Request code 0 and no flags mean PendingIntents differ only by action: the same action
     * string returns the same PendingIntent, different ones stay separate.
     */
    private static PendingIntent createActionIntent(Context context, String action) {

        Intent intent = new Intent(context, GoogleLightWidget.class);
        intent.setAction(action);

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Broadcasts the standard update action with every id of this provider;
     * AppWidgetProvider.onReceive turns that into onUpdate, redrawing all instances.
     */
    private static void sendUpdateBroadcast(Context context) {
        Intent updateIntent = new Intent(context, GoogleLightWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = getWidgetIds(context);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    private static int[] getWidgetIds(final Context context) {
        ComponentName componentName = new ComponentName(context, GoogleLightWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    /**
     * Each call builds a fresh RemoteViews for one instance, so every property the widget should
     * show must be set again here.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);


        // Each action literal here must match the one checked in onReceive, or the tap reaches the
        // provider and does nothing.
        PendingIntent searchIntent = createActionIntent(context, "com.google.android");
        remoteViews.setOnClickPendingIntent(R.id.seaarchBar, searchIntent);

        PendingIntent lensIntent = createActionIntent(context, "com.google.android1");
        remoteViews.setOnClickPendingIntent(R.id.lens, lensIntent);


        PendingIntent micIntent = createActionIntent(context, "com.google.android2");
        remoteViews.setOnClickPendingIntent(R.id.mic, micIntent);


        PendingIntent incognitoIntent = createActionIntent(context, "com.google.3");
        remoteViews.setOnClickPendingIntent(R.id.incognito, incognitoIntent);

        // change search bar background
        int searchBackground = WidgetSettings.getSearchBarBackground(context);
        remoteViews.setInt(R.id.seaarchBar, "setBackgroundResource", searchBackground);

        // change background of other 3 icons

        int iconBackground = WidgetSettings.getLensBackground(context);

        // One background resource is shared by lens, mic and incognito, so the three always match.
        remoteViews.setInt(R.id.lens, "setBackgroundResource", iconBackground);
        remoteViews.setInt(R.id.mic, "setBackgroundResource", iconBackground);
        remoteViews.setInt(R.id.incognito, "setBackgroundResource", iconBackground);

        // change icon color in search bar
        int mainIconColor = Color.parseColor(WidgetSettings.getIconColor(context));
        remoteViews.setInt(R.id.img, "setColorFilter", mainIconColor);

        // hiding show search bar text
        if (WidgetSettings.isWidgetTextHidden(context)) {
            remoteViews.setViewVisibility(R.id.widget_text, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_text, View.VISIBLE);
        }

        // switching between assistant icon and mic icon
        if (WidgetSettings.isAssistIconShown(context)) {
            // Exactly one of the assistant and mic icons is shown; GONE removes the other from the
            // layout so the shown one takes its place.
            remoteViews.setViewVisibility(R.id.assist_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mic_icon, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.assist_icon, View.GONE);
            remoteViews.setViewVisibility(R.id.mic_icon, View.VISIBLE);
        }

        // Now change 4 icon opacity color

        final int textColor;
        final int iconColor;
        textColor = Color.parseColor(WidgetSettings.getPrimaryTextColor(context));
        iconColor = Color.parseColor(WidgetSettings.getIconColorLight(context));


        // With the background enabled, or without it on a light theme, the stored text and icon
        // colours apply. Without it on a dark theme, texts and the incognito icon turn opaque
        // grey. The other icons get a fully transparent filter; with ImageView's default SRC_ATOP
        // mode, that leaves those drawables in their own colours.
        if (WidgetSettings.isBackgroundEnabled(context)) {
            remoteViews.setTextColor(R.id.g_text, textColor);
            remoteViews.setTextColor(R.id.lens_text, textColor);
            remoteViews.setTextColor(R.id.mic_text, textColor);
            remoteViews.setTextColor(R.id.incog_text, textColor);

            remoteViews.setInt(R.id.incog_icon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.g_icon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.mic_icon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.lens_icon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.assist_icon, "setColorFilter", iconColor);
        } else {
            final int grey = Color.parseColor("#FF888888");
            final int transparent = Color.parseColor("#00000000");
            if (WidgetSettings.isLightTheme(context)) {
                remoteViews.setTextColor(R.id.g_text, textColor);
                remoteViews.setTextColor(R.id.lens_text, textColor);
                remoteViews.setTextColor(R.id.mic_text, textColor);
                remoteViews.setTextColor(R.id.incog_text, textColor);

                remoteViews.setInt(R.id.incog_icon, "setColorFilter", iconColor);
                remoteViews.setInt(R.id.g_icon, "setColorFilter", iconColor);
                remoteViews.setInt(R.id.mic_icon, "setColorFilter", iconColor);
                remoteViews.setInt(R.id.lens_icon, "setColorFilter", iconColor);
                remoteViews.setInt(R.id.assist_icon, "setColorFilter", iconColor);
            } else {
                remoteViews.setTextColor(R.id.g_text, grey);
                remoteViews.setTextColor(R.id.lens_text, grey);
                remoteViews.setTextColor(R.id.mic_text, grey);
                remoteViews.setTextColor(R.id.incog_text, grey);

                remoteViews.setInt(R.id.incog_icon, "setColorFilter", grey);
                remoteViews.setInt(R.id.g_icon, "setColorFilter", transparent);
                remoteViews.setInt(R.id.mic_icon, "setColorFilter", transparent);
                remoteViews.setInt(R.id.lens_icon, "setColorFilter", transparent);
                remoteViews.setInt(R.id.assist_icon, "setColorFilter", transparent);
            }
        }

        // RemoteViews replays its actions in order, so the visibility set for img at the end of
        // this method is the one that takes effect.
        remoteViews.setViewVisibility(R.id.img, View.INVISIBLE);

        // Like the other backgrounds, this is a drawable resource id passed to
        // setBackgroundResource.
        final int bgMain = WidgetSettings.getMainBackground(context);
        remoteViews.setInt(R.id.backgroundMain, "setBackgroundResource", bgMain);

        // img shows only when the background is enabled; when it is disabled, img is removed from
        // the layout.
        int imgVisibility = View.GONE;
        if (WidgetSettings.isBackgroundEnabled(context)) {

            imgVisibility = View.VISIBLE;
        }

        remoteViews.setViewVisibility(R.id.img, imgVisibility);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // The changed instance is redrawn at once; when refresh is enabled the broadcast then also
        // redraws every other instance.
        updateWidget(context, appWidgetManager, appWidgetId);

        if (WidgetSettings.isRefreshEnabled()) {
            sendUpdateBroadcast(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first and only dispatches the standard widget actions; the custom tap actions
        // fall through to the checks below.
        super.onReceive(context, intent);

        if ("com.google.android".equals(intent.getAction())) {
            WidgetSettings.openSearch(context);
        } else if ("com.google.android1".equals(intent.getAction())) {
            WidgetSettings.openLens(context);
        } else if ("com.google.android2".equals(intent.getAction())) {

            WidgetSettings.openVoice(context);

        } else if ("com.google.3".equals(intent.getAction())) {

            WidgetSettings.openIncognito(context);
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
