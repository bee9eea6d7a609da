// Stand-in for the RateThisApp library: counts launches (onCreate) from the recorded install date
// and, once the app has been launched Config.launchTimes times or installed Config.installDays days
// (10 and 7), shows a "rate this app" dialog. Yes opens the app's store page; after yes or
// no it never asks again, cancel asks again later. State is kept in SharedPreferences.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stores the install date, launch count and opt-out flag in SharedPreferences;
 * showRateDialogIfNeeded shows the dialog once either threshold is met, and yes or no opts out for
 * good.
 */
public class RateThisApp {

    private static final String PREFS = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static Config config = new Config();
    private static Callback callback;

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (!shouldShowRateDialog(context)) {
            return false;
        }
        showRateDialog(context);
        return true;
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        long days = (System.currentTimeMillis() - installDate) / (24L * 60 * 60 * 1000);
        // Cancel or Later stores nothing here, so the dialog comes back at the next check, unlike
        // the library, which records an ask-later date before asking again.
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes || days >= config.installDays;
    }

    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(text(context, config.titleId, "Rate this app"))
                .setMessage(text(context, config.messageId, "If you enjoy this app, please take a moment to rate it."))
                .setPositiveButton(text(context, config.yesButtonId, "Rate now"), (dialog, which) -> {
                    optOut(context);
                    openStorePage(context);
                    if (callback != null) callback.onYesClicked();
                })
                .setNegativeButton(text(context, config.noButtonId, "No, thanks"), (dialog, which) -> {
                    optOut(context);
                    if (callback != null) callback.onNoClicked();
                })
                .setNeutralButton(text(context, config.cancelButtonId, "Later"), (dialog, which) -> {
                    if (callback != null) callback.onCancelClicked();
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.onCancelClicked();
                })
                .show();
    }

    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on this device: nothing to open.
        }
    }

    private static void optOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static String text(Context context, int resId, String fallback) {
        return resId != 0 ? context.getString(resId) : fallback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {
        /**
         * Fixed at 7 days and 10 launches in this stub; the library's Config takes both as
         * constructor arguments.
         */
        private final int installDays = 7;
        private final int launchTimes = 10;
        private int titleId;
        private int messageId;
        private int yesButtonId;
        private int noButtonId;
        private int cancelButtonId;

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
