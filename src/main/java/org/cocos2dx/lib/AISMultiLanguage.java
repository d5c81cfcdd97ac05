/*
 * Lazily created single instance that serves localized strings, here the phone-state rationale. It
 * keeps the application context, so the first caller's activity is not held.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class AISMultiLanguage {
    private static AISMultiLanguage instance;
    private final Context context;

    private AISMultiLanguage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AISMultiLanguage getInstance(Context context) {
        if (instance == null)
            instance = new AISMultiLanguage(context);
        return instance;
    }

    public String getPhoneRationaleMessage() {
        return context.getString(R.string.phone_rationale_message);
    }
}
