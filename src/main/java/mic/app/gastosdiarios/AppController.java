package mic.app.gastosdiarios;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.yariksoffice.lingver.Lingver;

/**
 * The app's Application: sets up the language switcher and keeps the one Volley request queue
 * that the server requests go through.
 */
public class AppController extends Application {

    private static final String TAG = "APP_CONTROLLER";

    /**
     * Set in onCreate, so it stays null until the Application has been created.
     */
    private static AppController instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        instance = this;
        Lingver.init(this);
    } /* onCreate */

    public static synchronized AppController getInstance() {
        return instance;
    } /* getInstance */

    /**
     * Built on first use with the application context, so the queue is not tied to any activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    } /* getRequestQueue */

    public <T> void addToRequestQueue(Request<T> request) {
        // Every request gets the same tag, so the whole queue can be found by it.
        request.setTag(TAG);
        getRequestQueue().add(request);
    } /* addToRequestQueue */

} /* Class */
