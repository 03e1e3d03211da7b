/*
 * Drives the password screen as a user would: setUp stores an enabled password of 4321 in the
 * app's shared preferences before the activity is built, enter types into the password field and
 * taps OK, and nextStarted reads which screen the activity launched. A right entry must launch the
 * main screen. Wrong ones must show their toast, launch nothing, keep the screen open and leave
 * the stored password settings as they were set.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityPasswordTest {

    private SharedPreferences preferences;
    private ActivityPassword activity;

    @Before
    public void setUp() {
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        // Written before the activity is built, so it reads these values when it is created.
        preferences.edit().putBoolean("password_enabled", true).putString("password", "4321").apply();
        activity = Robolectric.buildActivity(ActivityPassword.class).setup().get();
    }

    /**
     * setText replaces the field's text, so each call tests one whole entry, not one appended to
     * the last.
     */
    private void enter(String password) {
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonOk).performClick();
    }

    private Intent nextStarted() {
        // Null when nothing was started; Robolectric also removes the intent it returns, so a
        // second call sees only later starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rightPasswordOpensMain() {
        enter("4321");
        assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsItsToast() {
        enter("1234");
        assertEquals(activity.getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongEntriesNeverUnlockThePadlock() {
        View padlock = activity.findViewById(R.id.imagePadlock);
        enter("1");
        enter("2");
        enter("3");

        assertFalse(padlock.isClickable());
        assertTrue(preferences.getBoolean("password_enabled", false));
        assertEquals("4321", preferences.getString("password", null));
        assertNull(nextStarted());
    }
}
