/*
 * Drives the import screen end to end under Robolectric against a StandInServer on the local
 * machine. setUp starts the server, which knows one email with subscription 7, and writes its root
 * to the app's "server_root" preference. Each test signs a Firebase test account in and taps the
 * Google button. importAs then polls the screen's message until it starts with the expected
 * answer, pumping the main looper so that results posted from background work reach the view. The
 * server's stored "json_import" requests show what was or was not sent, and tearDown stops the
 * server and clears the test account.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityDailyExpenses4Test {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port. The map holds the only email the server
        // recognizes and its subscription number, which the first test expects back as "7".
        server = new StandInServer(0, Collections.singletonMap("ana@example.com", 7));
        server.start();
        // This runs before any activity is built, so the screen sees this root when it reads the
        // preference.
        new Functions(app).getSharedPreferences().edit().putString("server_root", server.getRoot()).apply();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the test account keeps one test's sign-in from carrying into the next.
        FirebaseAuth.setTestAccount(null);
    }

    /**
     * Signs the email in, opens the screen, taps the button and waits for the server's last answer.
     */
    private String importAs(String email, String lastAnswer) throws InterruptedException {
        FirebaseAuth.setTestAccount(email);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        ActivityDailyExpenses4 activity = Robolectric.buildActivity(ActivityDailyExpenses4.class).setup().get();
        activity.findViewById(R.id.buttonGoogle).performClick();
        TextView textMessage = activity.findViewById(R.id.textMessage);
        // The deadline is ten seconds. When it passes, the loop just ends and the current text is
        // returned, so the caller's assertion reports the mismatch instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        // A prefix match lets callers pass a message format filled with "": for example, de4_sent
        // with "" is the start of de4_sent with "7".
        while (!textMessage.getText().toString().startsWith(lastAnswer) && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread by the network work, and the sleep
            // gives that work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return textMessage.getText().toString();
    }

    @Test
    public void importSendsEveryTableAndTheServerHoldsTheRows() throws Exception {
        ContentValues values = new ContentValues();
        values.put("account", "Personal");
        values.put("category", "Salary");
        values.put("amount", 25.5);
        values.put("sign", "+");
        values.put("detail", "sent to the server");
        Database database = new Database(app);
        // One row goes into each of movements, automatics and budgets. The loop below also
        // requires rows in table_accounts and table_categories, which get no inserts here, so a
        // new database must already hold rows there.
        database.getWritableDatabase().insert("table_movements", null, values);
        ContentValues automatic = new ContentValues();
        automatic.put("account", "Personal");
        automatic.put("title", "Rent");
        automatic.put("amount", 300.0);
        database.getWritableDatabase().insert("table_automatics", null, automatic);
        ContentValues budget = new ContentValues();
        budget.put("account", "Personal");
        budget.put("budget", 100.0);
        database.getWritableDatabase().insert("table_budgets", null, budget);

        // The final message carries the subscription number the server returned for this email.
        assertEquals(app.getString(R.string.de4_sent, "7"), importAs("ana@example.com", app.getString(R.string.de4_sent, "")));

        List<JSONObject> imports = server.getStored("json_import");
        assertEquals(1, imports.size());
        assertEquals(7, imports.get(0).getInt("fk_subscription"));
        JSONArray tables = imports.get(0).getJSONArray("data");
        // Tables are checked by index, so this order must match the order of the "data" array.
        String[] names = {"table_accounts", "table_automatics", "table_categories", "table_budgets", "table_movements"};
        assertEquals(names.length, tables.length());
        for (int n = 0; n < names.length; n++) {
            int rows = database.getCount(names[n], "rows");
            JSONObject table = tables.getJSONObject(n);
            assertTrue(names[n], rows > 0);
            assertEquals(names[n], table.getString("table"));
            // Each table's JSON "data" array must hold exactly as many entries as the local table
            // has rows.
            assertEquals(names[n], rows, table.getJSONArray("data").length());
        }
        JSONObject movement = tables.getJSONObject(4).getJSONArray("data").getJSONObject(0);
        assertEquals("sent to the server", movement.getString("detail"));
        // Amounts are sent as strings with six decimals, so 25.5 arrives as "25.500000".
        assertEquals("25.500000", movement.getString("amount"));
        database.close();
    }

    @Test
    public void anUnknownEmailIsReportedAsNotFound() throws Exception {
        String notFound = app.getString(R.string.de4_not_found, "bob@example.com");
        // An email missing from the server's map produces the not-found message naming it, and
        // nothing is stored.
        assertEquals(notFound, importAs("bob@example.com", notFound));
        assertTrue(server.getStored("json_import").isEmpty());
    }

    @Test
    public void anUnreachableServerGivesTheErrorPath() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket yields a port number with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This replaces the root set in setUp, so the running server is never contacted and its
        // store stays empty.
        new Functions(app).getSharedPreferences().edit()
                .putString("server_root", "http://127.0.0.1:" + closedPort + "/request.php").apply();
        // server_error filled with "" is the message's fixed start. The full text may carry detail
        // after it, hence startsWith.
        String error = app.getString(R.string.server_error, "");
        assertTrue(importAs("ana@example.com", error).startsWith(error));
        assertTrue(server.getStored("json_import").isEmpty());
    }
}
