/*
 * Collects an amount, a detail, one or two accounts, a category and a date, checks them, and
 * writes the record through Database.insertMovement. The record type sets the sign ("+" for
 * income, "-" otherwise) and chooses whether the category row or the target account row is shown.
 * The category list is always read for the current account and sign, so changing the source
 * account drops a category that account lacks. Opening the category editor sets flags in the
 * shared preferences before launch; the result callback reads the new category from them and
 * resets them.
 */
package mic.app.gastosdiarios.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Record screen: adds an income, an expense or a transfer, as the int extra "record_type" says
 * (0, 1 or 2). A transfer saves two rows with the same code: the outgoing one ("-") in the source
 * account and the incoming one ("+") in the target account, each naming the other account as its
 * category.
 */
public class ActivityAddRecords extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_ADD_RECORDS";

    // Values of the int extra "record_type"
    private static final int RECORD_INCOME = 0;
    private static final int RECORD_EXPENSE = 1;
    private static final int RECORD_TRANSFER = 2;

    // Values of the "button_save" setting (FragmentSettings)
    private static final int BUTTON_SAVE_TOP = 0;
    private static final int BUTTON_SAVE_DOWN = 1;
    private static final int BUTTON_SAVE_BOTH = 2;

    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private IconFactory iconFactory;
    /**
     * Shared with the category editor: the flags and the "new_category" and "icon_category" keys
     * pass values between the two screens.
     */
    private SharedPreferences preferences;

    private EditText editAmount;
    private EditText editDetail;
    private TextView spinnerCategory;
    private TextView spinnerAccount;
    private TextView spinnerAccountTo;
    private TextView spinnerDate;

    /**
     * Starts as today; only its day is stored, because the time of each row is taken at save.
     */
    private final Calendar date = Calendar.getInstance();

    private int recordType;
    /**
     * "+" only for income; a transfer keeps "-", which is used only for the category checks since
     * its category row is hidden.
     */
    private String sign;
    private String account;
    /**
     * Used only by transfers; onCreate gives it the first account that differs from the source
     * account.
     */
    private String accountTo;
    /**
     * Empty means no category chosen; save refuses a non-transfer record while it stays empty.
     */
    private String category = "";

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. The callback ignores the result itself and reads the shared preferences, so it
     * runs the same way when the editor is left with back.
     */
    private final ActivityResultLauncher<Intent> editCategoriesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> updateCategoryFromEdition());

    /**
     * The text goes through functions.strToDouble; save alone decides whether the value is
     * acceptable.
     */
    private double getAmount() {
        return functions.strToDouble(editAmount.getText().toString());
    } /* getAmount */

    private List<ModelCategories> getListCategories() {
        List<ModelCategories> list = new ArrayList<>();
        // Only the categories of the current source account with this record's sign, ordered by
        // name; the row whose name equals the chosen category is marked as selected.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT category, icon FROM table_categories WHERE account=? AND sign=? ORDER BY category",
                new String[]{account, sign});
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            // The table keeps an icon name, which IconFactory turns into a drawable id for the
            // list.
            int resource = iconFactory.getCategoryResource(cursor.getString(1));
            list.add(new ModelCategories(name, resource, name.equals(category)));
        }
        cursor.close();
        return list;
    } /* getListCategories */

    /**
     * Writes one row of table_movements on the chosen date at the current time.
     */
    private void insertMovement(String accountName, String categoryName, double amount, String rowSign,
                                String transfer, String code) {
        // The date comes from the chosen day and the time from the current moment, both in fixed
        // US-locale patterns (dd/MM/yyyy and HH:mm), so the stored text does not depend on the
        // device language.
        database.insertMovement(accountName, categoryName, amount, rowSign, editDetail.getText().toString().trim(),
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime()),
                new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime()), transfer, code);
    } /* insertMovement */

    private void save() {
        double amount = getAmount();
        // One code per save: both rows of a transfer share it, which pairs them, while an income
        // or expense row gets its own.
        String code = UUID.randomUUID().toString();

        // Also refuses NaN and Infinity, which the calculator gives for a division by 0
        if (!(amount > 0) || Double.isInfinite(amount)) {
            customDialog.showDialog(R.string.records_message_amount, "", R.layout.dialog_attention);
            return;
        }

        if (recordType == RECORD_TRANSFER) {
            // With only one account, onCreate left accountTo equal to account, so every transfer
            // ends here.
            if (account.equals(accountTo)) {
                customDialog.showDialog(R.string.records_message_same_account, "", R.layout.dialog_attention);
                return;
            }
            // Transfer flag "1" on both rows; each row has the opposite sign, and each uses the
            // other account's name as its category.
            insertMovement(account, accountTo, amount, "-", "1", code);
            insertMovement(accountTo, account, amount, "+", "1", code);
        } else {
            if (category.isEmpty()) {
                customDialog.showDialog(R.string.records_message_category, "", R.layout.dialog_attention);
                return;
            }
            // An income or expense is a single row with transfer flag "0" and this record's sign.
            insertMovement(account, category, amount, sign, "0", code);
        }

        // Reached only after the rows are written; each failed check above returns early and keeps
        // the screen open with its input.
        functions.toast(R.string.records_toast_saved);
        finish();
    } /* save */

    /**
     * An empty name shows the prompt text and no icon, and the resource is ignored; that is how
     * every caller clears the choice with ("", 0).
     */
    private void setCategory(String name, int resource) {
        category = name;
        spinnerCategory.setText(name.isEmpty() ? getString(R.string.records_select_category) : name);
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(name.isEmpty() ? 0 : resource, 0, 0, 0);
    } /* setCategory */

    private void showDate() {
        // The chosen day is formatted as dd/MM/yyyy first, and functions.getDateToDisplay turns
        // that text into the form shown.
        spinnerDate.setText(functions.getDateToDisplay(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime())));
    } /* showDate */

    /**
     * The account's list; a pick sets the source account (isTarget false) or the transfer's
     * target account.
     */
    private void showDialogAccounts(boolean isTarget) {
        // Each side passes its own current account, the source account or the target account.
        List<ModelAccounts> list = database.getListRowAccounts(isTarget ? accountTo : account);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(this, functions.isTablet(), list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = list.get(position).getAccount();
            // Picking the target leaves the category alone, because the category is checked only
            // against the source account.
            if (isTarget) {
                accountTo = name;
                spinnerAccountTo.setText(name);
            } else {
                account = name;
                spinnerAccount.setText(name);
                // A category belongs to one account
                if (!database.existCategory(category, account, sign)) setCategory("", 0);
            }
            dialog.dismiss();
        });
    } /* showDialogAccounts */

    private void showDialogCalculator() {
        // The calculator starts from the amount as typed.
        DialogCalculator.newInstance(this, editAmount.getText().toString(), result -> {
            // "No" returns an empty string and leaves the amount as it was
            if (!result.isEmpty()) editAmount.setText(result);
        }).show(getSupportFragmentManager(), "dialog_calculator");
    } /* showDialogCalculator */

    private void showDialogCategories() {
        // Read again each time the dialog opens, so categories made in the editor appear without
        // restarting the screen.
        List<ModelCategories> list = getListCategories();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_records_categories, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        View buttonEditCategories = customDialog.setButtonDialog(R.id.buttonEditCategories);
        listView.setAdapter(new AdapterCategoriesSelection(this, functions.isTablet(), list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelCategories model = list.get(position);
            setCategory(model.getCategory(), model.getResource());
            dialog.dismiss();
        });
        buttonEditCategories.setOnClickListener(view -> {
            // The dialog is closed before the editor opens, so the list is rebuilt from the
            // database on the next tap.
            dialog.dismiss();
            startActivityEditCategories();
        });
    } /* showDialogCategories */

    private void showDialogDate() {
        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog gives a 0-based month, the same as Calendar, so it is passed
            // straight through.
            date.set(year, month, dayOfMonth);
            showDate();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    } /* showDialogDate */

    /**
     * Opens the category editor on this record's sign with its tabs hidden; the category made
     * there comes back through "new_category" and "icon_category".
     */
    private void startActivityEditCategories() {
        // "new_category" is cleared before launch so that a name left from an earlier trip is not
        // taken as new; "fragment_categories_list" opens the editor on list 0 for income and list
        // 1 otherwise.
        preferences.edit()
                .putBoolean("hide_tab_layout", true)
                .putBoolean("activity_add_records", true)
                .putInt("fragment_categories_list", sign.equals("+") ? 0 : 1)
                .putString("new_category", "")
                .apply();
        editCategoriesLauncher.launch(new Intent(this, ActivityEditCategories.class));
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    } /* startActivityEditCategories */

    /**
     * Back from the category editor: selects the category made there when it belongs to this
     * record's account and sign, and drops the chosen one if it was deleted there. The editor works
     * on the first selected account, so a category made there for it switches the record to it.
     */
    private void updateCategoryFromEdition() {
        // Read first, then every flag is reset, so the editor shows its tabs again when it is
        // opened from elsewhere.
        String newCategory = preferences.getString("new_category", "");
        preferences.edit()
                .putBoolean("hide_tab_layout", false)
                .putBoolean("activity_add_records", false)
                .putString("new_category", "")
                .apply();
        Log.i(TAG, "updateCategoryFromEdition() > new category: " + newCategory);

        // Example: the record is on account A, and the editor, working on its first selected
        // account B, makes "Food" for B; "Food" is not in A but is in B, so the record switches to
        // B.
        String editorAccount = database.getFirstSelectedAccount();
        if (!database.existCategory(newCategory, account, sign) && database.existCategory(newCategory, editorAccount, sign)) {
            account = editorAccount;
            spinnerAccount.setText(account);
        }

        // Otherwise the current choice stays if it still exists for this account and sign, and is
        // cleared if the editor deleted it.
        if (database.existCategory(newCategory, account, sign)) {
            // The icon comes from "icon_category", with category_empty when the editor left none.
            setCategory(newCategory, preferences.getInt("icon_category", R.drawable.category_empty));
        } else if (!database.existCategory(category, account, sign)) {
            setCategory("", 0);
        }
    } /* updateCategoryFromEdition */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        database = new Database(this);
        customDialog = new CustomDialog(this);
        functions = new Functions(this);
        iconFactory = new IconFactory(this);
        preferences = functions.getSharedPreferences();

        // A missing extra opens an expense.
        recordType = getIntent().getIntExtra("record_type", RECORD_EXPENSE);
        sign = recordType == RECORD_INCOME ? "+" : "-";

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> finish());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);

        theme.setLayoutMain(R.id.layoutMain);
        TextView textTitle = findViewById(R.id.textTitle);
        theme.setTextView(R.id.textAmount);
        theme.setTextView(R.id.textCategory);
        TextView textAccount = theme.setTextView(R.id.textAccount);
        theme.setTextView(R.id.textAccountTo);
        theme.setTextView(R.id.textDate);
        theme.setTextView(R.id.textDetail);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerAccountTo = theme.setSpinner(R.id.spinnerAccountTo);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        View buttonCalculator = theme.setButton(R.id.buttonCalculator);
        View buttonSaveTop = theme.setButton(R.id.buttonSaveTop);
        View buttonSave = theme.setButton(R.id.buttonSave);

        // The first selected account is the default source account.
        account = database.getFirstSelectedAccount();
        // The transfer's default target is the first other account; with one account only, the
        // save refuses the transfer to the same account.
        accountTo = account;
        // Example: accounts A, B and C with A as the first selected account give B as the target.
        for (ModelAccounts model : database.getListRowAccounts(account)) {
            if (!model.getAccount().equals(account)) {
                accountTo = model.getAccount();
                break;
            }
        }

        // Any value other than income or transfer gets the expense title; only a transfer relabels
        // the account field as the source account.
        switch (recordType) {
            case RECORD_INCOME:
                textTitle.setText(R.string.records_title_income);
                break;
            case RECORD_TRANSFER:
                textTitle.setText(R.string.records_title_transfer);
                textAccount.setText(R.string.records_account_from);
                break;
            default:
                textTitle.setText(R.string.records_title_expense);
                break;
        }
        // A transfer shows the target account instead of a category; save checks the category only
        // for the other types.
        findViewById(R.id.layoutCategory).setVisibility(recordType == RECORD_TRANSFER ? View.GONE : View.VISIBLE);
        findViewById(R.id.layoutAccountTo).setVisibility(recordType == RECORD_TRANSFER ? View.VISIBLE : View.GONE);

        // The setting defaults to the bottom button; the top button shows for 0 or 2 and the
        // bottom one for 1 or 2.
        int buttonSaveAt = preferences.getInt("button_save", BUTTON_SAVE_DOWN);
        buttonSaveTop.setVisibility(buttonSaveAt == BUTTON_SAVE_TOP || buttonSaveAt == BUTTON_SAVE_BOTH ? View.VISIBLE : View.GONE);
        buttonSave.setVisibility(buttonSaveAt == BUTTON_SAVE_DOWN || buttonSaveAt == BUTTON_SAVE_BOTH ? View.VISIBLE : View.GONE);

        spinnerAccount.setText(account);
        spinnerAccountTo.setText(accountTo);
        // Starts with no category, so the prompt text shows until one is picked.
        setCategory("", 0);
        showDate();

        buttonCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        spinnerAccount.setOnClickListener(v -> showDialogAccounts(false));
        spinnerAccountTo.setOnClickListener(v -> showDialogAccounts(true));
        spinnerDate.setOnClickListener(v -> showDialogDate());
        buttonSaveTop.setOnClickListener(v -> save());
        buttonSave.setOnClickListener(v -> save());
    } /* onCreate */
}
