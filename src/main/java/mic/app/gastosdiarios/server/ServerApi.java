/*
 * Runs one server request, picked by the "server_action" Intent extra, and shows its outcome on
 * screen. onCreate wires the views and branches to requestRecoverPassword (4) or requestSendBackup
 * (5). Any other value, including the default 0 when the extra is absent, closes the activity at
 * once. Both requests build JSON parameters and hand them to sendRequest, which posts them to the
 * configured server root. Every outcome (success, refusal or network error) ends in showAnswer.
 */
package mic.app.gastosdiarios.server;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Sends one request to the server, chosen by the Intent int extra "server_action", and shows the
 * server's answer: 4 asks for the password-recovery mail, 5 sends a JSON backup of the database.
 */
public class ServerApi extends AppCompatActivity {

    private static final String TAG = "SERVER_API";

    public static final int ACTION_RECOVER_PASSWORD = 4;
    public static final int ACTION_SEND_BACKUP = 5;

    private SharedPreferences preferences;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_api);

        preferences = new Functions(this).getSharedPreferences();
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        buttonClose = findViewById(R.id.buttonClose);
        // The close button stays hidden until showAnswer runs, so it appears only once the request
        // has an outcome.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(v -> finish());

        int action = getIntent().getIntExtra("server_action", 0);
        Log.i(TAG, "server_action: " + action);

        if (action == ACTION_RECOVER_PASSWORD) {
            requestRecoverPassword();
        } else if (action == ACTION_SEND_BACKUP) {
            requestSendBackup();
        } else {
            finish();
        }
    } /* onCreate */

    private void requestRecoverPassword() {
        // The same email goes into the request and into the message shown afterwards.
        String email = preferences.getString("password_email", "");
        JSONObject params = new JSONObject();
        try {
            params.put("type_request", "json_recover");
            params.put("server", "MAIN");
            params.put("email", email);
            params.put("password", preferences.getString("password", ""));
        } catch (JSONException e) { Log.e(TAG, "requestRecoverPassword(): " + e.getMessage()); }

        sendRequest(params, response -> {
            // The mail counts as sent only when both status and found are 1. optInt reads a
            // missing field as 0, so that case gets the unknown-address message.
            boolean taken = response.optInt("status") == 1 && response.optInt("found") == 1;
            showAnswer(getString(taken ? R.string.server_recover_sent : R.string.server_recover_unknown, email));
        });
    } /* requestRecoverPassword */

    private void requestSendBackup() {
        // Each send gets a fresh UUID. It labels the backup data, goes to the server as id_backup,
        // and is shown to the user on success.
        String idBackup = UUID.randomUUID().toString();
        JSONObject params = new JSONObject();
        try {
            params.put("type_request", "json_backup");
            params.put("server", "MAIN");
            params.put("id_backup", idBackup);
            params.put("data", new CreateJsonBackup(this).getJsonBackup(idBackup));
        } catch (JSONException e) { Log.e(TAG, "requestSendBackup(): " + e.getMessage()); }

        sendRequest(params, response -> {
            if (response.optInt("status") == 1) {
                showAnswer(getString(R.string.server_backup_sent, idBackup));
            } else {
                // optString gives "" when the server sends no message.
                showAnswer(getString(R.string.server_backup_refused, response.optString("message")));
            }
        });
    } /* requestSendBackup */

    private void sendRequest(JSONObject params, Response.Listener<JSONObject> listener) {
        // A "server_root" preference, when present, replaces the built-in
        // ServerDailyExpenses4.ROOT address.
        String root = preferences.getString("server_root", ServerDailyExpenses4.ROOT);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, root, params, listener,
                error -> showAnswer(getString(R.string.server_error, String.valueOf(error.getMessage()))));
        // The arguments are an initial timeout of 0 ms, at most one retry and a backoff multiplier
        // of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The listeners run when the response or error arrives, after onCreate has already
        // returned.
        AppController.getInstance().addToRequestQueue(request);
    } /* sendRequest */

    /**
     * Called once per request, from whichever listener fires. It stops the spinner and shows the
     * answer with the close button.
     */
    private void showAnswer(String answer) {
        Log.i(TAG, "answer: " + answer);
        progressAction.setVisibility(View.GONE);
        textMessage.setText(answer);
        buttonClose.setVisibility(View.VISIBLE);
    } /* showAnswer */

} /* Class */
