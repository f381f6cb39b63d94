/*
 * Records whether the user has accepted the agreement, and keeps a comma-joined list of logged-out
 * ids, both through SerializableUtils under the fixed keys "Agreement" and "logout". IntroActivity
 * calls check to decide whether to show the agreement dialog, and calls down when the user accepts
 * it.
 */
package com.quadavan.hiyd;

import android.content.Context;

import com.quadavan.library.util.SerializableUtils;

public class Agreement {

    public static final String privacypolicylocal = "file:////android_asset/privacypolicy.html";
    public static final String privacypolicy = "https://www.fitness-site.example/privacypolicy.html";
    public static final String serviceagreement = "https://www.fitness-site.example/serviceagreement.html";

    /**
     * Acceptance means only that something is stored under "Agreement"; the stored value is never
     * read. A load failure is logged and counts as not accepted, so the dialog appears again.
     */
    public static boolean check(Context context) {
        boolean res = false;
        try {
            Object cache = SerializableUtils.load(context, "Agreement", Integer.class);
            if (cache != null) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void down(Context context) {
        SerializableUtils.output(context, "Agreement", 1);
    }


    public static String logout(Context context) {
        try {
            return SerializableUtils.load(context, "logout", String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the current list through the one-argument overload, appends "," and gid, and writes
     * the whole string back under "logout".
     */
    public static void logout(Context context, String gid) {
        String logout = logout(context);
        SerializableUtils.output(context, "logout", logout + "," + gid);
    }

}
