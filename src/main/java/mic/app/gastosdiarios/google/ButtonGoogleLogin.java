/*
 * Ties a layout button to a Google sign-in that ends in a Firebase sign-in, and reports the result
 * to an OnSignIn listener. The constructor binds the button to start, builds the Google client and
 * registers the activity-result callback. start checks the network and shows a progress dialog. It
 * then either reports an existing Firebase user or launches the Google sign-in intent. The
 * callback takes the returned account to authWithGoogle, which swaps its ID token for a Firebase
 * credential. isSigned and user are set at construction or after a successful Firebase sign-in,
 * and are read by start and getEmail.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.NetworkState;

public class ButtonGoogleLogin {

    private final String TAG = "GOOGLE_LOGIN";

    private final AppCompatActivity activity;
    private final Context context;
    private final GoogleSignInClient client;
    private final FirebaseAuth auth;
    private final ActivityResultLauncher<Intent> requestSignInGoogle;
    private final CustomDialog customDialog;
    private final OnSignIn listener;
    private ProgressDialog progressDialog;
    /**
     * Only ever set to true here, so once signed, start no longer launches the Google intent for
     * the life of this object.
     */
    private boolean isSigned;
    private FirebaseUser user;

    public ButtonGoogleLogin(AppCompatActivity activity, Context context, OnSignIn listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        this.customDialog = new CustomDialog(context);
        Button button = activity.findViewById(R.id.buttonGoogle);
        button.setOnClickListener(v -> start());

        client = GoogleSignIn.getClient(activity, getGoogleSignInOptions());
        auth = FirebaseAuth.getInstance();
        // An existing Firebase session marks the object as signed in and shows that account's
        // email as the button text.
        if (auth.getCurrentUser() != null) {
            isSigned = true;
            user = auth.getCurrentUser();
            button.setText(getEmail());
        }
        // registerForActivityResult has to run before the activity reaches STARTED, so this
        // constructor must be called early, for example from onCreate.
        requestSignInGoogle = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Closes the progress dialog shown by start, whatever the result code is.
                    dismissDialogProgress();
                    int resultCode = result.getResultCode();
                    Log.i(TAG, "requestSignInGoogle: " + resultCode);
                    // Any code other than RESULT_OK, such as the user backing out of the chooser,
                    // only shows a short toast and never calls the listener.
                    if (resultCode == Activity.RESULT_OK) {
                        Task<GoogleSignInAccount> accountTask =
                                GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // getResult throws ApiException when Google sign-in failed; that path
                            // shows a toast and does not notify the listener.
                            GoogleSignInAccount account =
                                    accountTask.getResult(ApiException.class);
                            authWithGoogle(account);
                        } catch (ApiException e) {
                            Log.e(TAG, "requestSignInGoogle: " + e.getMessage());
                            Toast.makeText(context, "requestSignInGoogle: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "requestSignInGoogle -> resultCode: " + resultCode,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void authWithGoogle(GoogleSignInAccount account) {
        Log.i(TAG, "authWithGoogle()");
        if (account != null) {
            // Only the Google ID token is passed and the access token is null; the token exists
            // because the sign-in options request it with default_web_client_id.
            AuthCredential credential =
                    GoogleAuthProvider.getCredential(account.getIdToken(), null);
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(activity, task -> {
                        // The result callback has usually dismissed the dialog already; dismissing
                        // it a second time has no effect.
                        dismissDialogProgress();
                        if (task.isSuccessful()) {
                            isSigned = true;
                            user = auth.getCurrentUser();
                            listener.onSigned(true, getEmail());
                        } else {
                            Exception e = task.getException();
                            if (e != null) {
                                String err = "authWithGoogle(): " + e.getMessage();
                                customDialog.showDialog(R.string.message_error_try_again, err,
                                        R.layout.dialog_attention);
                            }
                            // Every failed Firebase sign-in notifies the listener with false and
                            // an empty email, even when no exception is available to show.
                            listener.onSigned(false, "");
                        }
                    });
        } else {
            // A null account shows only the error dialog, and the listener is not called.
            customDialog.showDialog(R.string.message_error_try_again, "account is null",
                    R.layout.dialog_attention);
        }
    }

    private void dismissDialogProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Returns an empty string while no Firebase user has been stored.
     */
    private String getEmail() {
        String email = "";
        if (user != null) {
            email = user.getEmail();
        }
        return email;
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    private void showDialogProgress() {
        progressDialog = ProgressDialog.show(context, context.getString(R.string.message_progress_07),
                context.getString(R.string.message_progress_05));
    }

    public void start() {
        Log.i(TAG, "start()");
        // When offline, start shows an attention dialog instead, with no progress dialog and no
        // listener call.
        if (new NetworkState(context).isOnline()) {
            showDialogProgress();
            // An already signed-in user is reported at once, and the dialog opened just above is
            // closed again.
            if (isSigned) {
                listener.onSigned(true, getEmail());
                dismissDialogProgress();
            } else {
                requestSignInGoogle.launch(client.getSignInIntent());
            }
        } else
            customDialog.showDialog(R.string.message_not_network, "", R.layout.dialog_attention);
    }

    public interface OnSignIn {
        /**
         * Gets true with the account email on success, or false with an empty string when Firebase
         * sign-in fails.
         */
        void onSigned(Boolean state, String email);
    }
}
