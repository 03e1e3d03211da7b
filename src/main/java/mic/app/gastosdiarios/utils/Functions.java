package mic.app.gastosdiarios.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Small helpers shared by the screens: preferences, toasts, dates (stored as dd/MM/yyyy and
 * HH:mm), numbers, device and app facts.
 */
public class Functions {

    private static final String TAG = "FUNCTIONS";

    /**
     * Name prefixes of the strings that come from the libraries, not from the app; they are left
     * out of the strings offered for translation.
     */
    private static final String LIBRARY_STRINGS = "^(abc|androidx|appbar|bottom_sheet|bottomsheet"
            + "|character_counter|chip|clear_text|common|error|exposed_dropdown|fab|fingerprint"
            + "|hide_bottom|icon_content|item_view|m3|material|mtrl|password_toggle|path_password"
            + "|search_menu|status_bar|summary_collapsed|default|generic|confirm_device"
            + "|use_fingerprint|google|offline|call_notification|copy_toast|fallback_menu)_.*";

    private final Context context;

    public Functions(Context context) {
        this.context = context;
    } /* Functions */

    /**
     * The app's default preferences.
     */
    public SharedPreferences getSharedPreferences() {
        // This is the same file PreferenceManager.getDefaultSharedPreferences uses, so settings
        // screens and this code share values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    } /* getSharedPreferences */

    public void toast(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } /* toast */

    /**
     * Today as dd/MM/yyyy.
     */
    public String getDate() {
        // Locale.US keeps ASCII digits whatever the device language.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(Calendar.getInstance().getTime());
    } /* getDate */

    /**
     * The day of a dd/MM/yyyy date, e.g. 7 for "07/03/2024".
     */
    public int getDayInteger(String date) {
        // These are fixed positions: day and month must have two digits. "7/3/2024" gives a wrong
        // part or throws.
        return Integer.parseInt(date.substring(0, 2));
    } /* getDayInteger */

    public int getMonthInteger(String date) {
        return Integer.parseInt(date.substring(3, 5));
    } /* getMonthInteger */

    public int getYearInteger(String date) {
        return Integer.parseInt(date.substring(6, 10));
    } /* getYearInteger */

    /**
     * Two digits at least: 7 gives "07", 12 gives "12".
     */
    public String doubleDigit(int number) {
        // Negative numbers are left as they are: -5 gives "-5".
        return (number >= 0 && number < 10) ? "0" + number : String.valueOf(number);
    } /* doubleDigit */

    /**
     * A time of 12 hours ("8:05 pm", "12:30 a.m.") as HH:mm ("20:05", "00:30"). A time without
     * am/pm is already of 24 hours and only gets two-digit hours.
     */
    public String time12to24(String time) {
        String lower = time.trim().toLowerCase(Locale.US);
        int colon = lower.indexOf(':');
        // The time needs a colon with two minute digits after it. Without a colon, substring
        // throws StringIndexOutOfBoundsException.
        int hour = Integer.parseInt(lower.substring(0, colon).trim());
        String minutes = lower.substring(colon + 1, colon + 3);
        // Points are dropped so that "a.m." and "p.m." read as "am" and "pm".
        String suffix = lower.substring(colon + 3).replace(".", "").trim();
        // 12 pm stays 12: "12:15 pm" gives "12:15".
        if (suffix.equals("pm") && hour < 12) {
            hour += 12;
        }
        if (suffix.equals("am") && hour == 12) {
            hour = 0;
        }
        return doubleDigit(hour) + ":" + minutes;
    } /* time12to24 */

    /**
     * A dd/MM/yyyy date in the order of the "date_format" setting ("dd/mm/yyyy", "mm/dd/yyyy"
     * or "yyyy/mm/dd"). A date that is not dd/MM/yyyy is returned as it is.
     */
    public String getDateToDisplay(String date) {
        // Null and short values are passed back unchanged rather than cut.
        if (date == null || date.length() < 10) {
            return date;
        }
        String day = date.substring(0, 2);
        String month = date.substring(3, 5);
        String year = date.substring(6, 10);
        // Any other setting value falls through to the default day-first order.
        String format = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        switch (format) {
            case "mm/dd/yyyy":
                return month + "/" + day + "/" + year;
            case "yyyy/mm/dd":
                return year + "/" + month + "/" + day;
            default:
                return day + "/" + month + "/" + year;
        }
    } /* getDateToDisplay */

    /**
     * The actions on a list item: edit, then delete, then copy when withCopy is true.
     */
    public List<ModelImageText> getListActions(boolean withCopy) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.theme_option_edit, R.string.utils_action_edit));
        list.add(new ModelImageText(R.drawable.theme_option_delete, R.string.utils_action_delete));
        if (withCopy) {
            list.add(new ModelImageText(R.drawable.theme_option_copy, R.string.utils_action_copy));
        }
        return list;
    } /* getListActions */

    /**
     * Enables the button only while the field holds some text other than spaces.
     */
    public TextWatcher getWatcher(EditText editText, View button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!editText.getText().toString().trim().isEmpty());
            }
        };
    } /* getWatcher */

    /**
     * The text without its trailing spaces.
     */
    public String trimEnd(String text) {
        int end = text.length();
        // Text that is empty or all spaces gives "".
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    } /* trimEnd */

    /**
     * How long the delete animation of a list row lasts, in milliseconds.
     */
    public long getAnimationDelay() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
        // E.g. an offset of 100 and a duration of 300 give 400, the time to wait before the row is
        // removed.
        return animation.getStartOffset() + animation.getDuration();
    } /* getAnimationDelay */

    /**
     * A number typed with a point or a comma; text that is not a number gives 0.
     */
    public double strToDouble(String text) {
        try {
            // The text must not be null. "1,5" gives 1.5, but "1.234,5" becomes "1.234.5" and
            // gives 0.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            Log.i(TAG, "strToDouble(): not a number: " + text);
            return 0D;
        }
    } /* strToDouble */

    /**
     * The value rounded to two decimals, without trailing zeros: 2.456 gives "2.46", 3.0 gives
     * "3". Infinity and NaN are written as Java writes them.
     */
    public String roundDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // valueOf goes through the double's shortest decimal text, so 2.675 rounds up to 2.68
        // instead of down from its binary value.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        // toPlainString keeps 100 as "100"; stripTrailingZeros alone would print "1E+2".
        return rounded.stripTrailingZeros().toPlainString();
    } /* roundDouble */

    /**
     * The photos of a movement, stored as paths separated by commas, as a list of paths.
     */
    public List<String> stringToList(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            // Blank items are skipped: "a.jpg, ,b.jpg " gives [a.jpg, b.jpg], and null gives an
            // empty list.
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    } /* stringToList */

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    } /* isTablet */

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    } /* isLandscape */

    public boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    } /* isTabletLandscape */

    /**
     * The app's page in the market, to follow "market://" or the store's web address.
     */
    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    } /* getPackageApp */

    /**
     * The page of the companion licence app in the market, to follow "market://" or the store's
     * web address.
     */
    public String getPackageLicense() {
        return "details?id=mic.app.gastosdiarios_licencia";
    } /* getPackageLicense */

    public String getAppVersion() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion(): " + e.getMessage());
            // On failure the version is empty, and getAppNameAndVersion then ends in a space.
            return "";
        }
    } /* getAppVersion */

    public String getAppNameAndVersion() {
        return context.getString(R.string.app_name) + " " + getAppVersion();
    } /* getAppNameAndVersion */

    /**
     * The app and device facts that go at the end of a mail to support.
     */
    public String getDeviceInfo() {
        return getAppNameAndVersion() + "\n"
                + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + Locale.getDefault();
    } /* getDeviceInfo */

    /**
     * Opens the page of frequent questions in the browser.
     */
    public void openFAQ() {
        Uri uri = Uri.parse(context.getString(R.string.utils_faq_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // This flag is needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no app can open the link.
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();
        }
    } /* openFAQ */

    /**
     * The app's own texts, sorted, for the translation suggestions.
     */
    public List<String> getListStrings() {
        List<String> list = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            if (field.getName().matches(LIBRARY_STRINGS)) {
                continue;
            }
            try {
                // The fields of R.string are static int ids, so no instance is passed.
                String text = context.getString(field.getInt(null));
                // A text shared by several ids is kept once.
                if (!text.trim().isEmpty() && !list.contains(text)) {
                    list.add(text);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getListStrings(): " + field.getName());
            }
        }
        Collections.sort(list, String::compareToIgnoreCase);
        return list;
    } /* getListStrings */

    public List<String> getListFromResource(int resource) {
        // Arrays.asList is fixed-size; the copy lets callers add and remove items.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(resource)));
    } /* getListFromResource */

} /* Class */
