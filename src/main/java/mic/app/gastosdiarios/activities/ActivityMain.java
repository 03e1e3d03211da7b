package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.floatingbutton.FloatingActionButton;
import mic.app.gastosdiarios.floatingbutton.FloatingActionMenu;
import mic.app.gastosdiarios.floatingbutton.SubActionButton;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Scheduler;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.utils.UpdateManager;

import np.dcc.protect.EntryPoint;

@SuppressLint({"StaticFieldLeak", "UseCompatLoadingForDrawables"})
public class ActivityMain extends AppCompatActivity implements
		FragmentSettings.OnChangeThemeListener,
		FragmentSettings.OnFloatingButtonListener,
		AdapterCardViews.OnChangeFragment,
		FragmentMovementList.OnUpdateToolbarListener {

	// Constants
	private static final String TAG = "ACTIVITY_MAIN";
	private static final int FRAGMENT_HOME = 1;
	private static final int FRAGMENT_MOVEMENT_LIST = 2;
	private static final int FRAGMENT_AGENDA = 3;
	private static final int FRAGMENT_ACCOUNTS = 4;
	private static final int FRAGMENT_BUDGETS = 5;
	private static final int FRAGMENT_REPORTS_BY_DATE = 7;
	private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
	private static final int FRAGMENT_TRENDS = 9;
	private static final int FRAGMENT_ICON_STORE = 11;
	private static final int FRAGMENT_FREQUENT_RECORDS = 12;
	private static final int FRAGMENT_SETTINGS = 13;

	private static final int DRAWER_LINE_01 = 0;
	private static final int DRAWER_LINE_02 = 6;
	private static final int DRAWER_LINE_03 = 10;

	// Objects
	private SharedPreferences preferences;
	private Database database;
	private Theme theme;
	private Functions functions;
	private CustomDialog customDialog;
	private SetAnalytics analytics;
	private UpdateManager updateManager;
	private InterstitialManager interstitialManager;
	private BannerManager bannerManager;

	// Objects drawer
	private ArrayList<ModelDrawer> listModelDrawer;
	private AdapterDrawer adapterDrawer;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView listDrawer;

	// Objects UI/UX
	public static Toolbar toolbar;
	public static ImageButton actionButtonMenu;
	public static ImageButton actionButtonConfig;
	public static ImageButton actionButtonDate;
	public static ImageButton actionButtonAccount;
	public static ImageButton actionButtonAdd;
	public static ImageButton actionButtonSave;
	public static ImageButton actionButtonSearch;
	public static ImageButton actionButtonScheduled;
	public static ImageButton actionButtonAddCategories;
	public static ImageButton actionButtonTransfer;
	public static ImageButton actionButtonShare;
	public static TextView spinnerCategories;
	public static ImageView imageCancelSearch;
	public static ImageView imageCancelFilter;
	public static EditText editSearch;
	private TextView textTitle;
	private TextView textFilter;
	private RelativeLayout layoutSearch;
	private RelativeLayout layoutCategories;
	private RelativeLayout layoutDrawer;
	public static FloatingActionMenu actionMenu;
	public static FloatingActionButton floatingActionButton;
	public static SubActionButton buttonAddIncome;
	public static SubActionButton buttonAddExpense;
	public static SubActionButton buttonTransfer;

	// Objects for floating action button
	public static IconFactory iconFactory;

	// Variables
	private int currentFragment;
	private boolean isLandscape;
	private boolean isTablet;
	private boolean isFragmentForFAB = true;
	private boolean doubleBackToExitPressedOnce = false;
	private String appVersion = "";

	private Button actionButtonIGetIt;
	private LinearLayout layoutLandScape;

	static {
		EntryPoint.stub(20);
	}

	public native void initializeOnBackground();

	private void runBackgroundInit() {
		// verify is landscape mode
		boolean isTabletLayout = getResources().getBoolean(R.bool.isTablet);
		int orientation = getResources().getConfiguration().orientation;
		isLandscape = isTabletLayout && (orientation == Configuration.ORIENTATION_LANDSCAPE);

		try {
			// start scheduler
			Scheduler scheduler = new Scheduler(this);
			scheduler.execute();

			// start files/folders
			FileManager fileManager = new FileManager(this);
			fileManager.moveToAuthorizedFolders();
			fileManager.cleanFolderBackups();
			fileManager.cleanFolderTemporary();
		}
		catch (RuntimeException e) {
			Log.i(TAG, "error: " + e.getMessage());
		}

		// verify alarm notification
		if (preferences.getBoolean("notifications_enabled", true)) {
			final AlarmNotification notification = new AlarmNotification(ActivityMain.this, false);

			if (!notification.isSetAlarm()) {
				final int hours = preferences.getInt("notification_hours", 20);
				final int minutes = preferences.getInt("notification_minutes", 30);
				notification.set(hours, minutes);
			}
			else {
				// cancel the existing alarm
				notification.cancel();
			}
		}

		// start UI-thread tasks
		Handler handlerLater = new Handler(Looper.getMainLooper());
		handlerLater.post(() -> {
			if (!isFinishing()) {
				// verify currency
				verifyCurrency();

				// automatic backup
				BackupManager backupManager = new BackupManager(this);
				backupManager.createAutomaticBackup();
			}
		});
	}

	private native FloatingActionButton FloatingButton(int drawableId);

	private native SubActionButton NewSubActionButton(int drawableId, int colorId);

	private native void checkLicenseOnDevice(boolean openLicenseDialog);

	private native void confirmWayToAddRecords();

	private native void displayFragment(int position);

	private native void hideFloatingButton();

	private native void openDatabase();

	private native void requestLocation();

	private native void restoreToolbar();

	private native void setApplicationColor();

	private native void setChecked(int position);

	private native void setListDrawer();

	private native void setLocale();

	private native void setToolbar();

	private native void setToolbarTitle(int title);

	private native void showDialogCurrencies(TextView textCurrency);

	private native void showDialogEnableButtons();

	private native void showDialogLicenseUpdate();

	private native void showDialogVerifyCurrency();

	private native void showFloatingButton();

	private native void startActivityLicensePurchase();

	private native void startToolShowDrawer();

	private native void updateNumericPreferences();

	private native void verifyCurrency();

	private void saveUserLocation(boolean located, String city, String countryCode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_city", city);
		editor.putString("user_country_code", countryCode);
		editor.apply();
	}

	private static void selectCurrency(final List<ModelCurrency> currencies, TextView textCurrency, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		String isoCode = currencies.get(position).getIsoCode();
		textCurrency.setText(isoCode);
		dialog.dismiss();
	}

	private void openCurrenciesOnClick(final TextView textCurrency, View view) {
		showDialogCurrencies(textCurrency);
	}

	private void confirmCurrencyDialog(final TextView textCurrency, final Dialog dialog, View view) {
		String isoCode = textCurrency.getText().toString();

		if (!isoCode.equals(getString(R.string.spinner_text))) {
			database.updateEmptyCurrencyAccounts(isoCode);
			database.setISOCode(isoCode);

			functions.toast(R.string.message_toast_01);
			dialog.dismiss();
		}
		else {
			customDialog.showDialog(R.string.currency_message, "", R.layout.dialog_attention);
		}
	}

	private static void dismissDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private class SlideMenuClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			displayFragment(position);
		}
	}

	private void enableFloatingButtonOnClick(final Dialog dialogEnableButtons, View view) {
		// set floating action button in preferences
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("floating_button", 1).apply();

		// show button
		showFloatingButton();

		// dismiss dialog
		dialogEnableButtons.dismiss();
	}

	private void resetDoubleBackExit() {
		 doubleBackToExitPressedOnce = false;
	}

	private void openHomeFragment(View view) {
		displayFragment(FRAGMENT_HOME);
	}

	private static void dismissLicenseUpdate(final Dialog dialogLicenseUpdate, View view) {
		dialogLicenseUpdate.dismiss();
	}

	private void openAppMarket(final Dialog dialogLicenseUpdate, View view) {
		// dismiss dialog
		dialogLicenseUpdate.dismiss();

		// open market
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
		}
	}

	private void openLicenseMarket(final Dialog dialogLicenseUpdate, View view) {
		// dismiss dialog
		dialogLicenseUpdate.dismiss();

		// open market
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageLicense())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageLicense())));
		}
	}

	private void closeDrawer(View view) {
    	drawerLayout.closeDrawer(layoutDrawer);
	}

	private void closeDrawerAndOpenPurchase(View view) {
		drawerLayout.closeDrawer(layoutDrawer);
		startActivity(new Intent(ActivityMain.this, ActivityLicensePurchase.class));
		overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
	}

	private void openLicensePurchase(View view) {
		startActivityLicensePurchase();
	}

	// Entry points used by the drawer toggle and tap target listener
	static void callHideFloatingButton(ActivityMain main) {
		main.hideFloatingButton();
	}

	static void callShowFloatingButton(ActivityMain main) {
		main.showFloatingButton();
	}

	static DrawerLayout getDrawerLayout(ActivityMain main) {
		return main.drawerLayout;
	}

	// Entry points for the listeners created by the native methods
	public static void callConfirmCurrencyDialog(ActivityMain main, TextView textCurrency, Dialog dialog, View view) {
		main.confirmCurrencyDialog(textCurrency, dialog, view);
	}

	public static void callOpenLicenseMarket(ActivityMain main, Dialog dialog, View view) {
		main.openLicenseMarket(dialog, view);
	}

	public static void callOpenHomeFragment(ActivityMain main, View view) {
		main.openHomeFragment(view);
	}

	public static void callCloseDrawerAndOpenPurchase(ActivityMain main, View view) {
		main.closeDrawerAndOpenPurchase(view);
	}

	public static void callEnableFloatingButtonOnClick(ActivityMain main, Dialog dialog, View view) {
		main.enableFloatingButtonOnClick(dialog, view);
	}

	public static void callSaveUserLocation(ActivityMain main, boolean located, String city, String countryCode) {
		main.saveUserLocation(located, city, countryCode);
	}

	public static void callSelectCurrency(List currencies, TextView textCurrency, Dialog dialog, AdapterView parent, View view, int position, long id) {
		selectCurrency(currencies, textCurrency, dialog, parent, view, position, id);
	}

	public static void callDismissDialog(Dialog dialog, View view) {
		dismissDialog(dialog, view);
	}

	public static void callRunBackgroundInit(ActivityMain main) {
		main.runBackgroundInit();
	}

	public static void callOpenLicensePurchase(ActivityMain main, View view) {
		main.openLicensePurchase(view);
	}

	public static void callCloseDrawer(ActivityMain main, View view) {
		main.closeDrawer(view);
	}

	public static void callOpenCurrenciesOnClick(ActivityMain main, TextView textCurrency, View view) {
		main.openCurrenciesOnClick(textCurrency, view);
	}

	public static void callResetDoubleBackExit(ActivityMain main) {
		main.resetDoubleBackExit();
	}

	public static void callOpenAppMarket(ActivityMain main, Dialog dialog, View view) {
		main.openAppMarket(dialog, view);
	}

	public static void callDismissLicenseUpdate(Dialog dialog, View view) {
		dismissLicenseUpdate(dialog, view);
	}

	@Override
	public native void updateTheme(String defaultTheme);

	@Override
	public native void changeFragment(int fragment);

	@Override
	public native void setFloatingButton();

	@Override
	public native void setToolbarEnabled(boolean status, String text);

	@Override
	public native void onDestroy();

	@Override
	public native void onBackPressed();

	@Override
	public native void onConfigurationChanged(Configuration newConfig);

	@Override
	public native void onActivityResult(int requestCode, int resultCode, Intent data);

	@Override
	protected native void onCreate(Bundle savedInstanceState);

	@Override
	protected native void onPostCreate(Bundle savedInstanceState);

	@Override
	protected native void onStop();

	@Override
	protected native void onResume();

	@Override
	protected native void onSaveInstanceState(Bundle outState);

}
