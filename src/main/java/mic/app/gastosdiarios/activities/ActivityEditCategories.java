/*
 * Lists, adds, edits, copies and deletes the income or expense categories stored in
 * table_categories, for one account or for every account at once. The selected tab position is
 * kept in index and turned into the sign "+" or "-" by getSign. That sign and accountName together
 * decide which rows getCursor loads into the list. A tap opens an action popup, and a long press
 * enters select mode, where taps toggle each row's selected column so the copy and delete buttons
 * can act on every marked row. The dialogs share state through the fields pointer, accountEdit,
 * iconName, iconResource and oldCategory, and each database change is followed by updateAdapter to
 * reload the list.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityEditCategories extends AppCompatActivity {

    private final static String TAG = "ICON_STORE";
    /**
     * Tab positions: the income tab is added first (position 0) and the expense tab second
     * (position 1). getSign maps 0 to "+" and any other value to "-".
     */
    private final static int CATEGORIES_FOR_INCOME = 0, CATEGORIES_FOR_EXPENSE = 1;

    /**
     * These must equal the row positions in the popup built by showListActions. The last two are
     * the rows appended there, so they land at positions 2 and 3 only when
     * functions.getListActions(false) returns exactly two entries.
     */
    private final static int CATEGORY_EDIT = 0, CATEGORY_DELETE = 1, CATEGORY_ICON_REMOVE = 2, CATEGORY_CHANGE_ICON = 3;
    /**
     * NORMAL changes the account whose categories are listed and offers the all-accounts entry.
     * SHORT only writes the chosen name into a spinner and drops the current account from the
     * choices, which is how the copy target is picked.
     */
    private final static int GET_ACCOUNT_NORMAL = 0, GET_ACCOUNT_SHORT = 1;

    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private IconFactory iconFactory;
    private Theme theme;
    private SharedPreferences preferences;

    private AdapterEditCategories adapter;

    private ImageView imageCategory;

    private TextView
            textTitle,
            spinnerAccount;

    private ImageButton actionButtonAdd;

    private LinearLayout layoutButtons;

    /**
     * Account whose categories are listed. When it equals R.string.account_all, rows of every
     * account are shown and long-press selection is refused. It is changed by the account dialog
     * and by copyItems.
     */
    private String accountName;

    /**
     * _id of the row last clicked or long-clicked, taken from the adapter item id. It is reset to
     * 0 for a new category and used in the "_id=" filters for edit, delete, icon change and
     * select.
     */
    private int pointer;

    /**
     * accountEdit is the account chosen inside the edit dialog, kept apart from accountName so
     * picking it does not change the listed rows. oldCategory holds the name before an edit so
     * updateRecords can rename it in other tables.
     */
    private String accountEdit,
            iconName,
            oldCategory;

    /**
     * index is the current tab position; iconResource is the drawable shown in the edit preview
     * and stored in preferences for a new category.
     */
    private int index,
            iconResource;

    /**
     * When true, list taps toggle a row's selected flag instead of opening the action popup.
     */
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_categories);

        /* Helper classes */
        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        database = new Database(this);
        iconFactory = new IconFactory(this);

        /* Get Shared preferences */
        preferences = functions.getSharedPreferences();

        /* Get default account */
        accountName = database.getFirstSelectedAccount();

        // Restores the last chosen tab, defaulting to expense. It must be read before the adapter
        // is built, since getCursor depends on the sign.
        index = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        theme = new Theme(this, findViewById(android.R.id.content));

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        /* Compounds in toolbar */
        textTitle = findViewById(R.id.textTitle);

        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setTextView(R.id.text1);

        layoutButtons = findViewById(R.id.layoutButtons);

        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);

        View actionButtonCopy = theme.setActionButton(R.id.actionButtonCopy),
                actionButtonDelete = theme.setActionButton(R.id.actionButtonDelete),
                actionButtonUndo = theme.setActionButton(R.id.actionButtonUndo);

        spinnerAccount = theme.setSpinner(R.id.textAccount);

        /* Tabs for income / expenses */
        TabLayout tabLayout = theme.setTabLayout(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.income));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.expense));

        ListView listView = theme.setListView(R.id.listView);
        // The initial cursor already uses accountName and index, so both have to be set above this
        // line.
        adapter = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listView.setAdapter(adapter);

        /* Set default texts */
        spinnerAccount.setText(accountName);

        /* Enable or disable mode selection */
        setSelectMode(false);

        /* Unselect all items */
        unSelectAllCategories();

        /* Add a category */
        actionButtonAdd.setOnClickListener(v -> showDialogEditCategory(true));

        /* Copy category to another account */
        actionButtonCopy.setOnClickListener(v -> dialogCopy());

        /* Delete category */
        actionButtonDelete.setOnClickListener(v -> dialogDelete());

        /* Undo */
        actionButtonUndo.setOnClickListener(view -> {

            // Leaves select mode and clears the selected column on every row, which also reloads
            // the list.
            setSelectMode(false);
            unSelectAllCategories();

        });

        /* Select account to edit */
        spinnerAccount.setOnClickListener(view -> showDialogAccounts(spinnerAccount, GET_ACCOUNT_NORMAL));

        /* Set the current tab to index */
        tabLayout.getTabAt(index).select();

        /* Hide TabLayout */
        if (preferences.getBoolean("hide_tab_layout", false)) tabLayout.setVisibility(View.GONE);

        /* Change tab */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The listener is attached after the stored tab was selected, so that initial
                // selection neither rewrites the preference nor reloads the list. From here on,
                // each tab change saves its position and reloads with the new sign.
                index = tab.getPosition();

                preferences.edit()
                        .putInt("fragment_categories_list", index)
                        .apply();

                /* Refresh listView */
                updateAdapter();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        /* Click on listView */
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // The adapter's item id is taken as the category row id, and later dialogs read it
            // from the field.
            pointer = (int) id;

            if (selectMode) {

                selectCategory();

            } else {

                /* Show a dialog listing the option to select */
                showListActions(view);

            }

        });

        /* Long click on listView item */
        listView.setOnItemLongClickListener((parent, view, position, id) -> {

            pointer = (int) id;

            // While every account is listed, selection is blocked and only logged. The listener
            // still returns true, so the long press is consumed either way.
            if (accountName.equals(getString(R.string.account_all))) {

                Log.e(TAG, "Selection is not possible!");

            } else  {

                /* Set selection mode */
                setSelectMode(true);

                /* Select the item */
                selectCategory();

            }

            return true;
        });

        /* Run Icon Store */
        theme.setButton(R.id.buttonIconStore)
                .setOnClickListener(v -> {

                    startActivity(new Intent(this, ActivityStore.class));
                    // The slide-in transition from the left is applied as the store opens.
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);

                });

    } /* onCreate */

    /**
     * Show a custom dialog for editing or creating a category.
     *
     * @param isNew true for it is new or false for editing
     */
    private void showDialogEditCategory(boolean isNew) {

        Dialog dialog = customDialog
                .buildDialog(R.layout.dialog_edit_category, true);

        TextView titleDialog = dialog.findViewById(R.id.titleDialog);

        // Kept in a field so that the gallery click handler, started by showGalleryIcons(true),
        // can update this preview.
        imageCategory = dialog.findViewById(R.id.imageCategory);

        EditText editCategory = customDialog.setEditDialog(R.id.editCategory);

        TextView spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);

        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);

        View buttonCancel = customDialog
                .setButtonDialog(R.id.buttonCancel);

        if (isNew) {

            // A new category is written with pointer 0, together with the placeholder icon
            // "empty_image" unless the user picks one from the gallery.
            pointer = 0;

            /* Default values */
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;

            editCategory.setText("");

            accountEdit = accountName;

            // Starts disabled because the name field is empty. The text watcher attached below is
            // given this button.
            buttonSave.setEnabled(false);

            titleDialog.setText(R.string.category_new);

        } else {

            /* Get old values */
            oldCategory = getCategory(pointer, "category");

            /* Get icon and corresponding resource */
            iconName = getCategory(pointer, "icon");

            // A category stored without an icon gets iconName "symbol_10" while the preview keeps
            // the empty drawable. If the user saves without picking from the gallery, "symbol_10"
            // rather than "empty_image" is written to the row.
            if (iconName.equals("empty_image")) {

                iconName = "symbol_10";
                iconResource = R.drawable.category_empty;

            } else {

                // Looks up the drawable for the stored icon name so the preview matches the list.
                iconResource = iconFactory.getCategoryResource(iconName);

            }

            editCategory.setText(oldCategory);
            // The account is read from the row itself. When all accounts are listed, the dialog
            // therefore shows the row's own account. getCategory also filters by the current sign,
            // so a row of the other sign would give "".
            accountEdit = getCategory(pointer, "account");

            titleDialog.setText(R.string.category_edit);

        } /* if */

        imageCategory.setImageResource(iconResource);

        // Plays a one-second rubber band animation on the preview each time the dialog opens.
        YoYo.with(Techniques.RubberBand)
                .duration(1000)
                .playOn(imageCategory);

        spinnerAccount.setText(accountEdit);

        editCategory.addTextChangedListener(functions.getWatcher(editCategory, buttonSave));

        // Gallery in dialog mode only changes iconName, iconResource and the preview; nothing
        // reaches the database until Save.
        imageCategory.setOnClickListener(view -> showGalleryIcons(true));

        /* Expand / Collapse list of accounts */
        spinnerAccount.setOnClickListener(view -> showDialogAccounts(spinnerAccount));

        /* Save the category */
        buttonSave.setOnClickListener(view -> saveCategory(isNew, editCategory, dialog));

        // Cancel only closes the dialog. The fields set while it was open keep their values until
        // the next open overwrites them.
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

    } /* showDialogEditCategory */

    /**
     * Show a list of accounts for category editing.
     *
     * @param textView Spinner in dialog
     */
    private void showDialogAccounts(TextView textView) {

        // Accounts for the edit dialog are built around accountEdit. The all-accounts entry is
        // appended last and shown as selected when accountEdit already holds it.
        List<ModelAccounts> list = database.getListRowAccounts(accountEdit);

        /* Add item All accounts to list */
        String accountAll = getString(R.string.account_all);

        boolean isAll = accountEdit.equals(accountAll);

        list.add(new ModelAccounts(accountAll, R.drawable.acc_cards, isAll));

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview,
                true);

        ListView listView = customDialog.setListViewDialog(R.id.listView);

        listView.setAdapter(new AdapterAccountsSelection(this, functions.isTablet(), list));

        listView.setOnItemClickListener((parent, view, position, id) -> {

            /* Set selected account */
            ModelAccounts accounts = list.get(position);

            // Only accountEdit changes here. The listed account and the list stay as they are
            // until the category is saved.
            accountEdit = accounts.getAccount();

            /* Set textview to selected account */
            textView.setText(accountEdit);

            dialog.dismiss();

        });

    } /* showDialogAccounts */

    /**
     * Show a list of accounts to select a category.
     *
     * @param textView Spinner for showing selected account
     * @param action action to execute GET_ACCOUNT_NORMAL or GET_ACCOUNT_SHORT
     */
    private void showDialogAccounts(TextView textView, int action) {

        // Unlike the overload above, this list is built around accountName, the account currently
        // listed.
        List<ModelAccounts> list = database.getListRowAccounts(accountName);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        if (action == GET_ACCOUNT_NORMAL) list.add(new ModelAccounts(getString(R.string.account_all), R.drawable.acc_cards, false));

        if (action == GET_ACCOUNT_SHORT) {

            /* Search for the current account and remove it from the list */
            int position = search(list);

            // search returns -1 when the current account is absent, for example while all accounts
            // are listed, and then nothing is removed.
            if (position > -1) list.remove(position);

        }

        ListView listView = customDialog.setListViewDialog(R.id.listView);

        listView.setAdapter(new AdapterAccountsSelection(this, functions.isTablet(), list));

        listView.setOnItemClickListener((parent, view, position, id) -> {

            /* Set selected account */
            ModelAccounts model = list.get(position);

            // NORMAL switches the listed account and reloads. SHORT only shows the name in the
            // spinner, which the copy dialog's OK button reads back.
            if (action == GET_ACCOUNT_NORMAL) {

                /* Set fixed global values */
                accountName = model.getAccount();

                /* Set textview to selected account */
                textView.setText(accountName);

                /* Update the adapter */
                updateAdapter();

            } else {

                textView.setText(model.getAccount());

            }

            dialog.dismiss();

        });

    } /* showDialogAccounts */

    /**
     * Display a list of native icons and custom icons from the store to choose from.
     *
     * @param isDialog If true the selected icon is shown in the category dialog,
     * otherwise simply save the selection to the corresponding category.
     */
    private void showGalleryIcons(boolean isDialog) {

        // Purchased pack sections come first, then a section of free icons appended at the end.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);

        /* Icons from purchased packs */
        List<ModelSection> sectionList = iconFactory.getSectionsFromPurchasedPacks();

        /* Add free icons */
        sectionList.add(new ModelSection(getString(R.string.pack_free),
                iconFactory.getListCategoryModel()));

        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        // Five icons per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);

        AdapterGallerySectioned adapterGallery = new AdapterGallerySectioned(this, sectionList, recyclerView);
        recyclerView.setAdapter(adapterGallery);

        /* RecyclerView item click */
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> {

            ModelIcon item = adapterGallery.getItem(position);

            /* Set new values */
            iconName = item.getName();

            iconResource  = item.getResource();

            // In dialog mode the icon is only previewed and is saved later by saveCategory.
            // Otherwise it is written at once to the row at pointer and the list reloads.
            if (isDialog) {

                imageCategory.setImageResource(iconResource);

            } else {

                /* Save item in corresponding category */
                database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");

                /* Update listView */
                updateAdapter();

            }

            /* Icon selected, close the dialog */
            dialog.dismiss();

        });

    } /* showGalleryIcons */

    /**
     * Display a list of configuration options for the clicked item.
     *
     * @param view Selected item
     */
    private void showListActions(View view) {

        // A popup, moved next to the tapped row by setPositionChange at the end of this method.
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);

        List<ModelImageText> list = functions.getListActions(false);
        // Remove-icon and change-icon rows are appended after the base actions, matching
        // CATEGORY_ICON_REMOVE and CATEGORY_CHANGE_ICON.
        list.add(new ModelImageText(R.drawable.option_remove_icon, R.string.remove_icon));
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterImageText(this, functions.isTablet(), list, true));

        listView.setOnItemClickListener((parent, v, position, id) -> {

            // The row position is compared against the CATEGORY_* constants. Each case opens
            // another dialog that works on the row at pointer.
            switch (position) {

                case CATEGORY_EDIT:

                    /* Edit category */
                    showDialogEditCategory(false);

                break;
                case CATEGORY_DELETE:

                    /* Ask for confirmation to delete */
                    deleteCategory(view);

                break;
                case CATEGORY_ICON_REMOVE:

                    /* Remove icon */
                    showDialogConfirmRemoveIcon();

                break;
                case CATEGORY_CHANGE_ICON:

                    /* Replace icon */
                    showGalleryIcons(false);

                break;

            } /* switch */

            // The popup closes after any row, including a position with no matching case.
            dialog.dismiss();

        });

        // Moves the popup next to the tapped list row passed in as view.
        customDialog.setPositionChange(dialog, view);

    } /* showListActions */

    /**
     * Remove category icon, setting the default one.
     */
    private void removeIcon() {

        /* Set default icon */
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");

        // The default icon "empty_image" has already been written to the row at pointer before
        // this toast shows.
        functions.toast(R.string.message_toast_01);

        // Reloads so the row shows the default icon.
        updateAdapter();

    } /* removeIcon */

    /**
     * Displays a dialog box requesting confirmation of the delete action.
     *
     * @param view Selected item
     */
    private void deleteCategory(View view) {

        // The row view is passed through to delete so it can be animated after confirmation.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk),
                buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);

        // The dialog is closed before deleting so the row's delete animation is visible.
        buttonOk.setOnClickListener(v -> {

            /* Close dialog */
            dialog.dismiss();

            /* Delete category */
            delete(view);

        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    } /* deleteCategory */

    /**
     * Delete a category from the database
     */
    private void delete(View view) {

        // Stores a marker value under the same "new_category" key that saveCategory uses for a
        // newly added name.
        preferences.edit().putString("new_category", "delete_category").apply();

        // Removes only the row at pointer; records in other tables that use this category name are
        // not touched here.
        database.delete("table_categories", "_id='" + pointer + "'");

        functions.toast(R.string.message_toast_02);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.delete);
        // Animates the tapped row before the list reloads.
        view.startAnimation(animation);

        /* Update listView after animation */
        Handler handler = new Handler(Looper.getMainLooper());
        // The reload is delayed by functions.getAnimationDelay() on the main looper, so the row is
        // not replaced before its animation finishes.
        handler.postDelayed(this::updateAdapter, functions.getAnimationDelay());

    } /* delete */

    /**
     * Save category name to the corresponding table.
     *
     * @param isNew true for it is new or false for editing
     * @param editText EditText for category
     */
    private void saveCategory(boolean isNew, EditText editText, Dialog dialog) {

        /* Get the new category */
        String category = functions.trimEnd(editText.getText().toString());

        // Based on the account chosen in the dialog (accountEdit), not on the listed account.
        boolean isAll = accountEdit.equals(getString(R.string.account_all));

        /* Check for one space at the beginning */
        String firstChar = category.length() >= 1 ? category.substring(0, 1) : "";

        // The name is trimmed only at the end, so a leading space is still here and is rejected.
        // For example, " Food" shows attention message 03, while "Food " becomes "Food". An empty
        // name gives an empty firstChar and passes both checks.
        if (firstChar.equals(" ")) {

            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);

        } else {

            /* Check for invalid characters */
            if (category.contains("'")) {

                // The name is later placed inside single-quoted filters such as "category='...'"
                // in updateRecords, so a name with an apostrophe is refused here.
                customDialog.showDialog(R.string.message_attention_19, "", R.layout.dialog_attention);

            } else { /* Valid category name */

                // A new name is checked for the chosen account and current sign. When editing,
                // pointer is passed as well, so the check can identify the row being edited.
                if (isNew) {

                    /* Check if category already exists for the selected account */
                    if (database.existCategory(category, accountEdit, getSign())) {

                        customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);

                        return;

                    }

                } else { /* Editing */

                    /* Check if category already exists for the selected account */
                    if (database.existCategory(category, accountEdit, getSign(), pointer)) {

                        customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);

                        return;

                    }

                }

                if (isNew) {

                    // With all accounts chosen, one row is written per account returned by
                    // getListAccounts, each with id 0 and the current sign.
                    if (isAll) {

                        addCategoryAllAccounts(category, iconName);

                    } else {

                        /* Add new category */
                        database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);

                        /* Save new category */
                        preferences.edit().putString("new_category", category).apply();

                        /* Save icon */
                        preferences.edit().putInt("icon_category", iconResource).apply();

                    }

                } else { /* Is editing */

                    // When editing with all accounts, updateCategories renames by the old name
                    // across accounts. Otherwise, the row at pointer is rewritten. In both cases
                    // updateRecords then renames the category in the related tables, without an
                    // account filter when accountEdit is all.
                    if (isAll) {

                        /* Update the category in all accounts */
                        database.updateCategories(oldCategory, category, iconName);

                    } else {

                        /* Update category and icon for the corresponding account */
                        database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);

                    }

                    /* Update records for the corresponding account */
                    updateRecords(oldCategory, category, accountEdit);

                }

                // Reached only after a successful save, since every rejected case returns or shows
                // a dialog first.
                functions.toast(R.string.message_toast_01);

                /* Update the adapter */
                updateAdapter();

                /* Close dialog */
                dialog.dismiss();

            }

        }

    } /* saveCategory */

    /**
     * Reads the row at pointer and flips its selected flag in the database, then reloads so the
     * mark is shown. If no row matches, nothing changes apart from closing the cursor.
     */
    private void selectCategory() {

        Cursor cursor = database.getCursorWhere("table_categories",
                "*",
                "_id='" + pointer + "'",
                "");

        if (cursor.moveToFirst()) {

            int id = database.getInteger(cursor, "_id");

            boolean selected = database.getBoolean(cursor, "selected");

            if (selected) {

                /* Unmark the category */
                database.unSelectCategory(id);

            } else {

                /* Select category */
                database.selectCategory(id);

            }

            /* Update record */
            updateAdapter();

        } /* if */

        // Closed on both paths, whether or not a row was found.
        cursor.close();

    }

    /**
     * Walks the rows currently listed (current account and sign) and copies each selected one that
     * does not yet exist in the target account. Each copy keeps the row's icon and sign and is
     * written with id 0. n counts the rows copied, so the toast appears only when at least one was
     * added. An empty list shows attention message 23 instead.
     */
    private void copyItems(String account) {

        Cursor cursor = getCursor();

        String category;

        int n = 0;
        if (cursor.moveToFirst()) {

            do {

                category = database.getString(cursor, "category");

                String icon = database.getString(cursor, "icon"),
                        sign = database.getString(cursor, "sign");

                boolean exists;

                /* Check if marked for copying */
                if (database.getBoolean(cursor, "selected")) {

                    // The duplicate check uses the current tab sign. This matches each row's own
                    // sign, because getCursor lists only that sign.
                    exists = database.existCategory(category, account, getSign());

                    if (!exists) {

                        n++;

                        /* Save category in the selected account */
                        database.writeCategory(0, account, category, icon, sign, false);

                    }

                } /* if */

            } while (cursor.moveToNext());

        } else {

            customDialog.showDialog(R.string.message_attention_23,
                    "",
                    R.layout.dialog_attention);

        }

        cursor.close();

        // The view then switches to the target account, so the user sees the copied rows. The
        // spinner is updated to match.
        accountName = account;

        spinnerAccount.setText(account);

        // Clears every selected flag before leaving select mode.
        unSelectAllCategories();

        /* Disable mode selection */
        setSelectMode(false);

        /* Update adapter */
        updateAdapter();

        if (n > 0) functions.toast(R.string.message_toast_01);

    } /* copyItems */

    /**
     * Deletes by _id every selected row among those currently listed, counting them in n for the
     * final toast. An empty list shows attention message 23.
     */
    private void deleteItems() {

        Cursor cursor = getCursor();

        int n = 0;

        if (cursor.moveToFirst()) {

            int id;

            do {

                id = database.getInteger(cursor, "_id");

                /* Check if marked for deletion */
                if (database.getBoolean(cursor, "selected")) {

                    n++;

                    // Each selected row is removed by its own id as it is met in the cursor.
                    database.delete("table_categories", "_id='" + id + "'");

                }

            } while (cursor.moveToNext());

        } else { /* No categories found */

            customDialog.showDialog(R.string.message_attention_23,
                    "",
                    R.layout.dialog_attention);

        }

        cursor.close();

        /* Disable mode selection */
        setSelectMode(false);

        /* Update adapter */
        updateAdapter();

        // The toast shows only when at least one row was removed.
        if (n > 0) functions.toast(R.string.message_toast_02);

    } /* deleteItems */

    /**
     * The empty filter clears the selected flag on every row of table_categories, across all
     * accounts and both signs, not just the listed ones.
     */
    private void unSelectAllCategories() {

        database.update("table_categories", "selected", "0", "");

        /* Update listView */
        updateAdapter();

    } /* unSelectAllCategories */

    /**
     * Returns one column of the row with the given id, limited to the current sign, or "" when no
     * row matches. It is used to read the category name, icon and account.
     */
    private String getCategory(int id, String column) {

        String category = "";

        Cursor cursor = database.getCursorWhere("table_categories",
                column,
                "_id='" + id + "' AND sign='" + getSign() + "'",
                "");

        // Only the requested column is queried, so it is at index 0.
        if (cursor.moveToFirst()) category = cursor.getString(0);

        cursor.close();

        return category;
    }

    /* Show a dialog box to select an account to copy */
    private void dialogCopy() {

        // When nothing is marked, getSelectedItems has already shown its own attention dialog and
        // returned "", so this just exits.
        String items = getSelectedItems();

        if (items.isEmpty()) return;

        Dialog dialog = customDialog
                .buildDialog(R.layout.dialog_paste, true);

        TextView
                spinnerTarget = customDialog.setSpinnerDialog(R.id.spinnerTarget),
                textBody = customDialog.setTextDialog(R.id.textBody);

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk),
                buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // text1 is only styled through the dialog helper; its text is not changed here.
        customDialog.setTextDialog(R.id.text1);

        /* Show selected items */
        textBody.setText(items);

        /* Select account */
        spinnerTarget.setOnClickListener(v -> showDialogAccounts(spinnerTarget, GET_ACCOUNT_SHORT));

        buttonOk.setOnClickListener(v -> {

            String account = spinnerTarget.getText().toString();

            // The spinner still shows the placeholder text, meaning no target account was picked,
            // so attention message 17 is shown and the dialog stays open.
            if (account.equals(getString(R.string.spinner_text))) {

                customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);

            } else {

                // The copy dialog closes only after copyItems has run.
                copyItems(account);

                dialog.dismiss();

            }

        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    } /* dialogCopy */

    /* Show a dialog confirming the delete action */
    private void dialogDelete() {

        String items = getSelectedItems();

        if (items.isEmpty()) return;

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The selected names are shown below the question, separated by a blank line.
        textBody.setText(getString(R.string.message_question_11) + " \n \n" + items);

        buttonOk.setOnClickListener(v -> {

            // deleteItems re-reads the current list and deletes every row still marked, which can
            // include marks made while the dialog was open.
            deleteItems();

            dialog.dismiss();

        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    } /* dialogDelete */

    /**
     * Builds a comma-separated list of the selected names among the listed rows. Each name is
     * followed by ", " and the last two characters are cut off. For example, "Food" and "Rent"
     * give "Food, Rent, " and then "Food, Rent". With no marks, it shows attention message 30 and
     * returns "".
     */
    private String getSelectedItems(){

        Cursor cursor = getCursor();

        int n = 0;

        String items = "";

        StringBuilder builder = new StringBuilder();

        if (cursor.moveToFirst()) {

            do {

                /* Check if it is marked */
                if (database.getBoolean(cursor, "selected")) { n++; builder.append(database.getString(cursor, "category")).append(", "); }

            } while (cursor.moveToNext());

            cursor.moveToFirst();

        }

        cursor.close();

        /* No items marked */
        if (n == 0) {

            customDialog.showDialog(R.string.message_attention_30,
                    "",
                    R.layout.dialog_attention);

        } else if (n > 0) { /* Some items marked */

            /* Delete the last comma */
            items = builder.substring(0, builder.length() - 2);

        }

        // Returns "" or the joined names; callers treat "" as nothing selected.
        return items;

    } /* getSelectedItems */

    /* Confirm removal of a category icon */
    private void showDialogConfirmRemoveIcon() {

        // Confirmation for removeIcon, which works on the row at pointer.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm,
                true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Sets the confirmation question for removing the icon.
        textBody.setText(R.string.message_question_06);

        buttonOk.setOnClickListener(v -> {

            removeIcon();

            dialog.dismiss();
        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    } /* showDialogConfirmRemoveIcon */

    /**
     * Searches for the current account in the list and returns its position.
     *
     * @param list List of all accounts.
     * @return The position of the current account or -1 if not found.
     */
    private int search(List<ModelAccounts> list) {

        // Compares accountName with each account in order and returns the first match. An empty
        // list or no match gives -1.
        if (!list.isEmpty()) {

            ModelAccounts accounts;

            for (int n = 0; n < list.size(); n++) {

                accounts = list.get(n);

                if (accountName.equals(accounts.getAccount())) return n;

            }

        }

        return -1;
    }

    /**
     * In select mode, the title and add button are hidden, the copy/delete/undo bar is shown and
     * the account spinner is disabled, so the listed account cannot change while rows are marked.
     * Leaving select mode reverses each of these.
     */
    private void setSelectMode(boolean selectMode) {

        this.selectMode = selectMode;

        if (selectMode) {

            textTitle.setVisibility(View.GONE);
            actionButtonAdd.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);

        } else {

            textTitle.setVisibility(View.VISIBLE);
            actionButtonAdd.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);

        }

    } /* setSelectMode */


    /* Add category to all accounts */
    private void addCategoryAllAccounts(String category, String icon) {

        // One category row per account, each written with id 0 and the current sign.
        List<String> list = database.getListAccounts();

        for (String account : list) {

            database.writeCategory(0, account, category, icon, getSign(), false);

        }

    } /* addCategoryAllAccounts */

    /**
     * Renames the category in four tables wherever it equals the old name, restricted to one
     * account unless the account is all. For example, renaming "Food" to "Meals" in "Cash" uses
     * the filter "category='Food' AND account='Cash'".
     */
    private void updateRecords(String oldCategory, String newCategory, String account) {

        String filterAccount = "";

        // With the all-accounts label, the filter stays empty, so every account's records are
        // renamed.
        if (!account.equals(getString(R.string.account_all))) filterAccount = " AND account='" + account + "'";

        database.update("table_movements", "category", newCategory, "category='" + oldCategory + "'" + filterAccount);

        database.update("table_budgets", "category", newCategory, "category='" + oldCategory + "'" + filterAccount);

        database.update("table_automatics", "category", newCategory, "category='" + oldCategory + "'" + filterAccount);

        database.update("table_records", "category", newCategory, "category='" + oldCategory + "'" + filterAccount);

    } /* updateRecords */

    /**
     * Tells the adapter whether all accounts are listed, then swaps in a fresh cursor from the
     * current account and sign. Every database change in this class calls this to refresh the
     * list.
     */
    private void updateAdapter() {

        boolean isAll = accountName.equals(getString(R.string.account_all));

        adapter.setAllAccounts(isAll);

        adapter.changeCursor(getCursor());

    } /* updateAdapter */

    /**
     * Sorted by category and then by account. Only the sign is filtered when all accounts are
     * listed; otherwise the account is filtered too.
     */
    private Cursor getCursor() {

        String sign = getSign();

        if (accountName.equals(getString(R.string.account_all))) {

            return database.getCursorWhere("table_categories",
                    "*",
                    "sign='" + sign + "'",
                    "category, account");

        } else {

            return database.getCursorWhere("table_categories",
                    "*",
                    "account='" + accountName + "' AND sign='" + sign + "'",
                    "category, account");

        }

    } /* getCursor */

    /**
     * Converts the tab position in index to the sign stored in the sign column.
     */
    private String getSign() {

        /* Get current type */
        return index == CATEGORIES_FOR_INCOME ? "+" : "-";
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The preference decides which closing animation runs after the activity finishes.
        if (preferences.getBoolean("activity_add_records", false)) {

            /* Animation to close activities */
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);

        } else {

            overridePendingTransition(R.anim.right_in, R.anim.right_out);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through onBackPressed so the custom transition runs. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();

        return false;

    }

    @Override
    public void onResume() {

        // An analytics tracker is created on every resume, including returns from the store.
        super.onResume();

        /* Track activity */
        new SetAnalytics(this);

    }

} /* Class */
