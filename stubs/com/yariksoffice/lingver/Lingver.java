/*
 * Stand-in for the Lingver library (com.yariksoffice:lingver, not served here): a small locale
 * switcher. The chosen language, or "follow the system", is kept in its own SharedPreferences, and
 * the locale is applied to the application's and each new activity's Configuration.
 */
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public final class Lingver {
    private static final String PREFERENCES = "lingver_preferences";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FOLLOW_SYSTEM = "follow_system";

    private static Lingver instance;

    private final SharedPreferences preferences;
    private final Application application;

    private Lingver(Application application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    /**
     * Takes no default locale, unlike the library's init; with nothing stored, getLocale() falls
     * back to the system's first locale.
     */
    public static Lingver init(Application application) {
        instance = new Lingver(application);
        instance.apply(application);
        // Only activity creation is hooked; the library also reapplies the locale when the
        // configuration changes.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                instance.apply(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return instance;
    }

    public void setLocale(Context context, String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).putBoolean(KEY_FOLLOW_SYSTEM, false).apply();
        apply(context);
        apply(application);
    }

    public void setFollowSystemLocale(Context context) {
        preferences.edit().remove(KEY_LANGUAGE).putBoolean(KEY_FOLLOW_SYSTEM, true).apply();
        apply(context);
        apply(application);
    }

    public Locale getLocale() {
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (preferences.getBoolean(KEY_FOLLOW_SYSTEM, true) || language == null) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        // Underscores become hyphens for forLanguageTag, so "pt_BR" gives the pt-BR locale.
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context) {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
