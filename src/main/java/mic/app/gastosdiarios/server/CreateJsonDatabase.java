/*
 * Dumps five local tables into JSON, one object per row with each column name as key, and wraps
 * them with counters and request fields into the parameter object of a json_import request. Rows
 * are read as strings, except four amount-like columns, which are rewritten as six-decimal
 * strings. Movements are limited by getSqlAccounts to rows whose account is in the account list;
 * the other tables are read in full.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import mic.app.gastosdiarios.files.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateJsonDatabase {

    private static final String TAG = "SERVER_RESPONSE";

    private final Database database;

    CreateJsonDatabase(Context context) {
        this.database = new Database(context);
    }

    private String formatDouble(Double value) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("###0.000000", dfs);
        df.setMaximumFractionDigits(6);
        return df.format(value);
    }

    private int getCount(String nameTable) {
        return database.getCount(nameTable, "rows");
    }

    /**
     * Builds the counters block from the email, the subscription id and the row count of five
     * tables. If any put fails, the whole block is replaced by an empty object, so it is either
     * complete or empty.
     */
    private JSONObject getJsonCounters(int idSubscription, String email) {
        JSONObject jsonCounters = new JSONObject();
        try {
            jsonCounters.put("email", email);
            jsonCounters.put("version", "V3");
            jsonCounters.put("fk_subscription", idSubscription);
            jsonCounters.put("count_accounts", getCount("table_accounts"));
            jsonCounters.put("count_automatics", getCount("table_automatics"));
            jsonCounters.put("count_budgets", getCount("table_budgets"));
            jsonCounters.put("count_categories", getCount("table_categories"));
            jsonCounters.put("count_movements", getCount("table_movements"));
        } catch(JSONException error) {
            Log.e(TAG, "getJsonCounters()" + error.getMessage());
            jsonCounters = new JSONObject();
        }
        return jsonCounters;
    }

    /**
     * WHERE 1 selects every row; only table_movements gets a narrower filter. Each column is read
     * as a string and stored under its own name, with amount, initial_balance, positive_max and
     * negative_max rewritten through formatDouble. A table with no rows returns an empty object,
     * which getParamsDatabase still adds to its array.
     */
    private JSONObject getJsonTable(String tableName) {
        Log.i(TAG, "getJsonTable() " + tableName);
        String where = "1";
        if (tableName.equals("table_movements"))
            where = getSqlAccounts();
        String sql = "SELECT * FROM " + tableName + " WHERE " + where;
        Cursor cursor = database.getCursor(sql);
        JSONArray data = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonRecord = new JSONObject();
                for (int i=0; i<cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    String columnName = cursor.getColumnName(i);
                    if (isDouble(columnName))
                        value = formatDouble(cursor.getDouble(i));
                    insert(columnName, value, jsonRecord);
                }
                data.put(jsonRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // fill jsonTable
        JSONObject jsonTable = new JSONObject();
        if (data.length() > 0) {
            try {
                jsonTable.put("table", tableName);
                jsonTable.put("data", data);
            } catch (JSONException error) {
                Log.e(TAG, "getJsonTable(): " + error.getMessage());
            }
        }
        return jsonTable;
    }

    /**
     * Leading and trailing spaces are trimmed; a null value stays null, and org.json's put then
     * removes the key, so null columns are left out of the record.
     */
    private void insert(String key, String value, JSONObject jsonRecord) {
        try {
            if (value != null)
                value = value.trim();
            jsonRecord.put(key, value);
        } catch (JSONException error) {
            Log.e(TAG, "Failed to insert: " + value + " in key: " + key + "\n", error);
        }
    }

    private boolean isDouble(String columnName) {
        return columnName.equals("amount") ||
                columnName.equals("initial_balance") ||
                columnName.equals("positive_max") ||
                columnName.equals("negative_max");
    }

    /**
     * Tables are added in the order accounts, automatics, categories, budgets, movements, and
     * empty tables appear as empty objects. fk_subscription is set both here and inside counters.
     */
    public JSONObject getParamsDatabase(int idSubscription, String email) {
        Log.i(TAG, "getJsonDatabase()");
        // fill jsonTables
        JSONArray jsonTables = new JSONArray();
        jsonTables.put(getJsonTable("table_accounts"));
        jsonTables.put(getJsonTable("table_automatics"));
        jsonTables.put(getJsonTable("table_categories"));
        jsonTables.put(getJsonTable("table_budgets"));
        jsonTables.put(getJsonTable("table_movements"));
        // fill jsonParams
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type_request", "json_import");
            jsonParams.put("server", "MAIN");
            jsonParams.put("fk_subscription", idSubscription);
            jsonParams.put("counters", getJsonCounters(idSubscription, email));
            jsonParams.put("data", jsonTables);
        } catch (JSONException error) {
            Log.e(TAG, "getParamsDatabase() " + error.getMessage());
        }
        return jsonParams;
    }

    /**
     * Builds the movement filter as one equality per account, joined by OR and wrapped in
     * parentheses. For example, accounts Cash and Kid's give "(account='Cash' OR
     * account='Kid''s')". With no accounts the clause is "(account <> '*')" instead.
     */
    public String getSqlAccounts() {
        StringBuilder fallbackClause = new StringBuilder();
        fallbackClause.append("account <> ");
        fallbackClause.append("'*'");
        StringBuilder sql = new StringBuilder(fallbackClause);
        List<String> list = database.getListAccounts();
        if (!list.isEmpty()) {
            StringBuilder accountClauses = new StringBuilder();
            for (String account : list) {
                accountClauses.append("account=");
                // quotes in account names are doubled to keep the SQL literal intact
                accountClauses.append("'").append(account.replace("'", "''")).append("'").append(" OR ");
            }
            // Drops the trailing " OR " (four characters) left after the last account.
            sql = new StringBuilder(accountClauses.substring(0, accountClauses.length() - 4));
        }
        return "(" + sql + ")";
    }

}
