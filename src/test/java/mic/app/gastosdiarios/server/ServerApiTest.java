/*
 * Robolectric tests that start a local StandInServer knowing one user and point the app's
 * "server_root" and "password" settings at it. Each test then opens the ServerApi activity with an
 * action code and reads the message it shows. The recovery tests check that the server's
 * known/unknown answer reaches the text for action 4. The backup test checks action 5 by
 * inspecting what the server stored.
 */
package mic.app.gastosdiarios.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer(0, Collections.singletonMap("ana@example.com", 7));
        server.start();
        // These settings must be written before run() builds the activity, because the requests go
        // to the address and with the password stored here.
        new Functions(app).getSharedPreferences().edit()
                .putString("server_root", server.getRoot())
                .putString("password", "4321")
                .apply();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay so each test gets a fresh server and empty stored
        // requests.
        server.stop();
    }

    /**
     * Runs the action and waits until the close button shows with the answer.
     */
    private String run(int action) throws InterruptedException {
        Intent intent = new Intent(app, ServerApi.class).putExtra("server_action", action);
        ServerApi activity = Robolectric.buildActivity(ServerApi.class, intent).setup().get();
        // Ten-second limit: if the close button never shows, the loop ends and the current message
        // is returned, so the assertion fails rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.findViewById(R.id.buttonClose).isShown() && System.currentTimeMillis() < end) {
            // Runs pending main-looper tasks, such as UI updates posted when the request finishes;
            // the sleep gives other threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
    }

    @Test
    public void recoveryOfAKnownEmailIsTaken() throws Exception {
        new Functions(app).getSharedPreferences().edit().putString("password_email", "ana@example.com").apply();
        assertEquals(app.getString(R.string.server_recover_sent, "ana@example.com"), run(4));
    }

    @Test
    public void recoveryOfAnUnknownEmailIsRefused() throws Exception {
        new Functions(app).getSharedPreferences().edit().putString("password_email", "bob@example.com").apply();
        assertEquals(app.getString(R.string.server_recover_unknown, "bob@example.com"), run(4));
    }

    @Test
    public void backupReachesTheServer() throws Exception {
        String answer = run(5);

        // Exactly one "json_backup" request must have arrived; its id_backup is then compared with
        // the id named in the shown message.
        List<JSONObject> backups = server.getStored("json_backup");
        assertEquals(1, backups.size());
        String idBackup = backups.get(0).getString("id_backup");
        assertEquals(app.getString(R.string.server_backup_sent, idBackup), answer);
        JSONArray tables = backups.get(0).getJSONArray("data");
        // The first table is expected to be backup_accounts, and its first record must carry the
        // same id_backup as the request.
        JSONObject accounts = tables.getJSONObject(0);
        assertEquals("backup_accounts", accounts.getString("table"));
        JSONObject account = accounts.getJSONArray("records").getJSONObject(0);
        assertEquals("Personal", account.getString("name"));
        assertEquals(idBackup, account.getString("id_backup"));
        assertTrue(tables.length() > 1);
    }
}
