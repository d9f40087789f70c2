/*
 * Runs the three widget providers under Robolectric's widget host against the app's real layouts.
 * Each test seeds the "widget_settings" preferences with commit before a widget is created or
 * redrawn, then reads colors, tints, backgrounds and visibility from the inflated views.
 * Robolectric records broadcasts rather than delivering them, so deliver hands each recorded one
 * to a fresh instance of its target receiver, and the delivered counter marks how far through that
 * recorded list it has got. tap, settle and update are built on deliver, and started reads the
 * activity that a tap launched.
 */
package shubh.google.ios.widget.remotviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import shubh.google.ios.widget.R;

/** The three providers placed by Robolectric's widget host on the app's own layouts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The text and tint color expected once the light-theme flag of the Google widget or the small
     * search widget is stored as false.
     */
    private static final int GREY = 0xFF888888;

    /**
     * JUnit builds a new instance for each test, so these fields, delivered included, start afresh
     * for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidgets makes widgets for a provider and layout and returns their ids; getViewFor
     * returns the view that was last drawn for an id.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Uses the same file name and mode as WidgetSettings.prefs, so values committed here are the
     * ones WidgetSettings reads.
     */
    private final SharedPreferences settings = app.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
    /**
     * Index of the next recorded broadcast to deliver. It equals the recorded count when nothing
     * is pending.
     */
    private int delivered;

    /** Hands the broadcasts sent so far, in order, each to a new instance of the receiver it names. */
    private void deliver() throws Exception {
        // n is fixed before the loop, so any broadcast a receiver sends while handling one stays
        // queued for the next call. Each intent must name an explicit component whose receiver has
        // an accessible no-argument constructor, or this step throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int n = sent.size(); delivered < n; delivered++) {
            Intent intent = sent.get(delivered);
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** Delivers what is queued and checks that no redraw has sent another behind it. */
    private void settle() throws Exception {
        deliver();
        // Any broadcast sent during delivery leaves the recorded count above delivered. For
        // example, a redraw that sends itself again on each pass fails here.
        assertEquals("no redraw loop", delivered, shadowOf(app).getBroadcastIntents().size());
    }

    /** Redraws a widget as the host's update broadcast does. */
    private void update(int widgetId) throws Exception {
        // Settles first so that nothing queued by an earlier step runs after the forced update and
        // overwrites the views the test checks.
        settle();
        // AppWidgetProvider.onReceive turns this action and its one-element id array into an
        // onUpdate call for that single widget.
        host.getAppWidgetProviderFor(widgetId).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
    }

    private <T extends View> T view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    /** Taps a view and delivers the tap, then any redraw that the tap has sent. */
    private void tap(int widgetId, int viewId) throws Exception {
        // The click fires the view's pending intent, and Robolectric records it as a broadcast.
        // The first deliver hands over the tap. Because deliver fixes its bound on entry, a redraw
        // that the tap sends is handed over only by the second deliver.
        view(widgetId, viewId).performClick();
        deliver();
        deliver();
    }

    private Intent started(int widgetId, int viewId) throws Exception {
        tap(widgetId, viewId);
        // Takes the next activity start from Robolectric's queue. It is null if the tap started
        // none, which fails at getFlags.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private void assertTint(int color, int widgetId, int viewId) {
        ImageView image = view(widgetId, viewId);
        // The filter is expected in SRC_ATOP mode with exactly the given color; 0 means a fully
        // transparent tint.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
    }

    private int textColor(int widgetId, int viewId) {
        return this.<TextView>view(widgetId, viewId).getCurrentTextColor();
    }

    private int background(int widgetId, int viewId) {
        // The cast requires the view's background to be a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view(widgetId, viewId).getBackground()).getColor();
    }

    @Test
    public void clockShowsStoredSettings() {
        // Stored before createWidgets because the first draw reads these values. "#FF112233" is
        // expected back as 0xFF112233, and clock_hidden hides only clock_text while img stays
        // VISIBLE.
        settings.edit().putString("clock_text_color", "#FF112233").putString("clock_icon_color", "#FF445566")
                .putInt("clock_background", R.color.icon_lens).putBoolean("clock_hidden", true).commit();
        int id = host.createWidgets(ClockWidget.class, R.layout.clock_widget, 1)[0];

        assertEquals(0xFF112233, textColor(id, R.id.time));
        assertTint(0xFF445566, id, R.id.img);
        assertEquals(app.getColor(R.color.icon_lens), background(id, R.id.background));
        assertEquals(View.INVISIBLE, view(id, R.id.clock_text).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.img).getVisibility());
    }

    @Test
    public void clockTimeTapSwitchesTheFormat() throws Exception {
        int id = host.createWidgets(ClockWidget.class, R.layout.clock_widget, 1)[0];

        // Starting from the false default, the first tap stores true and sets even the 12-hour
        // pattern to "HH:mm", so the clock reads 24-hour whatever the device setting. The second
        // tap stores false and sets the 24-hour pattern to "h:mm".
        tap(id, R.id.time);
        assertEquals("HH:mm", this.<TextClock>view(id, R.id.time).getFormat12Hour().toString());
        tap(id, R.id.time);
        assertEquals("h:mm", this.<TextClock>view(id, R.id.time).getFormat24Hour().toString());
        // Fails if the last tap's redraw sent yet another broadcast.
        settle();
    }

    @Test
    public void clockDateAndDayOpenTheCalendar() throws Exception {
        int id = host.createWidgets(ClockWidget.class, R.layout.clock_widget, 1)[0];

        // Each started call takes one recorded activity start, so date and day are each checked
        // against their own intent.
        for (int viewId : new int[] {R.id.date, R.id.day}) {
            Intent intent = started(id, viewId);
            assertEquals(Intent.ACTION_MAIN, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_APP_CALENDAR));
        }
    }

    @Test
    public void googleWidgetThemes() throws Exception {
        // icon_color_light is the tint expected on the G icon while light_theme keeps its true
        // default.
        settings.edit().putString("primary_text_color", "#FF112233").putString("icon_color_light", "#FF445566")
                .putInt("main_background", R.color.icon_g).putBoolean("widget_text_hidden", true).commit();
        int id = host.createWidgets(GoogleLightWidget.class, R.layout.app_widget, 1)[0];

        assertEquals(0xFF112233, textColor(id, R.id.lens_text));
        assertTint(0xFF445566, id, R.id.g_icon);
        assertEquals(View.VISIBLE, view(id, R.id.img).getVisibility());
        assertEquals(app.getColor(R.color.icon_g), background(id, R.id.backgroundMain));
        assertEquals(View.INVISIBLE, view(id, R.id.widget_text).getVisibility());

        // With the background off, img becomes GONE while the stored text color still applies.
        settings.edit().putBoolean("background_enabled", false).commit();
        update(id);
        assertEquals(0xFF112233, textColor(id, R.id.lens_text));
        assertEquals(View.GONE, view(id, R.id.img).getVisibility());

        // Turning light_theme off overrides the stored colors: the text and the incognito icon
        // turn GREY, and the G icon tint becomes 0.
        settings.edit().putBoolean("light_theme", false).commit();
        update(id);
        assertEquals(GREY, textColor(id, R.id.lens_text));
        assertTint(GREY, id, R.id.incog_icon);
        assertTint(0, id, R.id.g_icon);
    }

    @Test
    public void googleAssistIconSwitchesBackToMic() throws Exception {
        settings.edit().putBoolean("assist_icon_shown", true).commit();
        int id = host.createWidgets(GoogleLightWidget.class, R.layout.app_widget, 1)[0];
        assertEquals(View.VISIBLE, view(id, R.id.assist_icon).getVisibility());
        assertEquals(View.GONE, view(id, R.id.mic_icon).getVisibility());

        // After update both views swap back, so each redraw has to set both visibilities, not only
        // the first draw.
        settings.edit().putBoolean("assist_icon_shown", false).commit();
        update(id);
        assertEquals(View.GONE, view(id, R.id.assist_icon).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.mic_icon).getVisibility());
    }

    @Test
    public void googleButtonsOpenTheirApps() throws Exception {
        int id = host.createWidgets(GoogleLightWidget.class, R.layout.app_widget, 1)[0];

        // Each started call taps one button and takes its activity start, so the four checks see
        // four separate intents in order.
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started(id, R.id.seaarchBar).getAction());
        assertEquals("googleapp://lens", started(id, R.id.lens).getDataString());
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, started(id, R.id.mic).getAction());
        Intent incognito = started(id, R.id.incognito);
        assertEquals("com.android.chrome", incognito.getPackage());
        assertTrue(incognito.getBooleanExtra("com.google.android.apps.chrome.EXTRA_OPEN_NEW_INCOGNITO_TAB", false));
    }

    @Test
    public void smallSearchThemes() throws Exception {
        settings.edit().putString("small_text_color", "#FF112233").putString("small_icon_tint", "#FF445566")
                .putInt("small_search_background", R.color.icon_g).putBoolean("small_search_text_hidden", true).commit();
        int id = host.createWidgets(GoogleSearchLight.class, R.layout.google_search_light, 1)[0];

        assertEquals(0xFF112233, textColor(id, R.id.g_s_tv1));
        assertTint(0xFF445566, id, R.id.icon_small_g);
        assertEquals(View.VISIBLE, view(id, R.id.img).getVisibility());
        assertEquals(app.getColor(R.color.icon_g), background(id, R.id.bg_small_search));
        assertEquals(View.INVISIBLE, view(id, R.id.search_text).getVisibility());

        // Unlike the Google widget's GONE, turning the small icon off leaves img INVISIBLE, and
        // the text color is then read from g_s_tv2.
        settings.edit().putBoolean("small_icon_enabled", false).commit();
        update(id);
        assertEquals(0xFF112233, textColor(id, R.id.g_s_tv2));
        assertEquals(View.INVISIBLE, view(id, R.id.img).getVisibility());

        // With the light theme off, the stored text color and tint give way to GREY text and a 0
        // icon tint.
        settings.edit().putBoolean("small_light_theme", false).commit();
        update(id);
        assertEquals(GREY, textColor(id, R.id.g_s_tv2));
        assertTint(0, id, R.id.icon_small_g);
    }

    @Test
    public void smallSearchBarOpensSearch() throws Exception {
        int id = host.createWidgets(GoogleSearchLight.class, R.layout.google_search_light, 1)[0];

        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started(id, R.id.seaarchBarS).getAction());
    }

    @Test
    public void optionsChangedRedrawsTheWidget() throws Exception {
        int clock = host.createWidgets(ClockWidget.class, R.layout.clock_widget, 1)[0];
        int google = host.createWidgets(GoogleLightWidget.class, R.layout.app_widget, 1)[0];
        int small = host.createWidgets(GoogleSearchLight.class, R.layout.google_search_light, 1)[0];
        // The settings change after all three widgets are drawn, so only a redraw caused by the
        // options change can hide the texts.
        settings.edit().putBoolean("clock_hidden", true).putBoolean("widget_text_hidden", true)
                .putBoolean("small_search_text_hidden", true).commit();

        for (int id : new int[] {clock, google, small}) {
            // Sent the way the host sends it when a widget's options change, carrying that
            // widget's current options bundle.
            Intent options = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, AppWidgetManager.getInstance(app).getAppWidgetOptions(id));
            host.getAppWidgetProviderFor(id).onReceive(app, options);
        }
        // Hands over any broadcasts the providers sent while handling the options change, before
        // the views are read.
        deliver();
        assertEquals(View.INVISIBLE, view(clock, R.id.clock_text).getVisibility());
        assertEquals(View.INVISIBLE, view(google, R.id.widget_text).getVisibility());
        assertEquals(View.INVISIBLE, view(small, R.id.search_text).getVisibility());
    }
}
