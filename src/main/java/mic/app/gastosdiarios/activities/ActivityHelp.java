/*
 * Wraps the help fragment in a themed screen. Theme styles the layout and toolbar, and the toolbar
 * serves as the action bar. Its navigation click is routed to onBackPressed so that it plays the
 * same slide-out as the system back button.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentHelp;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Hosts FragmentHelp under a toolbar whose navigation button goes back to the settings.
 */
public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_help);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        // Calling onBackPressed rather than finish makes the toolbar button run the animation
        // below too.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Skipped after recreation, when the fragment manager has already put back the saved
        // fragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, new FragmentHelp())
                    .commit();
        }
    } /* onCreate */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed(), which closes the screen that this transition
        // animates.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    } /* onBackPressed */

} /* Class */
