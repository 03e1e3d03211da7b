/*
 * Shows a scrollable list of photos passed in by the starting screen. onCreate turns the "photos"
 * string extra into a list with Functions.stringToList and hands it to AdapterPhotos on a
 * ListView. The close button and the hardware back key both go through onBackPressed, so each exit
 * plays the same bottom-out animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterPhotos;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityShowPhotos extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title and home/up elements are turned off, so the toolbar shows only its custom
        // content.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        Functions functions = new Functions(this);
        // Throws NullPointerException if the activity is started without extras, so callers must
        // always pass the "photos" string.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        List<String> images = functions.stringToList(bundle.getString("photos"));

        theme.setActionButton(R.id.actionButtonClose).setOnClickListener(v -> onBackPressed());

        ListView listView = findViewById(R.id.listPhotos);
        AdapterPhotos adapterPhotos = new AdapterPhotos(this, images);
        listView.setAdapter(adapterPhotos);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed for the custom animation. Returning false reports every
        // key as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
}
