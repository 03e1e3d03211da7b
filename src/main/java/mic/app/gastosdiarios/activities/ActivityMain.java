/*
 * Hosts the main screen: a navigation drawer, a custom toolbar, a floating add control and a frame
 * where the chosen fragment is placed. onCreate sets up preferences, theme, database, toolbar and
 * drawer in that order, then shows the saved or home screen through displayFragment. Scheduler,
 * file and alarm work runs on a background thread, which posts the currency and backup checks back
 * to the UI thread. Drawer row positions double as screen ids, so displayFragment, setChecked and
 * setListDrawer must agree on them. The licence state from PurchaseManager decides the banner, the
 * interstitials and access to PRO rows.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportsByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportsByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.PurchaseManager;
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
	// Each screen id equals its row index in listModelDrawer. displayFragment has no case for 5
	// and 9, so clicks on those rows return without any change.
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

	// Indexes of the line rows built in setListDrawer; clicks on them fall to displayFragment's
	// default branch and are ignored.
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
	// Non-null only in menu mode (floating_button 2). setFloatingButton closes and clears it
	// before each rebuild.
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
	// False only while the settings screen is shown. showFloatingButton and setFloatingButton read
	// it, so closing the drawer or rebuilding the button does not bring the button back over
	// settings.
	private boolean isFragmentForFAB = true;
	// Set by the first Back press and cleared 2000 ms later; a second press within that window
	// exits.
	private boolean doubleBackToExitPressedOnce = false;
	private String appVersion = "";

	private Button actionButtonIGetIt;
	private LinearLayout layoutLandScape;

	static {
		EntryPoint.stub(20);
	}

	// Runs runBackgroundInit on a new thread named with TAG, so onCreate does not wait for the
	// scheduler and file work.
	public void initializeOnBackground() {
		new Thread(this::runBackgroundInit, TAG).start();
	}

	private void runBackgroundInit() {
		// verify is landscape mode
		boolean isTabletLayout = getResources().getBoolean(R.bool.isTablet);
		int orientation = getResources().getConfiguration().orientation;
		// True only on tablet layouts held in landscape; a phone in landscape gives false.
		isLandscape = isTabletLayout && (orientation == Configuration.ORIENTATION_LANDSCAPE);

		// The scheduler and the three FileManager steps share one try block. A RuntimeException in
		// any of them skips the rest and is only logged, and the alarm step below still runs.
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
			final AlarmNotification notification = new AlarmNotification(this, false);

			if (!notification.isSetAlarm()) {
				final int hours = preferences.getInt("notification_hours", 20);
				final int minutes = preferences.getInt("notification_minutes", 30);
				notification.set(hours, minutes);
			}
			else {
				// cancel the existing alarm and set it again at the saved time
				notification.cancel();
				notification.set(preferences.getInt("notification_hours", 20), preferences.getInt("notification_minutes", 30));
			}
		}

		// start UI-thread tasks
		new Handler(Looper.getMainLooper()).post(() -> {
			// The currency dialog and the backup must run on the main looper because they use the
			// UI. The isFinishing check skips both if the activity closed while the thread was
			// running.
			if (!isFinishing()) {
				// verify currency
				verifyCurrency();

				// automatic backup
				BackupManager backupManager = new BackupManager(this);
				backupManager.createAutomaticBackup();
			}
		});
	}

	// Builds the library's main floating button with the given drawable as its icon.
	private FloatingActionButton newFloatingButton(int drawableId) {
		ImageView icon = new ImageView(this);
		icon.setImageResource(drawableId);

		return new FloatingActionButton.Builder(this)
				.setContentView(icon)
				.build();
	}

	// Builds an oval sub-button filled with the colour colorId, for use in the floating menu.
	private SubActionButton newSubActionButton(int drawableId, int colorId) {
		ImageView icon = new ImageView(this);
		icon.setImageResource(drawableId);
		// the mark shows white over the button's colour
		icon.setColorFilter(ContextCompat.getColor(this, R.color.white));

		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(ContextCompat.getColor(this, colorId));

		return new SubActionButton.Builder(this)
				.setBackgroundDrawable(background)
				.setContentView(icon)
				.build();
	}

	// A licensed user only has the banner hidden. An unlicensed user gets the banner and a
	// preloaded interstitial. When openLicenseDialog is true, which happens only on first
	// creation, the update dialog is also offered if the licence app is installed.
	private void checkLicenseOnDevice(boolean openLicenseDialog) {
		PurchaseManager purchaseManager = new PurchaseManager(this);

		if (purchaseManager.isLicensed()) {
			bannerManager.hide();
		}
		else {
			bannerManager.show();
			interstitialManager.load();

			// the licence app is on the device but this app has no licence registered
			String packageLicense = functions.getPackageLicense().replace("details?id=", "");
			if (openLicenseDialog && getPackageManager().getLaunchIntentForPackage(packageLicense) != null) {
				showDialogLicenseUpdate();
			}
		}
	}

	// Runs only on first creation. When the preference hides the floating button, it offers to
	// turn the button back on.
	private void confirmWayToAddRecords() {
		// with the floating button hidden only the toolbar's add button is left
		if (preferences.getInt("floating_button", 1) == 0) {
			showDialogEnableButtons();
		}
	}

	// position is both a drawer row index and a screen id. For example, 13 shows settings and
	// hides the floating button, 11 opens ActivityStore and leaves currentFragment unchanged, and
	// 5 returns at once. The icon-store path skips the toolbar reset, the row check and the
	// interstitial.
	private void displayFragment(int position) {
		Fragment fragment;
		int title;

		// The PRO flag is read from the row model, so setListDrawer must have run before any call
		// here. When the screen is locked, the dialog is the only effect: OK closes the drawer and
		// opens the purchase screen, and Cancel only closes the drawer.
		if (listModelDrawer.get(position).isPRO() && !new PurchaseManager(this).isLicensed()) {
			final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
			customDialog.setTextDialog(R.id.textBody).setText(R.string.utils_license_required);
			customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(view -> {
				dialog.dismiss();
				callCloseDrawerAndOpenPurchase(this, view);
			});
			customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(view -> {
				dialog.dismiss();
				callCloseDrawer(this, view);
			});
			return;
		}

		switch (position) {
			case FRAGMENT_HOME:
				fragment = new FragmentHome();
				title = R.string.main_home;
				break;
			case FRAGMENT_MOVEMENT_LIST:
				fragment = new FragmentMovementList();
				title = R.string.main_movement_list;
				break;
			case FRAGMENT_AGENDA:
				fragment = new FragmentAgenda();
				title = R.string.main_agenda;
				break;
			case FRAGMENT_ACCOUNTS:
				fragment = new FragmentAccounts();
				title = R.string.main_accounts;
				break;
			case FRAGMENT_REPORTS_BY_DATE:
				fragment = new FragmentReportsByDate();
				title = R.string.main_reports_by_date;
				break;
			case FRAGMENT_REPORTS_BY_CATEGORY:
				fragment = new FragmentReportsByCategory();
				title = R.string.main_reports_by_category;
				break;
			case FRAGMENT_FREQUENT_RECORDS:
				fragment = new FragmentFrequentRecords();
				title = R.string.main_frequent_records;
				break;
			case FRAGMENT_SETTINGS:
				fragment = new FragmentSettings();
				title = R.string.main_settings;
				break;
			case FRAGMENT_ICON_STORE:
				drawerLayout.closeDrawer(layoutDrawer);
				startActivity(new Intent(this, ActivityStore.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				return;
			default:
				// lines and the positions without a screen (budgets, trends)
				return;
		}

		// The toolbar is reset first, so a screen that turns on search or extra buttons starts
		// from the plain toolbar.
		restoreToolbar();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameMain, fragment).commit();
		// currentFragment changes only once a fragment is actually placed. onSaveInstanceState and
		// confirmCurrencyDialog therefore reuse the last real screen.
		currentFragment = position;
		setChecked(position);
		setToolbarTitle(title);
		drawerLayout.closeDrawer(layoutDrawer);

		// Settings is the only screen shown without the floating button.
		isFragmentForFAB = position != FRAGMENT_SETTINGS;
		if (isFragmentForFAB) {
			showFloatingButton();
		}
		else {
			hideFloatingButton();
		}

		// Every successful switch offers an interstitial to unlicensed users; whether one is ready
		// is left to InterstitialManager.
		if (!new PurchaseManager(this).isLicensed()) {
			interstitialManager.show();
		}
	}

	// An open menu is closed with animation first, so its sub-buttons do not stay out when the
	// main button goes. The null checks cover mode 0, where no button exists.
	private void hideFloatingButton() {
		if (actionMenu != null && actionMenu.isOpen()) {
			actionMenu.close(true);
		}
		if (floatingActionButton != null) {
			floatingActionButton.setVisibility(View.GONE);
		}
	}

	// Opens the database for writing up front, so verifyCurrency, the currency dialog and
	// confirmCurrencyDialog share one open Database. onDestroy closes it.
	private void openDatabase() {
		database = new Database(this);
		database.getWritableDatabase();
	}

	private void requestLocation() {
		// no location service here: the country comes from the device's locale
		String countryCode = getResources().getConfiguration().getLocales().get(0).getCountry();
		// The city goes out empty, and only the locale's country code is stored.
		callSaveUserLocation(this, false, "", countryCode);
	}

	// Returns the toolbar to its plain title state: search hidden and its text cleared, and every
	// context button hidden. The add button shows only when floating_button is 0, so it stands in
	// for the floating control.
	private void restoreToolbar() {
		setToolbarEnabled(false, "");
		editSearch.setText("");

		actionButtonDate.setVisibility(View.GONE);
		actionButtonAccount.setVisibility(View.GONE);
		actionButtonSave.setVisibility(View.GONE);
		actionButtonSearch.setVisibility(View.GONE);
		actionButtonScheduled.setVisibility(View.GONE);
		actionButtonAddCategories.setVisibility(View.GONE);
		actionButtonTransfer.setVisibility(View.GONE);
		actionButtonShare.setVisibility(View.GONE);
		actionButtonAdd.setVisibility(preferences.getInt("floating_button", 1) == 0 ? View.VISIBLE : View.GONE);
	}

	// Applies the current theme's colours to the main layout, the toolbar, its buttons and the
	// drawer background. updateTheme calls it again after a theme change.
	private void setApplicationColor() {
		theme.setLayoutMain(R.id.layoutMain);
		theme.setToolbar(R.id.toolbar);
		theme.setActionButton(R.id.actionButtonMenu);
		theme.setActionButton(R.id.actionButtonConfig);
		theme.setActionButton(R.id.actionButtonDate);
		theme.setActionButton(R.id.actionButtonAccount);
		theme.setActionButton(R.id.actionButtonAdd);
		theme.setActionButton(R.id.actionButtonSave);
		theme.setActionButton(R.id.actionButtonSearch);
		theme.setActionButton(R.id.actionButtonScheduled);
		theme.setActionButton(R.id.actionButtonAddCategories);
		theme.setActionButton(R.id.actionButtonTransfer);
		theme.setActionButton(R.id.actionButtonShare);
		theme.setTextView(R.id.textFilter);
		theme.setSpinner(R.id.spinnerCategories);
		layoutDrawer.setBackgroundResource(theme.getDrawerBackgroundResource());
	}

	// Marks only the row at position as checked and clears all the others. A position with no row
	// leaves every row unchecked.
	private void setChecked(int position) {
		for (int index = 0; index < listModelDrawer.size(); index++) {
			listModelDrawer.get(index).setChecked(index == position);
		}
		adapterDrawer.notifyDataSetChanged();
	}

	// Each call replaces the list, adapter and click listener, then restores the check on
	// currentFragment. onResume and updateTheme rely on this to refresh the rows.
	private void setListDrawer() {
		// one row per position: the FRAGMENT_* and DRAWER_LINE_* constants are the rows' positions;
		// budgets and trends have no screen, so their rows stay empty
		listModelDrawer = new ArrayList<>();
		listModelDrawer.add(new ModelDrawer("", 0, false, true, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_home), android.R.drawable.ic_menu_view, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_movement_list), android.R.drawable.ic_menu_agenda, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_agenda), android.R.drawable.ic_menu_my_calendar, true, false, false, true, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_accounts), android.R.drawable.ic_menu_manage, true, false, false, true, false));
		listModelDrawer.add(new ModelDrawer("", 0, false, false, true, false, false));
		listModelDrawer.add(new ModelDrawer("", 0, false, true, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_reports_by_date), android.R.drawable.ic_menu_today, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_reports_by_category), android.R.drawable.ic_menu_sort_by_size, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer("", 0, false, false, true, false, false));
		listModelDrawer.add(new ModelDrawer("", 0, false, true, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_icon_store), android.R.drawable.ic_menu_gallery, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_frequent_records), android.R.drawable.ic_menu_recent_history, true, false, false, false, false));
		listModelDrawer.add(new ModelDrawer(getString(R.string.main_settings), android.R.drawable.ic_menu_preferences, true, false, false, false, false));

		adapterDrawer = new AdapterDrawer(this, listModelDrawer);
		listDrawer.setAdapter(adapterDrawer);
		listDrawer.setOnItemClickListener(new SlideMenuClickListener());
		setChecked(currentFragment);
	}

	// Only logs the locale now in effect; nothing is changed here.
	private void setLocale() {
		// the chosen language is applied to every activity by Lingver, started in AppController
		Log.i(TAG, "setLocale(): " + getResources().getConfiguration().getLocales().get(0));
	}

	// The toolbar replaces the action bar, and the action bar's own title is turned off because
	// textTitle shows the screen name. The menu button opens layoutDrawer, and the config button
	// goes straight to settings through displayFragment's usual checks.
	private void setToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		actionButtonMenu = findViewById(R.id.actionButtonMenu);
		actionButtonConfig = findViewById(R.id.actionButtonConfig);
		actionButtonDate = findViewById(R.id.actionButtonDate);
		actionButtonAccount = findViewById(R.id.actionButtonAccount);
		actionButtonAdd = findViewById(R.id.actionButtonAdd);
		actionButtonSave = findViewById(R.id.actionButtonSave);
		actionButtonSearch = findViewById(R.id.actionButtonSearch);
		actionButtonScheduled = findViewById(R.id.actionButtonScheduled);
		actionButtonAddCategories = findViewById(R.id.actionButtonAddCategories);
		actionButtonTransfer = findViewById(R.id.actionButtonTransfer);
		actionButtonShare = findViewById(R.id.actionButtonShare);
		spinnerCategories = findViewById(R.id.spinnerCategories);
		imageCancelSearch = findViewById(R.id.imageCancelSearch);
		imageCancelFilter = findViewById(R.id.imageCancelFilter);
		editSearch = findViewById(R.id.editSearch);
		textTitle = findViewById(R.id.textTitle);
		textFilter = findViewById(R.id.textFilter);
		layoutSearch = findViewById(R.id.layoutSearch);
		layoutCategories = findViewById(R.id.layoutCategories);

		actionButtonMenu.setOnClickListener(view -> drawerLayout.openDrawer(layoutDrawer));
		actionButtonConfig.setOnClickListener(view -> displayFragment(FRAGMENT_SETTINGS));
		actionButtonAdd.setOnClickListener(view -> startActivityAddRecords(1));
	}

	// Both the toolbar add button and the single floating button pass 1; only the menu mode can
	// start the income and transfer types.
	private void startActivityAddRecords(int recordType) {
		// record_type: 0 income, 1 expense, 2 transfer
		Intent intent = new Intent(this, ActivityAddRecords.class);
		intent.putExtra("record_type", recordType);
		startActivity(intent);
	}

	private void setToolbarTitle(int title) {
		textTitle.setText(title);
	}

	// Loads every currency in _id order and marks the one whose ISO code matches the text now on
	// textCurrency. For example, after EUR has been picked once, reopening the list shows EUR
	// marked. The cursor is closed before the dialog is built, and a tap goes to selectCurrency.
	private void showDialogCurrencies(TextView textCurrency) {
		final List<ModelCurrency> currencies = new ArrayList<>();
		Cursor cursor = database.getCursor("SELECT iso_code, symbol FROM table_currencies ORDER BY _id");
		while (cursor.moveToNext()) {
			String isoCode = database.getString(cursor, "iso_code");
			currencies.add(new ModelCurrency(isoCode, database.getString(cursor, "symbol"), isoCode.equals(textCurrency.getText().toString())));
		}
		cursor.close();

		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		ListView listView = customDialog.setListViewDialog(R.id.listView);
		listView.setAdapter(new AdapterCurrencies(this, currencies));
		listView.setOnItemClickListener((parent, view, position, id) ->
				callSelectCurrency(currencies, textCurrency, dialog, parent, view, position, id));
	}

	// OK switches on the single floating button; Cancel only closes the dialog.
	private void showDialogEnableButtons() {
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
		customDialog.setTextDialog(R.id.textBody).setText(R.string.main_enable_buttons);
		customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(view -> callEnableFloatingButtonOnClick(this, dialog, view));
		customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(view -> callDismissDialog(dialog, view));
	}

	// Offers three choices: update this app from the store, open the licence app's store page, or
	// close the dialog.
	private void showDialogLicenseUpdate() {
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_main_license, true);
		customDialog.setTextDialog(R.id.textBody);
		customDialog.setButtonDialog(R.id.buttonUpdateApp).setOnClickListener(view -> callOpenAppMarket(this, dialog, view));
		customDialog.setButtonDialog(R.id.buttonLicenseApp).setOnClickListener(view -> callOpenLicenseMarket(this, dialog, view));
		customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(view -> callDismissLicenseUpdate(dialog, view));
	}

	// The field starts at the spinner placeholder text, which confirmCurrencyDialog treats as no
	// choice. The only button is OK, so the dialog stays open until a real currency is confirmed.
	private void showDialogVerifyCurrency() {
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_main_currency, false);
		customDialog.setTitleDialog(R.id.titleDialog);
		customDialog.setTextDialog(R.id.textBody);
		final TextView textCurrency = customDialog.setSpinnerDialog(R.id.textCurrency);
		textCurrency.setText(R.string.spinner_text);
		textCurrency.setOnClickListener(view -> callOpenCurrenciesOnClick(this, textCurrency, view));
		customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(view -> callConfirmCurrencyDialog(this, textCurrency, dialog, view));
	}

	// Builds the control lazily when none exists, but shows it only away from the settings screen.
	// In mode 0, setFloatingButton still leaves it null, so nothing is shown.
	private void showFloatingButton() {
		if (floatingActionButton == null) {
			setFloatingButton();
		}
		if (floatingActionButton != null && isFragmentForFAB) {
			floatingActionButton.setVisibility(View.VISIBLE);
		}
	}

	private void startActivityLicensePurchase() {
		startActivity(new Intent(this, ActivityLicensePurchase.class));
		overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
	}

	private void startToolShowDrawer() {
		// first-run hint on the menu button
		if (!preferences.getBoolean("tool_show_drawer", false)) {
			// The flag is saved before the hint is shown, so the hint appears only once even if it
			// is dismissed.
			preferences.edit().putBoolean("tool_show_drawer", true).apply();
			TapTargetView.showFor(this,
					TapTarget.forView(actionButtonMenu, getString(R.string.main_tool_drawer_title), getString(R.string.main_tool_drawer_text))
							.cancelable(true),
					new MainTapTargetListener(this));
		}
	}

	// Must run before any getInt on these keys, since getInt fails on a stored String. For
	// example, floating_button saved as "2" becomes the int 2, while a value already stored as an
	// int is left unchanged.
	private void updateNumericPreferences() {
		// settings that older versions kept as text are kept as numbers
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : new String[]{"floating_button", "notification_hours", "notification_minutes"}) {
			Object value = preferences.getAll().get(key);
			if (value instanceof String) {
				editor.putInt(key, Integer.parseInt((String) value));
			}
		}
		editor.apply();
	}

	// A currency counts as set when any row has selected='1'. If there is none, the verify dialog
	// opens.
	private void verifyCurrency() {
		Cursor cursor = database.getCursor("SELECT iso_code FROM table_currencies WHERE selected='1'");
		boolean isCurrencySet = cursor.moveToFirst();
		cursor.close();

		if (!isCurrencySet) {
			showDialogVerifyCurrency();
		}
	}

	// Writes user_city and user_country_code; apply saves them in the background without blocking.
	private void saveUserLocation(boolean located, String city, String countryCode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_city", city);
		editor.putString("user_country_code", countryCode);
		editor.apply();
	}

	// Only puts the chosen ISO code on the field and closes the list. Nothing is stored until
	// confirmCurrencyDialog runs.
	private static void selectCurrency(final List<ModelCurrency> currencies, TextView textCurrency, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		String isoCode = currencies.get(position).getIsoCode();
		textCurrency.setText(isoCode);
		dialog.dismiss();
	}

	private void openCurrenciesOnClick(final TextView textCurrency, View view) {
		showDialogCurrencies(textCurrency);
	}

	// The placeholder text means nothing has been picked, so an attention dialog appears and the
	// currency dialog stays open. With a real code, accounts without a currency receive it,
	// setISOCode stores it as the selected one, the current screen is rebuilt, a toast is shown
	// and the dialog closes.
	private void confirmCurrencyDialog(final TextView textCurrency, final Dialog dialog, View view) {
		String isoCode = textCurrency.getText().toString();

		if (!isoCode.equals(getString(R.string.spinner_text))) {
			database.updateEmptyCurrencyAccounts(isoCode);
			database.setISOCode(isoCode);
			// the screen shown again, so its amounts take the currency
			displayFragment(currentFragment);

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

	// Drawer rows map one-to-one to displayFragment positions, so the clicked index is passed
	// straight through.
	private class SlideMenuClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			displayFragment(position);
		}
	}

	// Sets mode 1 and shows the button. In mode 0 no button exists, so showFloatingButton calls
	// setFloatingButton, which reads the new value, builds the single button and hides the toolbar
	// add button.
	private void enableFloatingButtonOnClick(final Dialog dialogEnableButtons, View view) {
		// set floating action button in preferences
		preferences.edit().putInt("floating_button", 1).apply();

		// show button
		showFloatingButton();

		// dismiss dialog
		dialogEnableButtons.dismiss();
	}

	// Called by the delayed callback posted in onBackPressed.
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

	// Uses the same market-then-web fallback as openAppMarket, but for the licence app's store
	// page.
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

	// Called from the PRO-row dialog: closes the drawer, then opens the purchase screen with the
	// same animation pair as startActivityLicensePurchase.
	private void closeDrawerAndOpenPurchase(View view) {
		drawerLayout.closeDrawer(layoutDrawer);
		startActivity(new Intent(this, ActivityLicensePurchase.class));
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

	// Returns the field itself, so the tap-target listener acts on the live drawer.
	static DrawerLayout getDrawerLayout(ActivityMain main) {
		return main.drawerLayout;
	}

	// Entry points for the listeners created in this class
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

	// The OnChangeThemeListener callback: stores the new theme, reapplies its colours and rebuilds
	// the drawer list so the rows are drawn again.
	@Override
	public void updateTheme(String defaultTheme) {
		theme.setNewTheme(defaultTheme);
		setApplicationColor();
		setListDrawer();
	}

	// Lets the card views switch screens through displayFragment, with the same PRO and
	// interstitial rules as the drawer.
	@Override
	public void changeFragment(int fragment) {
		displayFragment(fragment);
	}

	// The OnFloatingButtonListener callback, also called once from onCreate, that rebuilds the
	// control from floating_button. The old menu is closed and the old button detached and nulled
	// first, so a switch from mode 2 to mode 1 leaves no stray menu.
	@Override
	public void setFloatingButton() {
		if (actionMenu != null) {
			actionMenu.close(false);
			actionMenu = null;
		}
		if (floatingActionButton != null) {
			floatingActionButton.detach();
			floatingActionButton = null;
		}

		// floating_button: 0 hidden, 1 one button, 2 a menu of income, expense and transfer
		int floatingButton = preferences.getInt("floating_button", 1);

		// Mode 2 builds the main button plus income (0), expense (1) and transfer (2) sub-buttons.
		// Mode 0 builds nothing and shows the toolbar add button instead.
		if (floatingButton == 1) {
			floatingActionButton = newFloatingButton(android.R.drawable.ic_input_add);
			floatingActionButton.setOnClickListener(view -> startActivityAddRecords(1));
		}
		else if (floatingButton == 2) {
			floatingActionButton = newFloatingButton(android.R.drawable.ic_input_add);
			buttonAddIncome = newSubActionButton(R.drawable.sign_round_income, R.color.green_500);
			buttonAddExpense = newSubActionButton(R.drawable.sign_round_expense, R.color.red_500);
			buttonTransfer = newSubActionButton(R.drawable.cat_transfer, R.color.blue_500);
			actionMenu = new FloatingActionMenu.Builder(this)
					.addSubActionView(buttonAddIncome)
					.addSubActionView(buttonAddExpense)
					.addSubActionView(buttonTransfer)
					.attachTo(floatingActionButton)
					.build();
			// Each sub-button closes the menu with animation before opening the add screen with
			// its own record type.
			buttonAddIncome.setOnClickListener(view -> {
				actionMenu.close(true);
				startActivityAddRecords(0);
			});
			buttonAddExpense.setOnClickListener(view -> {
				actionMenu.close(true);
				startActivityAddRecords(1);
			});
			buttonTransfer.setOnClickListener(view -> {
				actionMenu.close(true);
				startActivityAddRecords(2);
			});
		}

		// A rebuild while the settings screen is shown keeps the new button hidden.
		if (floatingActionButton != null && !isFragmentForFAB) {
			floatingActionButton.setVisibility(View.GONE);
		}
		actionButtonAdd.setVisibility(floatingButton == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setToolbarEnabled(boolean status, String text) {
		// the movement list's search and category filter take the title's place
		textTitle.setVisibility(status ? View.GONE : View.VISIBLE);
		layoutSearch.setVisibility(status ? View.VISIBLE : View.GONE);
		layoutCategories.setVisibility(status ? View.VISIBLE : View.GONE);
		// restoreToolbar calls this with false and empty text, which also clears the category
		// label.
		spinnerCategories.setText(text);
	}

	@Override
	public void onDestroy() {
		// The floating button is detached and the database opened in openDatabase is closed before
		// the activity is torn down.
		if (floatingActionButton != null) {
			floatingActionButton.detach();
		}
		database.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the first press and is only closed. Otherwise the first press sets
		// the flag and shows a toast, and a second press within 2000 ms lets super close the
		// activity. After that the flag resets and counting starts over.
		if (drawerLayout.isDrawerOpen(layoutDrawer)) {
			drawerLayout.closeDrawer(layoutDrawer);
			return;
		}

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		doubleBackToExitPressedOnce = true;
		functions.toast(R.string.main_back_again);
		new Handler(Looper.getMainLooper()).postDelayed(() -> callResetDoubleBackExit(this), 2000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes on to the drawer toggle.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult() > requestCode: " + requestCode + ", resultCode: " + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functions = new Functions(this);
		// updateNumericPreferences runs before anything reads these keys as ints.
		preferences = functions.getSharedPreferences();
		updateNumericPreferences();
		setLocale();
		setContentView(R.layout.activity_main);

		drawerLayout = findViewById(R.id.drawerLayout);
		layoutDrawer = findViewById(R.id.layoutDrawer);
		listDrawer = findViewById(R.id.listDrawer);
		// Theme needs drawerLayout, so the drawer views are loaded first. setToolbar must run
		// before setApplicationColor and before the toggle, which needs the toolbar.
		theme = new Theme(this, drawerLayout);
		customDialog = new CustomDialog(this);
		analytics = new SetAnalytics(this);
		iconFactory = new IconFactory(this);
		updateManager = new UpdateManager(this);
		bannerManager = new BannerManager(this, findViewById(R.id.layoutBannerMain));
		interstitialManager = new InterstitialManager(this);
		isTablet = getResources().getBoolean(R.bool.isTablet);

		openDatabase();
		setToolbar();
		setApplicationColor();

		// the menu button opens the drawer, so the toggle shows no icon of its own
		drawerToggle = new MainDrawerToggle(this, this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.addDrawerListener(drawerToggle);

		// Restoring state keeps the last screen across recreation, with home as the default when
		// no saved value exists.
		currentFragment = (savedInstanceState == null) ? FRAGMENT_HOME : savedInstanceState.getInt("current_fragment", FRAGMENT_HOME);
		setListDrawer();
		setFloatingButton();
		displayFragment(currentFragment);

		initializeOnBackground();
		requestLocation();

		// The licence dialog, the enable-buttons prompt and the drawer hint run only on a fresh
		// start, not on recreation.
		if (savedInstanceState == null) {
			checkLicenseOnDevice(true);
			confirmWayToAddRecords();
			startToolShowDrawer();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle after the state has been restored, so it matches whether the drawer is
		// open.
		drawerToggle.syncState();
	}

	@Override
	protected void onStop() {
		// The menu is closed without animation so it is not left open when the activity comes
		// back.
		if (actionMenu != null && actionMenu.isOpen()) {
			actionMenu.close(false);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// the drawer's adapter reads the licence when it is made: a licence bought meanwhile shows the PRO rows
		setListDrawer();
		// Passing false here means the licence-update dialog never appears on resume, while the
		// banner and ads still follow the current licence.
		checkLicenseOnDevice(false);
		updateManager.checkForUpdate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the last screen shown, which onCreate reads back.
		outState.putInt("current_fragment", currentFragment);
	}

}
