/*
 * Extends the drawer toggle so the main floating button hides while the drawer is open and returns
 * when it closes. It reaches ActivityMain's private show and hide methods through its
 * package-level call methods, and showFloatingButton still keeps the button hidden on the settings
 * screen. After each change the options menu is invalidated.
 */
package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

class MainDrawerToggle extends ActionBarDrawerToggle {

    // Owning activity
    final ActivityMain activityMain;

    /**
     * ActivityMain passes itself as both activityMain and activity.
     */
    MainDrawerToggle(ActivityMain activityMain,
                     Activity activity,
                     DrawerLayout drawerLayout,
                     Toolbar toolbar,
                     int openDrawerContentDescRes,
                     int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar,
                openDrawerContentDescRes,
                closeDrawerContentDescRes);
        this.activityMain = activityMain;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        ActivityMain.callShowFloatingButton(activityMain);

        // creates call to onPrepareOptionsMenu()
        activityMain.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        ActivityMain.callHideFloatingButton(activityMain);

        // creates call to onPrepareOptionsMenu()
        activityMain.invalidateOptionsMenu();
    }

}
