/*
 * Each routing test writes the preference flags it needs, builds the splash, advances the main
 * looper by 700 ms and checks which screen the splash started and that it finished itself. The
 * preferences helper returns the same store the activities read, so flags set before a build steer
 * the route, and flags the activities write can be asserted afterwards. The first-open flow chains
 * screens by building each next activity from the intent the previous one started. The
 * corrupted-install case uses a splash subclass whose resources fail on one drawable.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The splash routes other than the first open (ActivitySplashTest has that one), and the screens
 * of the first open: welcome, privacy policy; plus the app-corrupted screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartRoutingTest {

    private SharedPreferences preferences() {
        return new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    private Intent routeFromSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // 700 ms of looper time is enough for the delayed route to run; routeFromSplash then
        // requires the splash to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void passwordOnOpensThePassword() {
        // With first_open false and a password enabled, the password screen wins even though the
        // weeks flag is still unset.
        preferences().edit().putBoolean("first_open", false).putBoolean("password_enabled", true).apply();
        assertOpens(ActivityPassword.class, routeFromSplash());
    }

    @Test
    public void firstStartOfThisVersionUpdatesTheWeeksThenMain() {
        // No update_weeks__2 flag yet, so the splash sends to the weeks update, asks it to go on
        // to main afterwards, and sets the flag itself.
        preferences().edit().putBoolean("first_open", false).apply();
        Intent intent = routeFromSplash();
        assertOpens(ActivityUpdateWeeks.class, intent);
        assertTrue(intent.getBooleanExtra("start_activity_main", false));
        assertTrue(preferences().getBoolean("update_weeks__2", false));
    }

    @Test
    public void laterStartOpensMain() {
        // With both flags set nothing is pending, so the route goes straight to main.
        preferences().edit().putBoolean("first_open", false).putBoolean("update_weeks__2", true).apply();
        assertOpens(ActivityMain.class, routeFromSplash());
    }

    @Test
    public void welcomeThenPrivacyAgreeEndsInMain() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        welcome.findViewById(R.id.buttonStart).performClick();
        assertFalse(preferences().getBoolean("first_open", true));
        assertTrue(welcome.isFinishing());
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertOpens(ActivityPrivacyPolicy.class, intent);

        // Built from the intent welcome started, so any extras welcome added reach the privacy
        // screen.
        ActivityPrivacyPolicy privacy = Robolectric.buildActivity(ActivityPrivacyPolicy.class, intent).setup().get();
        privacy.findViewById(R.id.buttonAgree).performClick();
        assertTrue(preferences().getBoolean("privacy_policy_accepted", false));
        assertOpens(ActivityMain.class, shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void privacyDisagreeCloses() {
        // Built on its own, to show that disagreeing closes the screen, starts nothing and records
        // no acceptance.
        ActivityPrivacyPolicy privacy = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        privacy.findViewById(R.id.buttonDisagree).performClick();
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(preferences().getBoolean("privacy_policy_accepted", false));
    }

    /**
     * A splash that can't read the drawable it checks, as in an install with broken resources.
     */
    public static class SplashWithoutPixel extends ActivitySplash {

        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            // A new Resources over the same assets, metrics and configuration, so only getDrawable
            // differs from the real one.
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public Drawable getDrawable(int id, Theme theme) {
                    // Only the pixel drawable fails; any other id loads normally.
                    if (id == R.drawable.pixel) throw new NotFoundException("unreadable");
                    return super.getDrawable(id, theme);
                }
            };
        }
    }

    @Test
    public void unreadableResourcesOpenTheAppCorruptedScreenWhoseButtonCloses() {
        // No looper advance is needed: the corrupted screen is already started and the splash
        // finishing once setup returns.
        ActivitySplash splash = Robolectric.buildActivity(SplashWithoutPixel.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertOpens(ActivityAppCorrupted.class, intent);

        ActivityAppCorrupted activity = Robolectric.buildActivity(ActivityAppCorrupted.class, intent).setup().get();
        activity.findViewById(R.id.buttonClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
