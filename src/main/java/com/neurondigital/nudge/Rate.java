/*
 * Counts calls in a private preferences file and shows a three-button dialog on each multiple of
 * EVERY. The rate and never buttons set a done flag, after which every call returns false at once
 * without counting. The later button only closes the dialog, so counting goes on and the prompt
 * returns EVERY calls later.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player, every EVERY-th call, to rate the app in the store, until they rate it or say
 * never.
 */
public class Rate {
    static final int EVERY = 5;

    // True when the prompt is shown this time.
    public static boolean rateWithCounter(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("rate", Activity.MODE_PRIVATE);
        if (prefs.getBoolean("done", false)) {
            return false;
        }
        // The count is stored before the check, so calls that don't prompt still advance it: calls
        // 5, 10 and 15 prompt.
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).apply();
        if (count % EVERY != 0) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks done first, then opens the app's store page, built from the
                        // package name.
                        prefs.edit().putBoolean("done", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                    }
                }).show();
        return true;
    }
}
