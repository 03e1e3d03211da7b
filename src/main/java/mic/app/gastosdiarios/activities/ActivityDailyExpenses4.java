package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.ButtonGoogleLogin;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Import from version 4: signs in with Google, looks the email up on the server and, when the
 * server knows it, sends the database to the user's subscription there.
 */
public class ActivityDailyExpenses4 extends AppCompatActivity {

    private static final String TAG = "DAILY_EXPENSES_4";

    // The sign-in service told to the server: Google.
    private static final int SERVICE_GOOGLE = 1;

    private ServerDailyExpenses4 server;
    private TextView textMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses4);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.de4_title);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        textMessage = theme.setTextView(R.id.textMessage);
        theme.setButton(R.id.buttonGoogle);

        server = new ServerDailyExpenses4(this);
        // The button starts the sign-in; offline it only says there is no network.
        new ButtonGoogleLogin(this, this, (state, email) -> {
            // Only a successful sign-in goes on to the search.
            if (state) searchUser(email);
        });
    } /* onCreate */

    private void searchUser(String email) {
        Log.i(TAG, "searchUser(): " + email);
        textMessage.setText(getString(R.string.de4_searching, email));
        // request false means the server could not be reached, and result holds the error. When
        // the user is found, result holds the subscription id as text.
        server.requestSearchUser(email, "", SERVICE_GOOGLE, (request, found, result) -> {
            if (!request) {
                textMessage.setText(getString(R.string.server_error, result));
            } else if (!found) {
                textMessage.setText(getString(R.string.de4_not_found, email));
            } else {
                sendDatabase(email, result);
            }
        });
    } /* searchUser */

    /**
     * Sends the database to the subscription the server answered (its id as text).
     */
    private void sendDatabase(String email, String pkSubscription) {
        // An answer that is not an integer is treated as no subscription.
        int idSubscription;
        try {
            idSubscription = Integer.parseInt(pkSubscription);
        } catch (NumberFormatException e) {
            textMessage.setText(getString(R.string.de4_no_subscription, email));
            return;
        }
        textMessage.setText(R.string.de4_sending);
        server.requestSendDatabase(idSubscription, email, (request, result) -> {
            if (!request) {
                textMessage.setText(getString(R.string.server_error, result));
            } else if (result.equals(String.valueOf(idSubscription))) {
                textMessage.setText(getString(R.string.de4_sent, result));
            } else {
                textMessage.setText(getString(R.string.de4_refused, result));
            }
        });
    } /* sendDatabase */

} /* Class */
