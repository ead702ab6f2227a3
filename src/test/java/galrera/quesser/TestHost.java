package galrera.quesser;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import galrera.quesser.helpers.AppDatabase;
import galrera.quesser.helpers.XmppHelper;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.gameserver.GameServer;

/**
 * The host's part in the tests: the game-server stand-in and prosody on free loopback ports with
 * the app's settings pointed at them (prosody once per JVM: system properties outlive Robolectric's
 * class loaders), Firebase's init provider, waiting on the main looper, and clearing the app's
 * per-process singletons between tests.
 */
public final class TestHost {
    static GameServer gameServer;
    static HttpServer emptyServer;

    static synchronized void startGameServer() throws Exception {
        // Stops the previous server so its port is released before a new one starts.
        if (gameServer != null) gameServer.stop();
        gameServer = GameServer.start();
        // The app reads its server address from this property.
        System.setProperty("quesser.server", gameServer.url());
    }

    /** Points the app at a server with nothing on it, so each call gets a 404. */
    static void breakGameServer() throws Exception {
        // Port 0 lets the system choose a free port.
        emptyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyServer.start();
        System.setProperty("quesser.server", "http://127.0.0.1:" + emptyServer.getAddress().getPort() + "/");
        // Re-runs the application's onCreate so the app picks up the new address.
        RuntimeEnvironment.getApplication().onCreate();
    }

    static synchronized void startProsody() throws Exception {
        if (System.getProperty("quesser.xmpp.port") != null) return;
        Path dir = Files.createTempDirectory("prosody");
        int port;
        // Binding to port 0 finds a free port; the socket is closed so prosody can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String cfg;
        try (InputStream in = TestHost.class.getResourceAsStream("/prosody.cfg.lua")) {
            cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path file = dir.resolve("prosody.cfg.lua");
        // Fills the data directory and port into the bundled config.
        Files.write(file, cfg.replace("@DIR@", dir.toString()).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
        Process prosody = new ProcessBuilder("prosody", "--config", file.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        // Prosody outlives the tests otherwise; it is stopped when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        // Polls every 100 ms, about ten seconds in all, and stops early if the process dies.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100 || !prosody.isAlive()) throw new IllegalStateException("prosody did not start, see " + dir);
                Thread.sleep(100);
            }
        }
        System.setProperty("quesser.xmpp.host", "127.0.0.1");
        System.setProperty("quesser.xmpp.domain", "localhost");
        // Set last: its presence is what marks prosody as started.
        System.setProperty("quesser.xmpp.port", "" + port);
    }

    static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Runs tasks posted to the main thread, where the app's callbacks land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The field must be static; null is passed as its owner.
        f.set(null, null);
    }

    /** Points the app back at the game server and stops the empty one; drops the XMPP session, the database and Firebase of the test before. */
    static void reset() throws Exception {
        // Undoes breakGameServer for the next test.
        if (gameServer != null) System.setProperty("quesser.server", gameServer.url());
        if (emptyServer != null) {
            emptyServer.stop(0);
            emptyServer = null;
        }
        XmppHelper helper = (XmppHelper) field(XmppHelper.class, null, "instance");
        if (helper != null) {
            XMPPTCPConnection connection = (XMPPTCPConnection) field(XmppHelper.class, helper, "connection");
            // Disconnects before the singleton is dropped, or the old session stays logged in.
            if (connection != null) connection.disconnect();
        }
        AppDatabase db = (AppDatabase) field(AppDatabase.class, null, "INSTANCE");
        // Closes the database before dropping its singleton, so the next test opens a fresh one.
        if (db != null) db.close();
        clear(XmppHelper.class, "instance");
        clear(AppDatabase.class, "INSTANCE");
        // Play services' sign-in keeps the account, and the preferences, of the test before
        clear(Class.forName("com.google.android.gms.auth.api.signin.internal.zzp"), "zzbn");
        // Drops the stored sign-in account held by Storage.
        clear(Storage.class, "zaak");
        // Lets startFirebase set Firebase up again in the next test.
        FirebaseApp.clearInstancesForTest();
    }

    /** A plain XMPP client, the other user in the tests; creates its account first when asked. */
    static XMPPTCPConnection client(String user, String password, boolean create) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(Integer.getInteger("quesser.xmpp.port")).build());
        c.connect();
        if (create) {
            AccountManager accounts = AccountManager.getInstance(c);
            // Prosody is reached without TLS here, and Smack refuses account creation on such a
            // connection unless this is set.
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(Localpart.from(user), password);
        }
        c.login(user, password);
        return c;
    }

    static int rows(String table) {
        try (Cursor c = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT COUNT(*) FROM " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The number of entries in one list of the stand-in's data file. */
    static int shipped(String list) {
        // Reads the data file again on each call.
        return new JsonParser().parse(new InputStreamReader(TestHost.class.getResourceAsStream("/gameserver/data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray(list).size();
    }
}
