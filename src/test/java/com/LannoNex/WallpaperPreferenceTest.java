/*
 * These tests cover WallpaperPreference, the settings activity, built by Robolectric. They check
 * that every key the wallpaper reads is present and stored in the "wallpaperpreference"
 * preferences, that the banner shows, and that the interstitial is loaded on open and no longer
 * loaded after a change. They also cover the rating prompt's two buttons, the store and share
 * entries, and the two buttons above the list. Helpers click list entries as a finger would, press
 * dialog buttons, and read the started intents from the activity's shadow.
 */
package com.LannoNex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreferenceTest {
    /**
     * These are the keys the other tests write for Renderer; each must have a preference on the
     * screen.
     */
    private static final String[] SETTINGS = {"BackgroundPref", "ScrollOnOffPref", "BalloonOnOffPref",
            "BalloonPref", "BalloonQuantityPreference", "DirectionPref", "RotationPref", "leavesOnOffPref",
            "AccelerometerOnOffPref", "DustOnOffPref", "DustPref", "ClockOnOffPref", "ClockPref"};

    private static WallpaperPreference open() {
        // setup() runs the activity's create, start and resume, so the rating prompt and the ads
        // are already in place when a test begins.
        return Robolectric.buildActivity(WallpaperPreference.class).setup().get();
    }

    /** Clicks the entry in the screen's list, as a finger would. */
    private static void click(WallpaperPreference screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // The entry's position is found by comparing the adapter's items by identity with the
        // preference. An unknown key clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == screen.findPreference(key))
                list.performItemClick(null, i, adapter.getItemId(i));
    }

    /** Presses a button of the rating prompt. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the work posted by the button's click run before the test
        // checks its result.
        shadowOf(getMainLooper()).idle();
    }

    private static String openedPage(WallpaperPreference screen) {
        // This takes the next started intent off the shadow's queue, so successive calls see each
        // opened page in turn. If nothing was started it returns null, and the next line then
        // throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void everySettingIsShownAndStoredWithTheBannerAndAChangeShowsTheInterstitial() {
        WallpaperPreference screen = open();
        for (String key : SETTINGS)
            assertNotNull(key, screen.findPreference(key));
        assertTrue(screen.findViewById(R.id.adView).isShown());

        assertTrue(screen.interstitialAds.isLoaded());
        ((CheckBoxPreference) screen.findPreference("ClockOnOffPref")).setChecked(true);
        // The change is stored, and the test checks that it uses up the loaded interstitial.
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSharedPreferences("wallpaperpreference", 0).getBoolean("ClockOnOffPref", false));
        assertFalse(screen.interstitialAds.isLoaded());
    }

    @Test
    public void okOnTheRatingPromptStopsItAndOpensTheStorePage() {
        WallpaperPreference screen = open();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // OK sets "rate" to false. After the dialog record is reset, a fresh open shows no prompt
        // at all.
        assertFalse(screen.getSharedPreferences("wallpaperpreference", 0).getBoolean("rate", true));
        assertEquals("market://details?id=com.LannoNex", openedPage(screen));

        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notNowOnTheRatingPromptStoresAReminderAndOpensNothing() {
        WallpaperPreference screen = open();
        press(AlertDialog.BUTTON_NEGATIVE);
        // The reminder time goes to the default preferences, not to the "wallpaperpreference"
        // file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getLong("PREF_REMINDER_TIME", 0) > 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theStoreEntriesOpenTheirPages() {
        WallpaperPreference screen = open();
        // Each pair gives a preference key and the page its click must open, checked in order
        // against the started intents.
        String[][] pages = {{"rating", "market://details?id=com.LannoNex"},
                {"moreapp", "market://search?q=pub:Sample+Studio"},
                {"hearts", "market://details?id=com.galaxynote4.windmilllivewallpaper"},
                {"beach", "market://details?id=com.free.galaxynote4livewallpaper"},
                {"pb", "market://details?id=com.galaxynote4livewallpaper"},
                {"city", "market://details?id=com.nightcity.galaxynote4wallpaper"}};
        for (String[] page : pages) {
            click(screen, page[0]);
            assertEquals(page[1], openedPage(screen));
        }
    }

    @Test
    public void shareOpensAChooserWithTheAppsText() {
        WallpaperPreference screen = open();
        click(screen, "sharetheapp");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.LannoNex"));
    }

    @Test
    public void theProAndFreeButtonsOpenTheirPages() {
        WallpaperPreference screen = open();
        // The first child of the list's parent holds the two buttons, and each one's click opens
        // its own page.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.getListView().getParent()).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals("market://details?id=com.livewallpaper.halloween", openedPage(screen));
        buttons.getChildAt(1).performClick();
        assertEquals("market://details?id=com.livewallpaper.halloweenfree", openedPage(screen));
    }
}
