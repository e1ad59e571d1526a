/*
 * Fills the about screen's "version" entry with the app version, an expiry note when the app
 * reports an expiry string, and a second line chosen by license state. It also wires click
 * listeners onto the optional "buy_license" and "help" entries. The static showInfoDialog builds a
 * dialog whose title and body come from byte tables passed through AndroidUtils.encode, with the
 * positive button handled by UnlockerClickListener. Entries can only be found after R.xml.about
 * has been loaded.
 */
package com.evvera.android.airbubble;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evvera.android.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AboutActivity extends PreferenceActivity
{
    /**
     * Byte table passed to AndroidUtils.encode for the summary's second line when licensed; the
     * unlicensed counterpart, trialSummaryBytes, is declared at the end of the class.
     */
    private static final byte [] licensedSummaryBytes = { (byte) 0x8e, (byte) 0xef, (byte) 0xb2, (byte) 0xa5, 0x5a, (byte) 0xc4, (byte) 0x90, 0x30, (byte) 0xfc,
        0x53, 0x67, (byte) 0xe0, (byte) 0xce, (byte) 0xd5, (byte) 0xf7, (byte) 0xd1 };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls; "version" is used at setSummary without a
        // null check, so this resource has to declare that key.
        addPreferencesFromResource(R.xml.about);

        App app = ((App) getApplication());
        app.setActivityTitle(this);

        Preference pref = findPreference("version");

        final String version = AndroidUtils.getAppVersionName(this);

        String summary;
        // App as shown returns null here, so there the summary is just the version name.
        if (app.getExpiryString() != null)
        {
            Calendar c = ((App) this.getApplication()).getExpiryDate();
            // The pattern is day name, month name, two-digit day and four-digit year, formatted in
            // the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy");
            summary = version + " (" + getString(R.string.beta_expires_on) + " " + sdf.format(c.getTime()) + ")";
        }
        else
            summary = version;

        boolean licensed = ((App) App.getInstance()).isLicensed();

        // The newline puts the license line below the version in the same summary.
        summary += "\n";

        if (licensed)
            summary += AndroidUtils.encode(licensedSummaryBytes);
        else
            summary += AndroidUtils.encode(trialSummaryBytes);
        pref.setSummary(summary);

        // The buy entry is optional. Once licensed it is disabled, but its listener is still
        // attached.
        if ((pref = findPreference("buy_license")) != null)
        {
            pref.setEnabled(!licensed);
            pref.setOnPreferenceClickListener(new AboutClickListener(this));
        }

        if ((pref = findPreference("help")) != null)
            pref.setOnPreferenceClickListener(new HelpClickListener(this));
    }

    public static void showInfoDialog(final Activity activity)
    {
        byte[] textBytes = {-77, 61, 32, 33, 95, 84, -66, 9, 73, -84, -35, 92, -6, -116, 76, 38, 44, 87, -123, 11, -25, -63, 100, 75, -96,
                37, 13, -124, 120, -52, -122, 110, 114, 2, -15, 21, 98, -91, -61, -24, -92, -26, 39, -83, -102, 125, -33, -8, -12, -62, 36,
                -40, 116, -118, 60, -92, 52, 110, -31, -61, 75, 54, 85, -49, -101, 87, 82, -69, -68, 9, 19, -59, 101, 70, -108, 2, 20, 31,
                -5, -99, -101, 81, 88, -46, 11, -27, -81, -37, -81, -81, -42, 40, 10, 30, 44, -65, -77, 47, 45, 7, 42, -4, -42, -117, -56,
                88, 17, 30, -26, 122, -39, 25, -6, 11, -121, 88, -111, 49, -19, 109, 13, 81, 110, -4, 43, -27, -64, -36, -6, -9, -70, 47, -2,
                15, -88, -128, 78, -95, 89, 4, -38, -5, 127, 82, 74, 5, 49, -86, -34, 90, -57, 14, -8, -70, -11, 89, -68, -89, -43, -58, -6,
                -106, 54, 42, 18, -125, 1, 126, 63, -44, -39, -46, -60, -17, 61, 16, 60, 65, -99, -79, -72, 124, 3, 22, -9, 79, 84, -36, -73,
                -8, 4, 39, 4, 70, 31, -49, 70, -54, 102, 67, 109, -48, 94, 123, -20, 90, -44, 49, 0, -76, -18, -124, -43, 101, 42, -91, -3,
                -127, -128, -14, 4, 44, 92, -48, -71, -55, -112, 112, -3, -66, -2, 111, 34, -7, 62, -66, 87, -103, 102, 30, -73, 5, 46, -123,
                127, -114, 120, -63, 66, -11, -128, 7, 5, -22, 38, 9};

        byte[] titleBytes = {0, 37, -61, 79, 18, 57, -34, 69, -126, 57, 28, 78, 38, 99, -63, 39};

        // The same encoded title text serves as both the dialog title and the positive button
        // label.
        AlertDialog.Builder builder = AndroidUtils.createAlertDialogBuilder(activity, android.R.drawable.ic_dialog_info,
                AndroidUtils.encode(titleBytes), AndroidUtils.encode(textBytes));
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(AndroidUtils.encode(titleBytes), new UnlockerClickListener(activity));
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        AndroidUtils.createDialog(builder);
    }

    /**
     * Declared after its use in onCreate; static fields are set when the class loads, before any
     * instance method runs.
     */
    private static final byte [] trialSummaryBytes = {-107, 110, -22, 65, 126, 84, 56, -69, 12, 0, 83, -90, -96, 79, -24, -100, 22, -55, 37, 31, 127, 95, 88,
        -3, 57, 82, -74, -41, 72, 47, 45, 7, -31, -86, 119, -49, 121, 36, 19, 100, -7, -125, -35, 118, -75, -107, 13, -59, 38, -33, 113,
        1, -61, 77, -112, -91, 78, -69, 6, 52, -37, -67, -36, -62 };
}
