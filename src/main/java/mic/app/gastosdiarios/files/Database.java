package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.IconFactory;

/**
 * The app's SQLite database ("database", version 1): schema, first data and the helpers the
 * screens use to read and write it.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE";
    private static final String DATABASE_NAME = "database";
    private static final int DATABASE_VERSION = 1;

    /**
     * Tables are made only in onCreate. Flags such as selected, show and confirmed are TEXT
     * columns holding "1" or "0", read with getBoolean.
     */
    private static final String[] TABLES = {
            "CREATE TABLE table_accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, detail TEXT, "
                    + "icon TEXT, sign TEXT, income REAL, expense REAL, initial_balance REAL, balance REAL, "
                    + "month TEXT, year TEXT, positive_max REAL, negative_max REAL, iso_code TEXT, selected TEXT, "
                    + "value_type TEXT, include_total TEXT, rate TEXT)",
            "CREATE TABLE table_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, "
                    + "sign TEXT, icon TEXT, number INTEGER, selected TEXT)",
            "CREATE TABLE table_movements (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, "
                    + "amount REAL, sign TEXT, detail TEXT, date TEXT, time TEXT, date_idx TEXT, confirmed TEXT, "
                    + "transfer TEXT, day INTEGER, week INTEGER, fortnight INTEGER, month INTEGER, year INTEGER, "
                    + "code TEXT, picture TEXT, iso_code TEXT)",
            "CREATE TABLE table_automatics (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, "
                    + "title TEXT, period INTEGER, repeat INTEGER, each INTEGER, enabled TEXT, amount REAL, "
                    + "sign TEXT, detail TEXT, initial_date TEXT, next_date TEXT, code TEXT, counter INTEGER)",
            "CREATE TABLE table_budgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, "
                    + "period INTEGER, amount REAL, budget REAL, initial_date TEXT, final_date TEXT, number INTEGER)",
            "CREATE TABLE table_cardviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_card INTEGER, name TEXT, "
                    + "period INTEGER, sign TEXT, show TEXT, number INTEGER)",
            "CREATE TABLE table_currencies (_id INTEGER PRIMARY KEY AUTOINCREMENT, iso_code TEXT, symbol TEXT, "
                    + "icon TEXT, selected TEXT)",
            "CREATE TABLE table_preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)",
            "CREATE TABLE table_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, "
                    + "amount REAL, sign TEXT, detail TEXT)"
    };

    private static final String FIRST_ACCOUNT = "Personal";

    /* Category name and icon name of the first account */
    private static final String[][] INCOME_CATEGORIES = {
            {"Salary", "salary"}, {"Gifts", "gift"}, {"Other income", "bills"}
    };
    private static final String[][] EXPENSE_CATEGORIES = {
            {"Food", "food"}, {"Home", "home"}, {"Transport", "transport"}, {"Health", "health"},
            {"Shopping", "shopping"}, {"Education", "education"}, {"Leisure", "leisure"}, {"Bills", "bills"}
    };

    private static final String[][] CURRENCIES = {
            {"USD", "$"}, {"EUR", "€"}, {"MXN", "$"}, {"GBP", "£"}, {"BRL", "R$"}, {"JPY", "¥"}, {"INR", "₹"}
    };

    /* Home cards: name, period (0 day, 1 week, 2 month, 3 year), sign ("+" income, "-" expense, "=" balance) */
    private static final String[][] CARDS = {
            {"Income today", "0", "+"}, {"Expense today", "0", "-"}, {"Balance today", "0", "="},
            {"Income this week", "1", "+"}, {"Expense this week", "1", "-"}, {"Balance this week", "1", "="},
            {"Income this month", "2", "+"}, {"Expense this month", "2", "-"}, {"Balance this month", "2", "="}
    };

    private final Context context;

    public Database(Context context) {
        // onUpgrade only logs, so raising DATABASE_VERSION leaves the existing tables as they are.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Backups and restores copy the single database file, so no write-ahead log may hold data.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(TAG, "onCreate()");

        // SQLiteOpenHelper runs onCreate inside one transaction, so a failure here leaves no
        // partly made database.
        for (String sql : TABLES) db.execSQL(sql);

        ContentValues values = new ContentValues();
        values.put("account", FIRST_ACCOUNT);
        values.put("detail", "");
        values.put("icon", "wallet");
        values.put("sign", "+");
        values.put("income", 0.0);
        values.put("expense", 0.0);
        values.put("initial_balance", 0.0);
        values.put("balance", 0.0);
        values.put("month", "");
        values.put("year", "");
        values.put("positive_max", 0.0);
        values.put("negative_max", 0.0);
        // An empty iso_code is what updateEmptyCurrencyAccounts fills in.
        values.put("iso_code", "");
        values.put("selected", "1");
        values.put("value_type", "1");
        values.put("include_total", "1");
        values.put("rate", "1");
        db.insert("table_accounts", null, values);

        insertCategories(db, INCOME_CATEGORIES, "+");
        insertCategories(db, EXPENSE_CATEGORIES, "-");

        for (String[] currency : CURRENCIES) {
            // Each row gets a fresh ContentValues. Reusing the account values would send their
            // columns to table_currencies and the insert would fail.
            values = new ContentValues();
            values.put("iso_code", currency[0]);
            values.put("symbol", currency[1]);
            values.put("icon", "");
            values.put("selected", "0");
            db.insert("table_currencies", null, values);
        }

        for (int n = 0; n < CARDS.length; n++) {
            values = new ContentValues();
            // id_card and number are 1-based positions in CARDS: "Income today" is 1 and "Balance
            // this month" is 9.
            values.put("id_card", n + 1);
            values.put("name", CARDS[n][0]);
            values.put("period", Integer.parseInt(CARDS[n][1]));
            values.put("sign", CARDS[n][2]);
            values.put("show", "1");
            values.put("number", n + 1);
            db.insert("table_cardviews", null, values);
        }

    } /* onCreate */

    private void insertCategories(SQLiteDatabase db, String[][] categories, String sign) {

        for (int n = 0; n < categories.length; n++) {
            ContentValues values = new ContentValues();
            values.put("account", FIRST_ACCOUNT);
            values.put("category", categories[n][0]);
            values.put("sign", sign);
            values.put("icon", categories[n][1]);
            // Numbers restart at 1 for each sign, the same sequence writeCategory continues with
            // MAX(number) + 1.
            values.put("number", n + 1);
            values.put("selected", "0");
            db.insert("table_categories", null, values);
        }

    } /* insertCategories */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade() " + oldVersion + " -> " + newVersion);
    } /* onUpgrade */

    public Cursor getCursor(String sql) {
        // The caller must close the cursor. The SQL text runs as given, with no bound arguments.
        return getReadableDatabase().rawQuery(sql, null);
    } /* getCursor */

    /**
     * Runs "SELECT columns FROM table [WHERE where] [ORDER BY orderBy]"; an empty where or orderBy
     * is left out.
     */
    public Cursor getCursorWhere(String table, String columns, String where, String orderBy) {

        // columns, where and orderBy go into the SQL text as they are, so any values in them must
        // already be SQL literals.
        String sql = "SELECT " + columns + " FROM " + table;

        if (!where.isEmpty()) sql += " WHERE " + where;

        if (!orderBy.isEmpty()) sql += " ORDER BY " + orderBy;

        return getCursor(sql);

    } /* getCursorWhere */

    /**
     * Number of rows of the table, read through the column alias given.
     */
    public int getCount(String table, String alias) {

        // The alias is also pasted into the SQL and must be the name getInteger reads back.
        Cursor cursor = getCursor("SELECT COUNT(*) AS " + alias + " FROM " + table);

        // COUNT(*) returns one row even for an empty table.
        int count = cursor.moveToFirst() ? getInteger(cursor, alias) : 0;

        cursor.close();

        return count;

    } /* getCount */

    /**
     * The highest _id of the table, 0 when it is empty.
     */
    public int getLastId(String table) {

        Cursor cursor = getCursor("SELECT MAX(_id) AS last_id FROM " + table);

        int id = cursor.moveToFirst() ? getInteger(cursor, "last_id") : 0;

        cursor.close();

        return id;

    } /* getLastId */

    /**
     * The column's text, "" when the column is missing or NULL.
     */
    public String getString(Cursor cursor, String column) {

        int index = cursor.getColumnIndex(column);

        // index < 0 when the query did not select the column.
        if (index < 0 || cursor.isNull(index)) return "";

        return cursor.getString(index);

    } /* getString */

    public int getInteger(Cursor cursor, String column) {

        int index = cursor.getColumnIndex(column);

        // Unlike getString, there is no NULL check here; a NULL is read through cursor.getInt.
        return index < 0 ? 0 : cursor.getInt(index);

    } /* getInteger */

    public double getDouble(Cursor cursor, String column) {

        int index = cursor.getColumnIndex(column);

        return index < 0 ? 0.0 : cursor.getDouble(index);

    } /* getDouble */

    /**
     * Booleans are stored as the text "1" (true) or "0" (false).
     */
    public boolean getBoolean(Cursor cursor, String column) {
        // Any other text, "" included, is false.
        return getString(cursor, column).equals("1");
    } /* getBoolean */

    /**
     * Names of all accounts, in the order they were created.
     */
    public List<String> getListAccounts() {

        List<String> list = new ArrayList<>();

        Cursor cursor = getCursor("SELECT account FROM table_accounts ORDER BY _id");

        if (cursor.moveToFirst()) {
            do {
                list.add(getString(cursor, "account"));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;

    } /* getListAccounts */

    /**
     * All accounts as rows of a selection list, with their icon, marking the one named selected.
     */
    public List<ModelAccounts> getListRowAccounts(String selected) {

        IconFactory iconFactory = new IconFactory(context);

        List<ModelAccounts> list = new ArrayList<>();

        Cursor cursor = getCursor("SELECT account, icon FROM table_accounts ORDER BY _id");

        if (cursor.moveToFirst()) {
            do {
                String account = getString(cursor, "account");
                int resource = iconFactory.getAccountResource(getString(cursor, "icon"));
                // Rows are matched by name, so a selected name that matches no account marks none.
                list.add(new ModelAccounts(account, resource, account.equals(selected)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;

    } /* getListRowAccounts */

    /**
     * The first account marked as selected, else the first account, else "".
     */
    public String getFirstSelectedAccount() {

        String account = "";

        // selected is TEXT, so "1" sorts before "0" in DESC order; among equal values the lowest
        // _id wins.
        Cursor cursor = getCursor("SELECT account FROM table_accounts ORDER BY selected DESC, _id LIMIT 1");

        if (cursor.moveToFirst()) account = getString(cursor, "account");

        cursor.close();

        return account;

    } /* getFirstSelectedAccount */

    public boolean existCategory(String category, String account, String sign) {
        return existCategory(category, account, sign, 0);
    } /* existCategory */

    /**
     * Whether the account already has a category of this name and sign, other than the row with
     * the id given (0 excludes none).
     */
    public boolean existCategory(String category, String account, String sign, int id) {

        // AUTOINCREMENT ids start at 1, so _id<>0 excludes no row. The values are bound as
        // arguments.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id FROM table_categories WHERE category=? AND account=? AND sign=? AND _id<>?",
                new String[]{category, account, sign, String.valueOf(id)});

        boolean exist = cursor.moveToFirst();

        cursor.close();

        return exist;

    } /* existCategory */

    /**
     * Inserts the category when id is 0 (numbered after the account's last one of that sign),
     * otherwise rewrites the row with that id.
     */
    public void writeCategory(int id, String account, String category, String icon, String sign, boolean selected) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("icon", icon);
        values.put("sign", sign);
        values.put("selected", selected ? "1" : "0");

        if (id == 0) {

            // Numbering runs per account and sign. With income categories numbered 1 to 3, a new
            // income category gets 4, while expenses keep their own sequence.
            Cursor cursor = db.rawQuery("SELECT MAX(number) AS last FROM table_categories WHERE account=? AND sign=?",
                    new String[]{account, sign});

            int number = cursor.moveToFirst() ? getInteger(cursor, "last") : 0;

            cursor.close();

            values.put("number", number + 1);

            db.insert("table_categories", null, values);

        } else {

            // An update keeps the row's number.
            db.update("table_categories", values, "_id=?", new String[]{String.valueOf(id)});

        }

    } /* writeCategory */

    /**
     * Renames a category and sets its icon in every account.
     */
    public void updateCategories(String oldCategory, String newCategory, String icon) {

        ContentValues values = new ContentValues();
        values.put("category", newCategory);
        values.put("icon", icon);

        // Matches the name in every account and for both signs.
        getWritableDatabase().update("table_categories", values, "category=?", new String[]{oldCategory});

    } /* updateCategories */

    /**
     * Sets one column to a value in the rows matching where (every row when where is empty).
     */
    public void update(String table, String column, String value, String where) {

        ContentValues values = new ContentValues();
        values.put(column, value);

        // where is raw SQL with no arguments. An empty one becomes null, which updates every row.
        getWritableDatabase().update(table, values, where.isEmpty() ? null : where, null);

    } /* update */

    public void delete(String table, String where) {
        // An empty where deletes every row of the table.
        getWritableDatabase().delete(table, where.isEmpty() ? null : where, null);
    } /* delete */

    public void selectCategory(int id) {
        setCategorySelected(id, "1");
    } /* selectCategory */

    public void unSelectCategory(int id) {
        setCategorySelected(id, "0");
    } /* unSelectCategory */

    private void setCategorySelected(int id, String selected) {

        ContentValues values = new ContentValues();
        values.put("selected", selected);

        getWritableDatabase().update("table_categories", values, "_id=?", new String[]{String.valueOf(id)});

    } /* setCategorySelected */

    /**
     * Drawable of the category's icon in the account; transfers have their own icon.
     */
    public int getCategoryIcon(String category, String sign, String account, boolean isTransfer) {

        IconFactory iconFactory = new IconFactory(context);

        // Transfers skip the lookup, whatever category they carry.
        if (isTransfer) return iconFactory.getCategoryResource("transfer");

        String icon = "";

        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT icon FROM table_categories WHERE category=? AND sign=? AND account=?",
                new String[]{category, sign, account});

        // With no matching category, the icon stays "" for IconFactory.
        if (cursor.moveToFirst()) icon = getString(cursor, "icon");

        cursor.close();

        return iconFactory.getCategoryResource(icon);

    } /* getCategoryIcon */

    /**
     * Writes one confirmed row of table_movements with every column: the day, week, fortnight,
     * month, year and date_idx come from the date "dd/MM/yyyy" and the time "HH:mm", the iso_code
     * from the account.
     */
    public void insertMovement(String account, String category, double amount, String sign, String detail,
                               String date, String time, String transfer, String code) {

        // The date must be exactly "dd/MM/yyyy" and the time "HH:mm" with zero-padded fields, or
        // the fixed substrings in the helpers below misread them or throw.
        Calendar calendar = toCalendar(date);

        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("date", date);
        values.put("time", time);
        values.put("date_idx", dateIdxOf(date, time));
        values.put("confirmed", "1");
        values.put("transfer", transfer);
        values.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The week is computed from the week-start setting at insert time and stored with the row.
        values.put("week", weekOf(date, ActivityUpdateWeeks.getWeekStartDay(context)));
        values.put("fortnight", fortnightOf(date));
        // Calendar months run from 0 to 11.
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        values.put("code", code);
        values.put("picture", "");
        // The currency is copied from the account at insert time; it is "" when the account is not
        // found.
        values.put("iso_code", getIsoCode(account));

        getWritableDatabase().insert("table_movements", null, values);
        Log.i(TAG, "insertMovement() > " + values);

    } /* insertMovement */

    private String getIsoCode(String account) {

        String isoCode = "";

        Cursor cursor = getReadableDatabase().rawQuery("SELECT iso_code FROM table_accounts WHERE account=?",
                new String[]{account});

        if (cursor.moveToFirst()) isoCode = getString(cursor, "iso_code");

        cursor.close();

        return isoCode;

    } /* getIsoCode */

    /**
     * Records the currency chosen by the user as the only selected one of table_currencies.
     */
    public void setISOCode(String isoCode) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("selected", "0");
        // Clearing every row first leaves only the rows with isoCode selected, or none when
        // isoCode is not in the table.
        db.update("table_currencies", values, null, null);

        // The same values are reused; put() replaces "selected".
        values.put("selected", "1");
        db.update("table_currencies", values, "iso_code=?", new String[]{isoCode});

    } /* setISOCode */

    /**
     * Gives the currency to every account that has none yet.
     */
    public void updateEmptyCurrencyAccounts(String isoCode) {

        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);

        // NULL and "" both count as no currency.
        getWritableDatabase().update("table_accounts", values, "iso_code IS NULL OR iso_code=''", null);

    } /* updateEmptyCurrencyAccounts */

    /**
     * Week of the year of a date "dd/MM/yyyy": week 1 runs from January 1st to the day before the
     * first weekStartDay (Calendar.SUNDAY or Calendar.MONDAY) of the year, and each later week
     * starts on weekStartDay. The last days of December stay in their own year (up to week 54).
     */
    public static int weekOf(String date, int weekStartDay) {

        Calendar calendar = toCalendar(date);

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        // Moves the calendar to January 1st of the same year to read its weekday.
        calendar.set(Calendar.DAY_OF_YEAR, 1);

        // offset counts the days of week 1's starting weekday that fall before January 1st. For
        // example, 2023 starts on a Sunday: with Monday weeks, offset = (1 - 2 + 7) % 7 = 6, so
        // January 1st alone is week 1 and Monday January 2nd starts week 2.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStartDay + 7) % 7;

        // The largest value is day 366 with offset 6, which gives (365 + 6) / 7 + 1 = 54.
        return (dayOfYear - 1 + offset) / 7 + 1;

    } /* weekOf */

    /**
     * Fortnight of the year of a date "dd/MM/yyyy": 1 to 24, days 1-15 of a month in the first
     * half, the rest in the second.
     */
    public static int fortnightOf(String date) {

        Calendar calendar = toCalendar(date);

        // MONTH is 0-based: "20/03/2024" gives 2 * 2 + 2 = 6, "15/01" gives 1 and "31/12" gives
        // 24.
        return calendar.get(Calendar.MONTH) * 2 + (calendar.get(Calendar.DAY_OF_MONTH) > 15 ? 2 : 1);

    } /* fortnightOf */

    /**
     * The sort index "yyyyMMddHHmmss" of a date "dd/MM/yyyy" and a time "HH:mm" (seconds "00").
     */
    public static String dateIdxOf(String date, String time) {
        // Fields are read at fixed positions: "05/03/2024" at "09:30" gives "20240305093000",
        // which sorts as text in time order.
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2)
                + time.substring(0, 2) + time.substring(3, 5) + "00";
    } /* dateIdxOf */

    /**
     * A date "dd/MM/yyyy" as a Calendar at midnight.
     */
    public static Calendar toCalendar(String date) {

        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day that getInstance() carries, so the result is
        // midnight.
        calendar.clear();
        // Calendar is lenient by default, so "31/02/2023" becomes 3 March 2023 instead of an
        // error. Non-digits throw NumberFormatException.
        calendar.set(Integer.parseInt(date.substring(6, 10)),
                Integer.parseInt(date.substring(3, 5)) - 1,
                Integer.parseInt(date.substring(0, 2)));

        return calendar;

    } /* toCalendar */

} /* Class */
