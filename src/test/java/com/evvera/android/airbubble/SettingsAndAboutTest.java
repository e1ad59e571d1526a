/*
 * Tests the settings and about screens. For settings, it reads defaults through static getters and
 * checks that the change listener refuses buffer sizes outside 100 to 5000, non-numbers, and a
 * start fill of 251, with a toast naming the range. Values written to the preferences are then
 * read back. For about, it checks the version summary, the buy dialog, and the help page shown in
 * a WebViewActivity. It also checks that licensing changes the version summary and disables the
 * buy item.
 */
package com.evvera.android.airbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvera.android.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsAndAboutTest {

    static boolean change(Preference preference, String value) {
        // Calls the change listener directly. Its return value tells whether the value would be
        // stored.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsAreReadAndOutOfRangeNumbersRefused() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(300, SettingsActivity.getBufferSizeMs(settings));
        assertEquals(20, SettingsActivity.getStartFill(settings));
        assertFalse(SettingsActivity.isKeepScreenOn(settings));

        Preference buffer = settings.findPreference("buffer_size_ms");
        // 99 and 5001 lie just outside the range, and x is not a number.
        for (String bad : new String[] { "99", "5001", "x" })
            assertFalse(bad, change(buffer, bad));
        assertEquals("Buffer size (ms) must be a number between 100 and 5000", ShadowToast.getTextOfLatestToast());
        assertFalse(change(settings.findPreference("start_fill"), "251"));
        // Both ends are accepted, so the range includes 100 and 5000.
        assertTrue(change(buffer, "100") && change(buffer, "5000"));

        ((EditTextPreference) buffer).setText("600");
        ((EditTextPreference) settings.findPreference("start_fill")).setText("40");
        ((CheckBoxPreference) settings.findPreference("keep_screen_on")).setChecked(true);
        assertEquals(600, SettingsActivity.getBufferSizeMs(settings));
        assertEquals(40, SettingsActivity.getStartFill(settings));
        assertTrue(SettingsActivity.isKeepScreenOn(settings));
    }

    @Test
    public void aboutShowsVersionLicenceBuyDialogAndHelp() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The summary starts with the version name, a newline and a value that differs once the
        // app is licensed.
        assertTrue(about.findPreference("version").getSummary().toString().startsWith("1.0\n956eea41"));
        Preference buy = about.findPreference("buy_license");
        assertTrue(buy.isEnabled());
        buy.getOnPreferenceClickListener().onPreferenceClick(buy);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        Preference help = about.findPreference("help");
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        Intent intent = shadowOf(about).getNextStartedActivity();
        // Builds a WebViewActivity from the intent the help item started, to show what that intent
        // opens.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Help", page.getTitle());
        // The WebView is the first child of the activity's content view.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());

        ((App) about.getApplication()).setLicensed(true);
        // A new AboutActivity is set up so the screen shows the licence change.
        about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(about.findPreference("version").getSummary().toString().startsWith("1.0\n8eefb2a5"));
        assertFalse(about.findPreference("buy_license").isEnabled());
    }
}
