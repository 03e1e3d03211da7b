/*
 * Shows the privacy-policy consent screen. Agree stores "privacy_policy_accepted" as true, then
 * opens ActivityMain and closes this screen. Disagree only finishes, so nothing is stored. Two
 * text views open the policy and terms web pages in an external viewer.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityPrivacyPolicy extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_PRIVACY_POLICY";

    /**
     * If no installed app handles ACTION_VIEW for the link, startActivity throws. That case is
     * caught here, so the user gets a toast instead of a crash.
     */
    private void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    private void startActivityMain() {
        Functions functions = new Functions(this);
        SharedPreferences preferences = functions.getSharedPreferences();
        // The consent flag is queued with apply() before navigation, so the next launch already
        // sees it as accepted.
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();

        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Button buttonAgree = findViewById(R.id.buttonAgree);
        Button buttonDisagree = findViewById(R.id.buttonDisagree);
        TextView textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        TextView textTermsOfUse = findViewById(R.id.textTermsOfUse);

        buttonAgree.setOnClickListener(view -> startActivityMain());
        // Closes the screen without writing the flag, so consent is still missing on the next
        // launch.
        buttonDisagree.setOnClickListener(view -> finish());

        textPrivacyPolicy.setOnClickListener(view -> openLink("https://company.example/noticeofprivacy/"));
        textTermsOfUse.setOnClickListener(view -> openLink("https://company.example/termsandconditions/"));
    }
}
