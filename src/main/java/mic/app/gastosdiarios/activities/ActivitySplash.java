/*
 * Routes the app at launch. It first checks that a bundled drawable can be loaded; if that fails
 * it opens ActivityAppCorrupted without installing a splash screen. Otherwise it keeps the system
 * splash visible and waits DELAY ms on the main thread. It then sends the user to the welcome
 * screen on first open, to the password screen when "password_enabled" is set, or else to the main
 * screen, with a one-time detour through ActivityUpdateWeeks.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Marks that the update-weeks screen has already been shown or skipped, so it appears at most
     * once.
     */
    private static final String KEY_PREFERENCE = "update_weeks__2";
    /**
     * Milliseconds, so 700 means the routing decision runs about 0.7 seconds after onCreate.
     */
    private static final int DELAY = 700;  // 1000 = 1sg
    private SharedPreferences preferences;
    private boolean keepSplashScreen = true;

    @SuppressLint("UseCompatLoadingForDrawables")
    private boolean canAccessToResources() {
        try {
            ContextCompat.getDrawable(this, R.drawable.pixel);
            return true;
        } catch (Resources.NotFoundException e) {
            Log.e("ERROR", "error: " + e.getMessage());
            return false;
        }
    }

    private void startActivityAppCorrupted() {
        Intent intent = new Intent(this, ActivityAppCorrupted.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startActivityMain() {
        // On the first run the flag is false, so it is set to true and ActivityUpdateWeeks opens
        // with "start_activity_main". Every later run goes straight to ActivityMain.
        if (preferences.getBoolean(KEY_PREFERENCE, false)) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
            Intent intent = new Intent(this, ActivityUpdateWeeks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_activity_main", true);
            startActivity(intent);
        }
        finish();
    }

    private void startActivityPassword() {
        Intent intent = new Intent(this, ActivityPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startActivityWelcome() {
        Intent intent = new Intent(this, ActivityWelcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is called in both branches because an Activity must call it. The splash
        // is installed only on the healthy path, and there before super.onCreate.
        if (!canAccessToResources()) {
            super.onCreate(savedInstanceState);
            startActivityAppCorrupted();
        } else {
            // Splash Screen ===============================================================
            SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
            // The library keeps checking this condition and holds the splash until the delayed
            // task sets keepSplashScreen to false.
            splashScreen.setKeepOnScreenCondition(() -> keepSplashScreen);
            // Splash Screen ===============================================================

            super.onCreate(savedInstanceState);

            Functions functions = new Functions(this);
            preferences = functions.getSharedPreferences();

            // this is an asynchronous process
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                boolean booleanPassword = preferences.getBoolean("password_enabled", false);

                // "first_open" defaults to true when it has never been stored, and it is not
                // written here. The update-weeks flag is also set on this path, so a later launch
                // skips that screen.
                if (preferences.getBoolean("first_open", true)) {
                    startActivityWelcome();
                    preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
                } else {
                    if (booleanPassword) {
                        startActivityPassword();
                    } else {
                        startActivityMain();
                    }
                }

                // Cleared after navigation has started, so the splash is released only once the
                // next screen is launching.
                keepSplashScreen = false;
            }, DELAY);
        }
    }
}
