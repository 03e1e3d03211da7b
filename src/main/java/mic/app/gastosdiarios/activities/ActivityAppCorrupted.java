package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;

/**
 * Shown by the splash when the app's resources can't be read (an incomplete installation). It
 * only tells so; its button closes the app.
 */
public class ActivityAppCorrupted extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_corrupted);
        View buttonClose = findViewById(R.id.buttonClose);
        // finishAffinity closes this activity and those below it in the task, so there is nothing
        // to go back to.
        buttonClose.setOnClickListener(view -> finishAffinity());
    } /* onCreate */
}
