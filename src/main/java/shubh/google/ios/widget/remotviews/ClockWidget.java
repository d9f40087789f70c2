/*
 * Draws a home-screen clock widget with RemoteViews and handles taps on it. onUpdate builds each
 * instance's layout. It wires tap broadcasts on the time, date and day views back to this same
 * provider, then applies colours, background, time pattern and visibility read from
 * WidgetSettings. onReceive catches those broadcasts. A tap on the time flips the clock format and
 * then broadcasts ACTION_APPWIDGET_UPDATE for every instance, which the base class routes back
 * into onUpdate.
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

public class ClockWidget extends AppWidgetProvider {

    /**
     * Builds a broadcast PendingIntent aimed at this provider with request code 0 and no flags, so
     * PendingIntents differ only by action: the same action string returns the same PendingIntent.
     */
    private static PendingIntent createActionIntent(Context context, String action) {

        Intent intent = new Intent(context, ClockWidget.class);
        intent.setAction(action);

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Asks for a redraw of every placed instance by broadcasting the standard update action with
     * all of this provider's ids; AppWidgetProvider.onReceive turns it into an onUpdate call.
     */
    private static void sendUpdateBroadcast(Context context) {

        Intent updateIntent = new Intent(context, ClockWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = getWidgetIds(context);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    private static int[] getWidgetIds(final Context context) {
        ComponentName componentName = new ComponentName(context, ClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // An option change redraws nothing unless refresh is enabled, and then it redraws all
        // instances, not only appWidgetId.
        if (WidgetSettings.isRefreshEnabled()) {
            sendUpdateBroadcast(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Custom tap actions are checked before super, which only dispatches the standard widget
        // actions. The clock toggle is followed by an update broadcast so the new pattern reaches
        // every instance; the calendar toggle sends none.
        if ("pref_clock".equals(intent.getAction())) {

            WidgetSettings.toggleClockFormat(context);
            sendUpdateBroadcast(context);

        } else if ("com.calander".equals(intent.getAction())) {
            WidgetSettings.toggleCalendar(context);
        }

        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget);

            PendingIntent pendingIntent = createActionIntent(context, "pref_clock");
            remoteViews.setOnClickPendingIntent(R.id.time, pendingIntent);


            PendingIntent pendingIntentCal = createActionIntent(context, "com.calander");
            remoteViews.setOnClickPendingIntent(R.id.date, pendingIntentCal);
            // Date and day share one action, so either tap reaches the same toggleCalendar branch.
            remoteViews.setOnClickPendingIntent(R.id.day, createActionIntent(context, "com.calander"));

            if (WidgetSettings.isClockHidden(context)) {
                remoteViews.setViewVisibility(R.id.clock_text, View.INVISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.clock_text, View.VISIBLE);
            }

            int timeTextColor = Color.parseColor(WidgetSettings.getClockTextColor(context));
            int dateTextColor = Color.parseColor(WidgetSettings.getDateTextColor(context));
            int dayTextColor = Color.parseColor(WidgetSettings.getDayTextColor(context));
            int clockBackground = WidgetSettings.getClockBackground(context);


            int imgColor = Color.parseColor(WidgetSettings.getClockIconColor(context));


            // setInt names a view method that runs by reflection when the host applies the views,
            // so the background is a drawable resource id, not a colour.
            remoteViews.setInt(R.id.background, "setBackgroundResource", clockBackground);
            remoteViews.setTextColor(R.id.time, timeTextColor);
            remoteViews.setTextColor(R.id.date, dateTextColor);
            remoteViews.setTextColor(R.id.day, dayTextColor);

            // The same pattern fills both the 12-hour and 24-hour slots, so this setting decides
            // the shown format whichever slot the device uses; at 14:05, "HH:mm" shows 14:05 and
            // "h:mm" shows 2:05.
            String timeFormat = WidgetSettings.isClock24Hour(context) ? "HH:mm" : "h:mm";
            remoteViews.setCharSequence(R.id.time, "setFormat12Hour", timeFormat);
            remoteViews.setCharSequence(R.id.time, "setFormat24Hour", timeFormat);
            remoteViews.setInt(R.id.img, "setColorFilter", imgColor);


            if (WidgetSettings.isClockIconVisible(context)) {
                remoteViews.setViewVisibility(R.id.img, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.img, View.INVISIBLE);
            }
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        }
    }
}
