/*
 * Handles the first-run hint on the menu button: tapping the target opens the drawer from the
 * start edge, and dismissing it does nothing.
 */
package mic.app.gastosdiarios.activities;

import androidx.core.view.GravityCompat;

import com.getkeepsafe.taptargetview.TapTargetView;

class MainTapTargetListener extends TapTargetView.Listener {

    // Owning activity
    final ActivityMain activityMain;

    MainTapTargetListener(ActivityMain activityMain) {
        this.activityMain = activityMain;
    }

    @Override
    public void onTargetClick(TapTargetView view) {
        super.onTargetClick(view);
        // The drawer comes from ActivityMain's package-level getter, because the field is private.
        ActivityMain.getDrawerLayout(activityMain).openDrawer(GravityCompat.START);
    }

    @Override
    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
    }
}
