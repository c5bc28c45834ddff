/*
 * Builds implicit intents to share text, view a url or compose a mail, and launches each through
 * start. start catches ActivityNotFoundException, so a missing handler is printed instead of
 * crashing the caller.
 */
package com.music.beat.slideshow.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands the app link, a web link or a mail to other apps.
 */
public class ShareUtil {

    public static void shareApp(Activity activity, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The plain-text type lets any app that accepts shared text appear in the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, AppInfo.getLink());
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    public static void openLink(Activity activity, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Empty cc, subject or body are left out of the mail.
     */
    public static void sendEmail(Activity activity, String to, String cc, String subject, String body) {
        // ACTION_SENDTO with mailto: data limits handlers to mail apps. EXTRA_CC expects an array,
        // so the single address is wrapped.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        if (!TextUtils.isEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        start(activity, intent);
    }

    /**
     * The mail intent reaches here without a chooser, unlike the share and link intents.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
