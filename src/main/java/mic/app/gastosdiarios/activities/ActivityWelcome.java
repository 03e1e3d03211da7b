package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * First screen of a new installation. Its button is the only place that clears "first_open"; it
 * then hands over to the privacy policy, which ends in the main screen or closes.
 */
public class ActivityWelcome extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_WELCOME";

    private void startActivityPrivacyPolicy() {
        Log.i(TAG, "startActivityPrivacyPolicy()");
        // Set to false here and nowhere else, before the privacy policy is shown, so a refusal
        // there leaves it false.
        new Functions(this).getSharedPreferences().edit().putBoolean("first_open", false).apply();

        Intent intent = new Intent(this, ActivityPrivacyPolicy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finished so that going back from the privacy policy does not return here.
        finish();
    } /* startActivityPrivacyPolicy */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        View buttonStart = findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(view -> startActivityPrivacyPolicy());
    } /* onCreate */
}
