/*
 * Turns the local database into a JSON array of per-table backup objects, each record tagged with
 * the given backup id. Accounts and categories are first loaded into lists, and rows that name an
 * account or category get numeric ids from those lists. A name found in neither list, and not
 * covered by the fixed 'all' or transfer cases, gets a new extra id from a shared counter, which
 * is remembered so repeats reuse it. Those extras are written as their own table after every other
 * table has been read. Field helpers normalize values as they go: quotes become asterisks, doubles
 * six-decimal strings, dates year-month-day and times hour:minute:00.
 */
package mic.app.gastosdiarios.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Range lint is suppressed because getJsonAccounts passes cursor.getColumnIndex results straight
 * to getDouble and getString. An instance keeps the lookup lists, the extra-id counter and the
 * output array between its private methods, so getJsonBackup, the only non-private method, sets
 * them up before any table is read.
 */
@SuppressLint("Range")
class CreateJsonBackup {

    private static final String TAG = "SERVER_RESPONSE";

    /**
     * Fixed ids written in place of a lookup: 10001 when the account name equals the account_all
     * string resource, 10002 when the category name equals category_all, and 10000 for every
     * movement flagged as a transfer, whatever its category.
     */
    private static final String ID_ACCOUNT_ALL = "10001";
    private static final String ID_CATEGORY_ALL = "10002";
    private static final String ID_TRANSFER = "10000";

    private final Context context;
    private final Database database;
    private final Functions functions;

    /**
     * Collects one object per table in the order getJsonBackup adds them; this is the array it
     * returns.
     */
    private final JSONArray jsonDatabase = new JSONArray();
    /**
     * Id and name of every row in table_accounts, filled by createAccountList and scanned by
     * getAccountId.
     */
    private final List<Value> listAccounts = new ArrayList<>();
    /**
     * Id, category name and account name of every row in table_categories; getCategoryId
     * identifies a category by the pair of names, not by the category name alone.
     */
    private final List<Value> listCategories = new ArrayList<>();
    /**
     * Ids handed out for account or category names found in neither list; getJsonExtras writes
     * them as backup_extras.
     */
    private final List<Value> listExtras = new ArrayList<>();
    /**
     * Last extra id handed out; it is incremented before each use, so the first extra gets the
     * starting value plus one.
     */
    private int idExtra;

    CreateJsonBackup(Context context) {
        this.context = context;
        this.database = new Database(context);
        this.functions = new Functions(context);
    }

    /**
     * Only the message is logged; the JSONException itself is not, and the caller carries on, so a
     * failed put just leaves that key out of the record.
     */
    private void captureException(String errorMessage, JSONException error) {
        Log.e(TAG, errorMessage);
    }

