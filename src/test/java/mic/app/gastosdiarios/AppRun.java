package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host (Robolectric), as from the launcher, and shows where it ends up.
 * Not part of the test run (surefire leaves it out); run it with
 * mvn -o -q test -Dtest=AppRun [-Dapp.activity=ActivityMain]
 * It follows each started activity, prints the visible texts of the last screen and saves a PNG
 * of it in target/app-run-NAME.png. app.activity names another activity to start with (a simple
 * name of the activities package, or a full class name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty property starts the launcher activity, as the launcher would.
        String name = System.getProperty("app.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // A name with a dot is taken as a full class name. Any other name is looked up in the
            // activities package.
            String className = name.contains(".") ? name : "mic.app.gastosdiarios.activities." + name;
            intent = new Intent().setClassName(context, className);
        }

        Activity activity = start(intent);
        // At most ten hops, so activities that keep starting one another cannot keep the run going
        // forever.
        for (int hop = 0; hop < 10; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component names no class to build, so the run stops on the
            // activity that sent it.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = start(next);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("AppRun: screen " + activity.getClass().getName());
        printTexts(root);

        // A decor view that was never laid out measures 0, and a bitmap cannot be 0 wide or high.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/app-run-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppRun: picture " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("AppRun: starting " + type.getName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Three seconds of main-looper time run posted and delayed work, such as a timer that
        // opens the next screen, before the next started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private void printTexts(View view) {
        // isShown() is false when the view or any ancestor is hidden, so a hidden group is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("AppRun: text \"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
