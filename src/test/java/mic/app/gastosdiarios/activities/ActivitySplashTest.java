/*
 * Checks that on a fresh install, with no preferences written, the splash starts nothing at once
 * and opens the welcome screen once the main looper's clock has moved on by one second.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void firstOpenStartsWelcomeAfterTheDelay() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the paused looper's clock runs the splash's delayed route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ActivityWelcome.class), next.getComponent());
    }
}
