/*
 * Gates entry to the main screen behind a stored password, with an optional biometric prompt.
 * onCreate reads the saved password from shared preferences and wires the enter button, which
 * compares the typed text with it and opens ActivityMain on a match. onResume starts the biometric
 * path when the "password_biometric" preference is true: authenticateWithBiometric checks what the
 * device supports, then startBiometricScanner shows the prompt, and its success callback updates
 * the screen and opens the main screen. Recovery goes through a confirmation dialog that launches
 * ServerApi with the recover-password action.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityPassword extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_PASSWORD";
    private BiometricPrompt biometricPrompt;
    private CustomDialog customDialog;
    private boolean one;
    private boolean two;
    private boolean three = false;
    private ImageView imagePadlock;
    /**
     * Starts at 1, so in the padlock listener the first tap makes it 2, the second makes it 3, and
     * the third tap reaches the reset branch.
     */
    private int counter = 1;
    private TextView textTitle;
    private SharedPreferences preferences;
    private Functions functions;
    /**
     * Read once in onCreate, so a password changed elsewhere is not seen until this activity is
     * created again.
     */
    private String password;

    private void authenticateWithBiometric() {

        // Below Android 6.0 nothing is shown apart from a log line, and the typed password is the
        // only way through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            BiometricManager biometricManager = BiometricManager.from(this);

            // Only BIOMETRIC_SUCCESS opens the prompt. The three listed errors are just logged,
            // and any other result code falls out of the switch with nothing done, which leaves
            // the password field in use.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    startBiometricScanner();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.i(TAG, "There is no biometric hardware!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.i(TAG, "The biometric hardware is unavailable!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.i(TAG, "The user does not have any biometric enrolled!");
                    break;
            }

        } else {
            Log.i(TAG, "This feature requires Android 6.0 or higher.");
        }
    }

    /**
     * The library requires a negative button text when no device-credential authenticator is
     * allowed, so build() would fail without it.
     */
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.biometric_dialog_subtitle))
                .setDescription(getString(R.string.biometric_dialog_message))
                .setNegativeButtonText(getString(R.string.button_cancel))
                .build();
    }

    /**
     * The recovery mail is sent by the ServerApi activity, which reads the action from the
     * "server_action" extra.
     */
    private void sendMailByServer() {

        Intent intent = new Intent(this, ServerApi.class);
        intent.putExtra("server_action", ServerApi.ACTION_RECOVER_PASSWORD);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showDialogConfirmMail() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_07);
        // The mail request starts before the dialog is dismissed. Cancel only closes the dialog.
        buttonOk.setOnClickListener(view1 -> {
            sendMailByServer();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * CLEAR_TOP together with finish() removes this screen, so Back from the main screen cannot
     * return to the password prompt.
     */
    private void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startBiometricScanner() {

        // Shows the fingerprint icon while the prompt is active. The error callback puts the
        // padlock back if the user cancels.
        imagePadlock.setImageResource(R.drawable.fingerprint);

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // The screen is updated before navigating, so the success state shows during the
                // fade transition.
                updateScreen();
                startActivityMain();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A failed match only logs, because the prompt stays open and lets the user try
                // again.
                Log.i(TAG, "App could not authenticate your biometric. ¡Please, try again!");
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errorString) {
                super.onAuthenticationError(errorCode, errorString);

                // Only the Cancel button restores the padlock icon. Other error codes are just
                // logged.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    if (biometricPrompt != null) {
                        imagePadlock.setImageResource(R.drawable.padlock);
                        biometricPrompt.cancelAuthentication();
                    }
                }
                Log.i(TAG, getString(R.string.biometric_error) + " " + errorCode + ": " + errorString);
            }
        };

        // Callbacks run through MainThreadExecutor because they change views, which must happen on
        // the UI thread.
        biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), callback);

        biometricPrompt.authenticate(buildBiometricPrompt());
    }

    private void updateScreen() {
        imagePadlock.setImageResource(R.drawable.done);
        textTitle.setText(R.string.biometric_succeed);
        // Hides every password-entry control, so nothing can be typed after a biometric success.
        findViewById(R.id.text1).setVisibility(View.GONE);
        findViewById(R.id.editPassword).setVisibility(View.GONE);
        findViewById(R.id.buttonOk).setVisibility(View.GONE);
        findViewById(R.id.textRecover).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();
        password = preferences.getString("password", "");

        setContentView(R.layout.activity_password);
        new SetAnalytics(this);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        textTitle = theme.setTextView(R.id.textTitle);
        imagePadlock = findViewById(R.id.imagePadlock);
        EditText passwordField = theme.setEditText(R.id.editPassword);
        View buttonEnter = theme.setButton(R.id.buttonOk);
        View textRecover = theme.setTextView(R.id.textRecover);

        // From the third tap onward this turns password protection off, clears the stored password
        // and opens the main screen. Earlier taps only advance the counter.
        imagePadlock.setOnClickListener(v -> {
            if (counter >= 3) {
                functions.toast(R.string.message_toast_08);
                preferences.edit().putBoolean("password_enabled", false).apply();
                preferences.edit().putString("password", "").apply();
                startActivityMain();
            } else {
                counter++;
            }
        });
        imagePadlock.setClickable(false);

        buttonEnter.setOnClickListener(v -> {
            String dataUser = passwordField.getText().toString();

            // An exact, case-sensitive string comparison with the stored value. On a mismatch the
            // user stays on this screen and sees a toast.
            if (password.equals(dataUser)) {
                startActivityMain();
            } else {
                if (dataUser.equals("1")) {
                    one = true;
                }
                if (dataUser.equals("2")) {
                    two = true;
                }
                if (dataUser.equals("3")) {
                    three = true;
                }
                functions.toast(R.string.message_toast_07);
            }
        });

        textRecover.setOnClickListener(v -> showDialogConfirmMail());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the prompt appears again whenever the user comes back to this
        // screen while the preference is set.
        if (preferences.getBoolean("password_biometric", false)) {
            authenticateWithBiometric();
        }
    }

    /**
     * An Executor that posts each Runnable to a Handler on the main looper, so the commands run on
     * the UI thread in the order they were posted.
     */
    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
