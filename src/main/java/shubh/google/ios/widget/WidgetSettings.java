/*
 * Reads and writes the widgets' stored settings and starts the apps that their buttons open. Every
 * getter except isRefreshEnabled gets the private "widget_settings" preferences again through
 * prefs and returns either the stored value or a fixed default, so a value committed elsewhere
 * shows up on the next call with no cache to clear. Each launch method builds one intent and
 * passes it to start, which adds the new-task flag and then starts the activity.
 */
package shubh.google.ios.widget;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.RecognizerIntent;

/**
 * The widgets' settings, kept in the SharedPreferences file "widget_settings". Each getter reads
 * the key named after it in snake_case, without get/is, and falls back to a light widget with dark
 * text and icons. Colors are "#AARRGGBB" strings; backgrounds are drawable or color resource IDs.
 */
public class WidgetSettings {

    /**
     * Opaque ARGB defaults, where the leading FF is full alpha: TEXT_COLOR backs every text-color
     * getter, and ICON_COLOR backs every icon-color, tint and image-color getter.
     */
    private static final String TEXT_COLOR = "#FF202124";
    private static final String ICON_COLOR = "#FF5F6368";

    /**
     * Fixed at compile time, and isRefreshEnabled returns it without reading preferences, so no
     * stored key can turn refresh off.
     */
    private static final boolean REFRESH_ENABLED = true;

    /**
     * Called fresh by every getter with the same name and mode. The framework keeps one instance
     * per file name, so repeated calls share the same in-memory values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
    }

    /**
     * Callers may pass any Context. Starting an activity from a non-activity context needs
     * FLAG_ACTIVITY_NEW_TASK, and startActivity throws without it. If no app resolves the intent,
     * the ActivityNotFoundException propagates to the caller.
     */
    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isRefreshEnabled() {
        return REFRESH_ENABLED;
    }

    // Clock widget

    public static boolean isClock24Hour(Context context) {
        // Defaults to false, so the first toggleClockFormat stores true.
        return prefs(context).getBoolean("clock_24_hour", false);
    }

    public static void toggleClockFormat(Context context) {
        // Reads the current flag and stores its negation: false becomes true, and a second call
        // brings it back to false. apply updates the in-memory map at once and writes to disk in
        // the background, so an immediate isClock24Hour already sees the new value.
        prefs(context).edit().putBoolean("clock_24_hour", !isClock24Hour(context)).apply();
    }

    public static void toggleCalendar(Context context) {
        // Changes no setting. It only starts whichever app handles ACTION_MAIN with
        // CATEGORY_APP_CALENDAR.
        start(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    public static boolean isClockHidden(Context context) {
        return prefs(context).getBoolean("clock_hidden", false);
    }

    public static boolean isClockIconVisible(Context context) {
        // One of the flags that defaults to true, so the icon shows until the key is stored as
        // false.
        return prefs(context).getBoolean("clock_icon_visible", true);
    }

    public static String getClockTextColor(Context context) {
        return prefs(context).getString("clock_text_color", TEXT_COLOR);
    }

    public static String getDateTextColor(Context context) {
        return prefs(context).getString("date_text_color", TEXT_COLOR);
    }

    public static String getDayTextColor(Context context) {
        return prefs(context).getString("day_text_color", TEXT_COLOR);
    }

    public static String getClockIconColor(Context context) {
        return prefs(context).getString("clock_icon_color", ICON_COLOR);
    }

    public static int getClockBackground(Context context) {
        // Returns a resource ID, not a color; a missing key yields R.color.widget_background.
        // getInt throws ClassCastException if the key was stored with another type, such as a
        // color string.
        return prefs(context).getInt("clock_background", R.color.widget_background);
    }

    // Google widget

    public static void openSearch(Context context) {
        start(context, new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
    }

    public static void openLens(Context context) {
        // An ACTION_VIEW intent with a data URI, resolved by whichever app registers the googleapp
        // scheme.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("googleapp://lens")));
    }

    public static void openVoice(Context context) {
        start(context, new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
    }

    public static void openIncognito(Context context) {
        // setPackage limits resolution to Chrome alone, so no other browser can take this intent.
        // The boolean extra travels to Chrome along with the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        intent.setPackage("com.android.chrome");
        intent.putExtra("com.google.android.apps.chrome.EXTRA_OPEN_NEW_INCOGNITO_TAB", true);
        start(context, intent);
    }

    public static boolean isWidgetTextHidden(Context context) {
        return prefs(context).getBoolean("widget_text_hidden", false);
    }

    public static boolean isAssistIconShown(Context context) {
        return prefs(context).getBoolean("assist_icon_shown", false);
    }

    public static boolean isBackgroundEnabled(Context context) {
        return prefs(context).getBoolean("background_enabled", true);
    }

    public static boolean isLightTheme(Context context) {
        return prefs(context).getBoolean("light_theme", true);
    }

    public static String getIconColor(Context context) {
        return prefs(context).getString("icon_color", ICON_COLOR);
    }

    public static String getIconColorLight(Context context) {
        return prefs(context).getString("icon_color_light", ICON_COLOR);
    }

    public static String getPrimaryTextColor(Context context) {
        return prefs(context).getString("primary_text_color", TEXT_COLOR);
    }

    public static int getMainBackground(Context context) {
        // Backgrounds use one of two defaults: whole-widget backgrounds fall back to
        // widget_background, and bar-shaped ones fall back to bar_background.
        return prefs(context).getInt("main_background", R.color.widget_background);
    }

    public static int getSearchBarBackground(Context context) {
        return prefs(context).getInt("search_bar_background", R.color.bar_background);
    }

    public static int getLensBackground(Context context) {
        return prefs(context).getInt("lens_background", R.color.bar_background);
    }

    // Small search widget

    public static boolean isSmallSearchTextHidden(Context context) {
        return prefs(context).getBoolean("small_search_text_hidden", false);
    }

    public static boolean isSmallIconEnabled(Context context) {
        return prefs(context).getBoolean("small_icon_enabled", true);
    }

    public static boolean isSmallLightTheme(Context context) {
        return prefs(context).getBoolean("small_light_theme", true);
    }

    public static String getSmallTextColor(Context context) {
        return prefs(context).getString("small_text_color", TEXT_COLOR);
    }

    public static String getSmallIconTint(Context context) {
        return prefs(context).getString("small_icon_tint", ICON_COLOR);
    }

    public static String getSmallImageColor(Context context) {
        return prefs(context).getString("small_image_color", ICON_COLOR);
    }

    public static int getSmallSearchBackground(Context context) {
        return prefs(context).getInt("small_search_background", R.color.widget_background);
    }

    public static int getSmallSearchBarBackground(Context context) {
        return prefs(context).getInt("small_search_bar_background", R.color.bar_background);
    }
}
