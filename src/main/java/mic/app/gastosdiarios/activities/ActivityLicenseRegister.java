/*
 * Runs the licence-registration screen in one of two modes. Opened normally, its button launches a
 * separate licence app by package name, and the email text opens a support-mail dialog built with
 * CustomDialog. Opened with a text extra, searchIntent stores that text as the user email, sets
 * both licence flags through PurchaseManager, and turns the screen into a success message whose
 * button returns to ActivityMain. onCreate must load functions and buttonOpenLicense before
 * searchIntent runs, because that method and the dialog both use them.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class ActivityLicenseRegister extends AppCompatActivity {

	// Constants
	private static final String TAG = "LICENSE_REGISTER";

	// Objects
	private Functions functions;
	/**
	 * Kept as a field because searchIntent changes its label and click action after onCreate has
	 * wired it to startAppLicense.
	 */
	private Button buttonOpenLicense;

	/**
	 * Only whether EXTRA_TEXT is present decides the path. A null extra leaves the default screen
	 * untouched, while a non-null string is saved as the email and switches the screen to the
	 * success state.
	 */
	private void searchIntent() {
		Log.i(TAG, "searchIntent()");

		// get intent for listen if any
		Intent intent = getIntent();
		Log.i(TAG, "action: " + intent.getAction());

		// getting the user email
		String extraEmail = intent.getStringExtra(Intent.EXTRA_TEXT);

		if (extraEmail != null) {
			// set email and license
			PurchaseManager purchaseManager = new PurchaseManager(ActivityLicenseRegister.this);
			// The email and both licence flags are written before any view changes. If a later
			// view lookup fails, the licence is still recorded.
			purchaseManager.setUserEmail(extraEmail);
			purchaseManager.setApkLicense(true);
			purchaseManager.setLicense(true);

			// messages
			String message01 = getString(R.string.message_found_01);
			String message02 = getString(R.string.message_found_02);
			String message03 = getString(R.string.message_success_01);

			message01 += " " + extraEmail;
			message02 += " 3";

			// objects
			TextView textTitle = findViewById(R.id.textTitle);
			TextView textMessage01 = findViewById(R.id.textMessage01);
			TextView textMessage02 = findViewById(R.id.textMessage02);
			TextView textMessage03 = findViewById(R.id.textMessage03);
			TextView textMessage04 = findViewById(R.id.textMessage04);

			// assign messages
			textTitle.setText(R.string.title_success);
			textMessage01.setText(message01);
			textMessage02.setText(message02);
			textMessage03.setText(message03);
			// The fourth line is set to GONE rather than emptied, so it takes no space in the
			// success layout.
			textMessage04.setVisibility(View.GONE);

			// set text in button
			buttonOpenLicense.setText(R.string.button_back);

			// set new click
			buttonOpenLicense.setOnClickListener(view -> startActivityMain());
		}
	}

	/**
	 * The body is whatever the user typed, then a blank line, then the device info from Functions.
	 * The subject is the app name and version. The message/rfc822 type asks for apps that handle
	 * email, and the chooser is titled with the app name.
	 */
	private void sendEmail(EditText editBody) {
		String body = editBody.getText().toString() + "\n \n" + functions.getDeviceInfo();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.setType("message/rfc822");

		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	/**
	 * The recipient field is filled with the support address and disabled, so the user cannot
	 * change it. The subject row is hidden because sendEmail sets the subject itself. Send starts
	 * disabled and is then left to the watcher that Functions attaches to the body field.
	 */
	private void showDialogEmail() {
		// load dialog
		final CustomDialog customDialog = new CustomDialog(this);
		final Dialog dialogEmail = customDialog.buildDialog(R.layout.dialog_send_mail, true);

		// set title
		customDialog.setTextDialog(R.id.textTitle);

		// set text
		customDialog.setTextDialog(R.id.textSendTo);

		// hide subject view
		View layoutSubject = dialogEmail.findViewById(R.id.layoutSubject);
		layoutSubject.setVisibility(View.GONE);

		// load objects
		EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
		EditText editBody = dialogEmail.findViewById(R.id.editBody);
		Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
		View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

		// set support email
		editSendTo.setText(R.string.support_email);
		editSendTo.setEnabled(false);

		// set actions
		buttonSend.setEnabled(false);
		editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));

		// set buttons
		buttonSend.setOnClickListener(view -> {
			// The body field itself is passed, so sendEmail reads the text as it is at the moment
			// of sending, before the dialog closes.
			sendEmail(editBody);
			dialogEmail.dismiss();
		});

		buttonCancel.setOnClickListener(view -> dialogEmail.dismiss());
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an ActivityMain already in the task and removes the
	 * activities above it. finish() drops this screen so Back does not return to it.
	 */
	private void startActivityMain() {
		Intent intent = new Intent(ActivityLicenseRegister.this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Turns the licence app's launch intent into an ACTION_SEND carrying a boolean EXTRA_TEXT and
	 * an app_version extra. If the package is not installed, getLaunchIntentForPackage returns
	 * null, the click only logs, and this screen stays open. If the package is found, this screen
	 * finishes after starting it.
	 */
	private void startAppLicense() {
		String appPackageName = "mic.app.gastosdiarios_licencia";

		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);

		if (intent != null) {
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, true);
			intent.putExtra("app_version", "3");
			intent.setType("text/plain");
			startActivity(intent);
			finish();
		}
		else {
			Log.i(TAG, "Package not found: " + appPackageName);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade-in/bottom-out pair animates this screen as it closes.
		overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_register);

		// objects instance
		TextView textEmail;
		TextView textAppVersion;
		functions = new Functions(this);

		// load views
		buttonOpenLicense = findViewById(R.id.buttonOpenLicense);
		textEmail = findViewById(R.id.textEmail);
		textAppVersion = findViewById(R.id.textAppVersion);

		// set app version
		textAppVersion.setText(functions.getAppVersion());

		// set onclick events
		buttonOpenLicense.setOnClickListener(view -> startAppLicense());

		// onclick email
		textEmail.setOnClickListener(view -> showDialogEmail());

		// verify intent
		searchIntent();
	}

	/**
	 * Back is routed to onBackPressed so the closing animation plays. Returning false for every
	 * key, Back included, reports the event as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return false;
	}

}