    /**
     * Loads every account as an id/name pair so getAccountId can map names without querying again.
     */
    private void createAccountList() {
        Cursor cursor = database.getCursor("SELECT * FROM table_accounts");
        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                String name = database.getString(cursor, "account");
                Value account = new Value(id, name);
                listAccounts.add(account);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same as createAccountList for categories, keeping each category's account name alongside it;
     * the ORDER BY only affects which of two identical account/name pairs the first-match scan in
     * getCategoryId would hit.
     */
    private void createCategoryList() {
        String sql = "SELECT * FROM table_categories ORDER BY account";
        Cursor cursor = database.getCursor(sql);
        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                String name = database.getString(cursor, "category");
                String nameAccount = database.getString(cursor, "account");
                Value value = new Value(id, name, nameAccount);
                listCategories.add(value);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Fixes the decimal separator to '.' whatever the device locale and always writes exactly six
     * fraction digits with no grouping, e.g. 1234.5 gives "1234.500000" and -3 gives "-3.000000".
     */
    private String formatDouble(Double value) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("###0.000000", dfs);
        df.setMaximumFractionDigits(6);
        return df.format(value);
    }

    /**
     * Resolution order: the account_all name gives 10001; a name in listAccounts gives that row's
     * _id; otherwise an extra is found or created. The extra lookup compares only the account name
     * of each extra, so it returns the first extra of any kind recorded under that name, including
     * one created by getCategoryId.
     */
    private String getAccountId(String nameAccount) {
        if (nameAccount.equals(context.getString(R.string.account_all)))
            return ID_ACCOUNT_ALL;
        for (Value value: listAccounts) {
            if (value.getName().equals(nameAccount))
                return String.valueOf(value.getId());
        }
        // Example: with idExtra at 26 and no extra for "Cash", the counter moves to 27 and "27" is
        // returned; the next call with "Cash" finds that entry and returns "27" again.
        int i = getIndexExtra(nameAccount);
        if (i == -1) {
            idExtra += 1;
            Value valueExtra = new Value(idExtra, "", nameAccount);
            listExtras.add(valueExtra);
            return String.valueOf(idExtra);
        } else {
            return String.valueOf(listExtras.get(i).getId());
        }
    }

    /**
     * The transfer flag is checked before the name, so a transfer's category is never looked up
     * and never becomes an extra. A known category matches only when both the account name and the
     * category name agree; the same category name under a different account falls through to the
     * extras.
     */
    private String getCategoryId(String nameAccount, String nameCategory, boolean isTransfer) {
        if (isTransfer)
            return ID_TRANSFER;
        if (nameCategory.equals(context.getString(R.string.category_all)))
            return ID_CATEGORY_ALL;
        for (Value value: listCategories) {
            if (value.getNameAccount().equals(nameAccount))
                if (value.getName().equals(nameCategory))
                    return String.valueOf(value.getId());
        }
        // Extras are matched on the same pair, so one category name under two unknown accounts
        // yields two extra ids, both drawn from the counter shared with getAccountId.
        int i = getIndexExtra(nameCategory, nameAccount);
        if (i == -1) {
            idExtra += 1;
            Value valueExtra = new Value(idExtra, nameCategory, nameAccount);
            listExtras.add(valueExtra);
            return String.valueOf(idExtra);
        } else {
            return String.valueOf(listExtras.get(i).getId());
        }
    }

    /**
     * Linear scan returning the index of the first extra whose account name matches, or -1; the
     * category part is ignored.
     */
    private int getIndexExtra(String nameAccount) {
        for (int i=0; i<listExtras.size(); i++) {
            if (listExtras.get(i).getNameAccount().equals(nameAccount))
                return i;
        }
        return -1;
    }

    /**
     * Linear scan returning the index of the first extra whose category and account names both
     * match, or -1.
     */
    private int getIndexExtra(String name, String nameAccount) {
        for (int i=0; i<listExtras.size(); i++) {
            Value value = listExtras.get(i);
            if (value.getName().equals(name))
                if (value.getNameAccount().equals(nameAccount))
                    return i;
        }
        return -1;
    }

    /**
     * One record per account keyed by its own _id, so these ids agree with those getAccountId
     * returns for known names. Amounts go out as six-decimal strings and the other fields as
     * strings read from the row.
     */
    private JSONObject getJsonAccounts(String idBackup) {
        Log.i(TAG, "getJsonAccounts()");
        String sql = "SELECT * FROM table_accounts";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                // The raw limits decide the two flags: a positive_max of 150.0 gives
                // positive_limit "1", while 0.0 or any negative value gives "0". The formatted
                // amounts themselves are still written further down.
                double positiveMax = cursor.getDouble(cursor.getColumnIndex("positive_max"));
                double negativeMax = cursor.getDouble(cursor.getColumnIndex("negative_max"));
                String primaryRate = cursor.getString(cursor.getColumnIndex("rate"));
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                put("id_account", "_id", jsonRecord, cursor);
                put("name", "account", jsonRecord, cursor);
                put("detail", jsonRecord, cursor);
                put("sign", jsonRecord, cursor);
                putDouble("income", "income", jsonRecord, cursor);
                putDouble("expense", "expense", jsonRecord, cursor);
                putDouble("initial_balance", "initial_balance", jsonRecord, cursor);
                putDouble("final_balance", "balance", jsonRecord, cursor);
                put("month", jsonRecord, cursor);
                put("year", jsonRecord, cursor);
                insert("positive_limit", positiveMax > 0.0 ? "1" : "0", jsonRecord);
                insert("negative_limit", negativeMax > 0.0 ? "1" : "0", jsonRecord);
                putDouble("positive_max", "positive_max", jsonRecord, cursor);
                putDouble("negative_max", "negative_max", jsonRecord, cursor);
                put("iso_code", jsonRecord, cursor);
                put("selected", jsonRecord, cursor);
                put("value_type", jsonRecord, cursor);
                put("include_total", jsonRecord, cursor);
                insert("rate", primaryRate, jsonRecord);
                put("icon_name", "icon", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_accounts", jsonRecords);
    }

    /**
     * Each rule's account and category names become ids, which may add extras; enabled is the one
     * field written as a JSON number, and both dates go through putDate.
     */
    private JSONObject getJsonAutomatics(String idBackup) {
        Log.i(TAG, "getJsonAutomatics()");
        String sql = "SELECT * FROM table_automatics";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                String nameAccount = database.getString(cursor, "account");
                String nameCategory = database.getString(cursor, "category");
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                insert("id_account", getAccountId(nameAccount), jsonRecord);
                insert("id_category", getCategoryId(nameAccount, nameCategory, false), jsonRecord);
                put("id_operation", "_id", jsonRecord, cursor);
                put("period", jsonRecord, cursor);
                put("repeat_number", "repeat", jsonRecord, cursor);
                put("each_number", "each", jsonRecord, cursor);
                putInteger("enabled", jsonRecord, cursor);
                putDouble("amount", "amount", jsonRecord, cursor);
                put("sign", jsonRecord, cursor);
                put("detail", jsonRecord, cursor);
                putDate("initial_date", "initial_date", jsonRecord, cursor);
                putDate("next_date", "next_date", jsonRecord, cursor);
                put("operation_code", "code", jsonRecord, cursor);
                put("counter", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_automatics", jsonRecords);
    }

    /**
     * Budgets are resolved the same way as automatics: names to ids, amounts as six-decimal
     * strings and both dates through putDate.
     */
    private JSONObject getJsonBudgets(String idBackup) {
        Log.i(TAG, "getJsonBudgets()");
        String sql = "SELECT * FROM table_budgets";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                String nameAccount = database.getString(cursor, "account");
                String nameCategory = database.getString(cursor, "category");
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                insert("id_account", getAccountId(nameAccount), jsonRecord);
                insert("id_category", getCategoryId(nameAccount, nameCategory, false), jsonRecord);
                put("period", jsonRecord, cursor);
                putDouble("amount", "amount", jsonRecord, cursor);
                putDouble("budget", "budget", jsonRecord, cursor);
                putDate("initial_date", "initial_date", jsonRecord, cursor);
                putDate("final_date", "final_date", jsonRecord, cursor);
                put("number", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_budgets", jsonRecords);
    }

    /**
     * Cardview rows are copied field by field with no id lookups; only the show column is renamed
     * to show_card.
     */
    private JSONObject getJsonCardviews(String idBackup) {
        Log.i(TAG, "getJsonCardviews()");
        String sql = "SELECT * FROM table_cardviews";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                put("id_card", jsonRecord, cursor);
                put("name", jsonRecord, cursor);
                put("period", jsonRecord, cursor);
                put("sign", jsonRecord, cursor);
                put("show_card", "show", jsonRecord, cursor);
                put("number", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_cardviews", jsonRecords);
    }

    /**
     * A category keeps its own _id, but its account name is resolved. A category under an account
     * name missing from table_accounts therefore creates an account extra here.
     */
    private JSONObject getJsonCategories(String idBackup) {
        Log.i(TAG, "getJsonCategories()");
        String sql = "SELECT * FROM table_categories";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                String nameAccount = database.getString(cursor, "account");
                String idCategory = database.getString(cursor, "_id");
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                insert("id_account", getAccountId(nameAccount), jsonRecord);
                insert("id_category", idCategory, jsonRecord);
                put("name", "category", jsonRecord, cursor);
                put("sign", jsonRecord, cursor);
                put("icon_name", "icon", jsonRecord, cursor);
                put("number", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_categories", jsonRecords);
    }

    /**
     * Only currencies whose selected column holds '1' are backed up.
     */
    private JSONObject getJsonCurrencies(String idBackup) {
        Log.i(TAG, "getJsonCurrencies()");
        String sql = "SELECT * FROM table_currencies WHERE selected='1'";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                put("iso_code", jsonRecord, cursor);
                put("symbol", jsonRecord, cursor);
                put("icon_name", "icon", jsonRecord, cursor);
                put("selected", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_currencies", jsonRecords);
    }

    /**
     * Builds records straight from listExtras rather than the database. The table methods that run
     * before it are what add entries, so if it were called any earlier it would miss them. Each
     * record carries the extra id, its account name and its category name.
     */
    private JSONObject getJsonExtras(String idBackup) {
        Log.i(TAG, "getJsonExtras()");
        JSONArray jsonRecords = new JSONArray();
        for (Value value: listExtras) {
            JSONObject jsonRecord = new JSONObject();
            insert("id_backup", idBackup, jsonRecord);
            insert("id_extra", String.valueOf(value.getId()), jsonRecord);
            insert("account", value.getNameAccount(), jsonRecord);
            insert("category", value.getName(), jsonRecord);
            jsonRecords.put(jsonRecord);
        }
        return getJsonTable("backup_extras", jsonRecords);
    }

    /**
     * Besides the id lookups, a movement's transfer flag selects the fixed transfer category id,
     * its date_idx goes through updateSeconds and its time through putTime before the rest is
     * copied.
     */
    private JSONObject getJsonMovements(String idBackup) {
        Log.i(TAG, "getJsonMovements()");
        String sql = "SELECT * FROM table_movements";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonRecord = new JSONObject();
                String nameAccount = database.getString(cursor, "account");
                String nameCategory = database.getString(cursor, "category");
                String dateIdx = database.getString(cursor, "date_idx");
                boolean transfer = database.getBoolean(cursor, "transfer");
                insert("id_backup", idBackup, jsonRecord);
                insert("id_account", getAccountId(nameAccount), jsonRecord);
                insert("id_category", getCategoryId(nameAccount, nameCategory, transfer), jsonRecord);
                insert("date_idx", updateSeconds(dateIdx), jsonRecord);
                putDouble("amount", "amount", jsonRecord, cursor);
                put("sign", jsonRecord, cursor);
                put("detail", jsonRecord, cursor);
                putDate("date_record", "date", jsonRecord, cursor);
                putTime(jsonRecord, cursor);
                put("confirmed", jsonRecord, cursor);
                put("transfer", jsonRecord, cursor);
                put("day", jsonRecord, cursor);
                put("week", jsonRecord, cursor);
                put("fortnight", jsonRecord, cursor);
                put("month", jsonRecord, cursor);
                put("year", jsonRecord, cursor);
                put("operation_code", "code", jsonRecord, cursor);
                put("picture", jsonRecord, cursor);
                put("iso_code", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_movements", jsonRecords);
    }

    /**
     * Preferences are copied as key/value pairs, with key renamed to key_name.
     */
    private JSONObject getJsonPreferences(String idBackup) {
        Log.i(TAG, "getJsonPreferences()");
        String sql = "SELECT * FROM table_preferences";
        Cursor cursor = database.getCursor(sql);
        JSONArray jsonRecords = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonRecord = new JSONObject();
                insert("id_backup", idBackup, jsonRecord);
                put("key_name", "key", jsonRecord, cursor);
                put("value", jsonRecord, cursor);
                jsonRecords.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getJsonTable("backup_preferences", jsonRecords);
    }

    /**
     * Wraps the records as {"table": name, "records": [...]}. When there are no records an empty
     * object is returned, and getJsonBackup still adds it, so the array always holds one entry per
     * table method.
     */
    private JSONObject getJsonTable(String tableName, JSONArray jsonRecords) {
        JSONObject jsonTable = new JSONObject();
        if (jsonRecords.length() > 0) {
            try {
                jsonTable.put("table", tableName);
                jsonTable.put("records", jsonRecords);
            } catch (JSONException error) {
                captureException("Failed to create json table: ", error);
            }
        }
        return jsonTable;
    }

    /**
     * Stores an already computed string under the key; a JSON failure is only logged.
     */
    private void insert(String key, String value, JSONObject jsonRecord) {
        try {
            jsonRecord.put(key, value);
        } catch (JSONException error) {
            captureException("Failed to insert: " + value + " in key: " + key + "\n", error);
        }
    }

    /**
     * Copies one column under a different JSON key. Every single quote becomes an asterisk, so
     * "Kid's shoes" is sent as "Kid*s shoes".
     */
    private void put(String nameBackup, String nameField, JSONObject jsonRecord, Cursor cursor) {
        try {
            String value = database.getString(cursor, nameField);
            if (value.contains("'"))
                value = value.replaceAll("'", "*");
            jsonRecord.put(nameBackup, value);
        } catch (JSONException error) {
            captureException("Failed to put: " + nameField + "\n", error);
        }
    }

    /**
     * Copies one column under its own name, applying the same quote swap plus two rules keyed on
     * the column name: an empty month, year or counter becomes "0", and long detail text is cut.
     */
    private void put(String nameField, JSONObject jsonRecord, Cursor cursor) {
        try {
            String value = database.getString(cursor, nameField);
            // single quote char
            if (value.contains("'"))
                value = value.replaceAll("'", "*");
            // empty numeric fields default to zero
            if (nameField.equals("month") || nameField.equals("year") || nameField.equals("counter"))
                if (value.isEmpty())
                    value = "0";
            // A detail of 200 characters or more keeps only its first 199 (the substring end is
            // exclusive), e.g. 250 characters become 199; the length and text are logged before
            // and after the cut.
            if (nameField.equals("detail")) {
                if (value.length() >= 200) {
                    Log.i(TAG, "======================");
                    Log.i(TAG, "length: " + value.length());
                    Log.i(TAG, "detail: " + value);
                    value = value.substring(0, 199);
                    Log.i(TAG, "length: " + value.length());
                    Log.i(TAG, "detail: " + value);
                }
            }
            jsonRecord.put(nameField, value);
        } catch (JSONException error) {
            captureException("Failed to put: " + nameField + "\n", error);
        }
    }

    /**
     * Writes year-month-day, with month and day passed through doubleDigit; an empty value, or one
     * shorter than 10 characters, is written as "0000-00-00" instead of being parsed.
     */
    private void putDate(String nameBackup, String nameField, JSONObject jsonRecord, Cursor cursor) {
        try {
            String date = database.getString(cursor, nameField);
            String value = "0000-00-00";
            if (!date.isEmpty()) {
                if (date.length() >= 10) {
                    int day = functions.getDayInteger(date);
                    int month = functions.getMonthInteger(date);
                    int year = functions.getYearInteger(date);
                    value = year + "-" + functions.doubleDigit(month) + "-" + functions.doubleDigit(day);
                }
            }
            jsonRecord.put(nameBackup, value);
        } catch (JSONException error) {
            captureException("Failed to put: " + nameField + "\n", error);
        }
    }

    /**
     * Reads the column as a double and stores the six-decimal string from formatDouble, not a JSON
     * number.
     */
    private void putDouble(String nameBackup, String nameField, JSONObject jsonRecord, Cursor cursor) {
        try {
            double value = database.getDouble(cursor, nameField);
            jsonRecord.put(nameBackup, formatDouble(value));
        } catch (JSONException error) {
            captureException("Failed to put: " + nameField + "\n", error);
        }
    }

    /**
     * Unlike the other helpers, this stores a JSON number, not a string, under the column's own
     * name.
     */
    private void putInteger(String nameField, JSONObject jsonRecord, Cursor cursor) {
        try {
            int value = database.getInteger(cursor, nameField);
            jsonRecord.put(nameField, value);
        } catch (JSONException error) {
            captureException("Failed to put: " + nameField + "\n", error);
        }
    }

    /**
     * Converts the stored time with time12to24 and reads characters 0-1 as the hour and 3-4 as the
     * minute, so it relies on that result starting with "HH:MM". Seconds are always written as 00,
     * and an empty time gives "00:00:00" under time_record.
     */
    private void putTime(JSONObject jsonRecord, Cursor cursor) {
        try {
            String time = database.getString(cursor, "time");
            String value = "00:00:00";
            if (!time.isEmpty()) {
                String time24 = functions.time12to24(time);
                int hour = Integer.parseInt(time24.substring(0, 2));
                int minute = Integer.parseInt(time24.substring(3,5));
                value = functions.doubleDigit(hour) + ":" + functions.doubleDigit(minute) + ":00";
            }
            jsonRecord.put("time_record", value);
        } catch (JSONException error) {
            captureException("Failed to put: time", error);
        }
    }

    /**
     * Keeps everything but the last two characters of the index and treats those two as seconds.
     * When they read "00", a random value from 01 to 59 is put in their place, and any other
     * ending is kept as it is.
     */
    private String updateSeconds(String dateIdx) {
        String savedSec;
        // Requires at least two characters; the last two are split off as the seconds and the rest
        // is kept unchanged.
        String date = dateIdx.substring(0, dateIdx.length() - 2);
        String sec = dateIdx.substring(dateIdx.length() - 2);
        if (sec.equals("00")) {
            Random random = new Random();
            // nextInt(59) yields 0 to 58, so adding 1 can never produce 00 again.
            savedSec = functions.doubleDigit(random.nextInt(59) + 1);
        } else {
            savedSec = sec;
        }
        return date + savedSec;
    }

    /**
     * Sets the extra counter, loads the lookup lists, then appends the tables in a fixed order.
     * For example, last ids of 5 and 20 start the counter at 26, so the first extra gets 27.
     */
    JSONArray getJsonBackup(String idBackup) {
        // extra ids start above the highest account and category ids
        idExtra = database.getLastId("table_accounts") + database.getLastId("table_categories") + 1;
        // Both lists must be filled before any table method runs, since getAccountId and
        // getCategoryId scan them and would otherwise turn every known name into an extra.
        createAccountList();
        createCategoryList();

        // fill json
        jsonDatabase.put(getJsonAccounts(idBackup));
        jsonDatabase.put(getJsonAutomatics(idBackup));
        jsonDatabase.put(getJsonBudgets(idBackup));
        jsonDatabase.put(getJsonCardviews(idBackup));
        jsonDatabase.put(getJsonCategories(idBackup));
        jsonDatabase.put(getJsonCurrencies(idBackup));
        jsonDatabase.put(getJsonMovements(idBackup));
        jsonDatabase.put(getJsonPreferences(idBackup));
        // json backup_extras must be the last
        jsonDatabase.put(getJsonExtras(idBackup));
        return jsonDatabase;
    }

}
