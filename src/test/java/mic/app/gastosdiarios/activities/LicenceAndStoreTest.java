/*
 * Exercises the licence screens and the icon-pack store against the billing client, advancing the
 * main looper two seconds after each step so its posted callbacks run. Licence state is read
 * through PurchaseManager, and a pack's purchase through the shared preference named by its id.
 * Both are rebuilt on each check so they see current values. The store helpers tap the first row
 * of the store's list and read its purchased label. The last test carries a bought pack through to
 * the categories screen's icon gallery.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * The licence is set only by the licence app's registration intent; the billing
 * stand-in leaves purchases unpaid unless the test's own call completes one.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndStoreTest {

    /**
     * Both the product id passed to the billing result and the preference key that marks the pack
     * bought.
     */
    private static final String PACK = "icon_pack_01";

    private static boolean isLicensed() {
        return new PurchaseManager(RuntimeEnvironment.getApplication()).isLicensed();
    }

    private static boolean isPackBought() {
        return new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().getBoolean(PACK, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the store, lets billing connect, and taps the first pack. */
    private static ActivityStore buyFirstPack() {
        ActivityStore activity = Robolectric.buildActivity(ActivityStore.class).setup().get();
        idle();
        tapFirstPack(activity);
        return activity;
    }

    private static void tapFirstPack(ActivityStore activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Null when the row is not laid out, so the assert fails clearly instead of with a
        // NullPointerException below.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        holder.itemView.performClick();
        idle();
    }

    private static String firstPackState(ActivityStore activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        return ((TextView) recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textPurchased))
                .getText().toString();
    }

    @Test
    public void registrationSetsTheLicenceOnlyWithTheEmailExtra() {
        // A plain-text share with no EXTRA_TEXT must not license the app.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        Robolectric.buildActivity(ActivityLicenseRegister.class, intent).setup();
        assertFalse(isLicensed());

        // The same intent with the address added, built as a new activity; the success title and a
        // message ending in that address confirm it was taken.
        intent.putExtra(Intent.EXTRA_TEXT, "user@example.com");
        ActivityLicenseRegister activity = Robolectric.buildActivity(ActivityLicenseRegister.class, intent).setup().get();
        assertTrue(isLicensed());
        assertEquals(activity.getString(R.string.title_success), text(activity, R.id.textTitle));
        assertTrue(text(activity, R.id.textMessage01).endsWith("user@example.com"));

        // The open-licence button leads on to the main screen.
        activity.findViewById(R.id.buttonOpenLicense).performClick();
        assertEquals(ActivityMain.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licencePurchaseLeftUnpaidLeavesTheAppUnlicensed() {
        ActivityLicensePurchase activity = Robolectric.buildActivity(ActivityLicensePurchase.class).setup().get();
        idle();
        activity.findViewById(R.id.buttonBuy).performClick();
        idle();
        // The purchase is left unpaid, so the screen reports it with this toast and licenses
        // nothing.
        assertEquals(activity.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(isLicensed());
    }

    @Test
    public void storePurchaseLeftUnpaidIsCancelledAndMarksNothing() {
        ActivityStore activity = buyFirstPack();
        assertEquals(activity.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(isPackBought());
        // The row still offers the pack for sale.
        assertEquals(activity.getString(R.string.store_buy), firstPackState(activity));
    }

    @Test
    public void completedStorePurchaseMarksThePackAndItsIconsReachTheGallery() {
        // Queued before the store is built, so it applies to the purchase buyFirstPack makes.
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK, PACK);
        ActivityStore activity = buyFirstPack();
        assertTrue(isPackBought());
        // A completed purchase shows a dialog with the pack's image, and the row's label switches
        // to purchased; buying a pack does not license the app.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageIconPack));
        assertEquals(activity.getString(R.string.store_purchased), firstPackState(activity));
        assertFalse(isLicensed());

        /* A bought pack shows its information dialog */
        tapFirstPack(activity);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textTitle1));

        /* Its icons are offered by the categories' gallery */
        ActivityEditCategories categories = ActivityEditCategoriesTest.start();
        // Opens the icon gallery for the Food category; the pack's travel heading must appear in
        // it, and picking its plane icon must store plane as Food's icon.
        Dialog gallery = ActivityEditCategoriesTest.action(categories, "Food", ActivityEditCategoriesTest.CHANGE_ICON);
        assertTrue(ActivityEditCategoriesTest.contains(gallery.getWindow().getDecorView(),
                activity.getString(R.string.data_pack_travel)));
        ActivityEditCategoriesTest.pickIcon(gallery, "plane");
        assertEquals("plane", ActivityEditCategoriesTest.categories("icon", "category='Food'"));
    }

}
