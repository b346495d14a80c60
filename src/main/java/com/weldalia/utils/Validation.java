package com.weldalia.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Validation {

    /**
     * Applies the stored language ("en" unless one was chosen) to the activity's resources, so its
     * strings and layout direction follow the choice on every screen and after a restart.
     */
    public static void rephraseLayout(Activity activity) {
        Locale locale = new Locale(new SPreference(activity.getApplicationContext()).getLeng());
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * True when a birth date (month 1 to 12) makes the user younger than 18 today.
     */
    public static boolean isYoungerThan18(int year, int month, int day) {
        Calendar eighteenth = new GregorianCalendar(year + 18, month - 1, day);
        return eighteenth.after(Calendar.getInstance());
    }
}
