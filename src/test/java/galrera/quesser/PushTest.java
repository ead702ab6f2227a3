/*
 * Hands Firebase messages straight to MyFirebaseMessagingService.onMessageReceived and checks the
 * notifications and database rows that follow. Only a "db_update" message starts a download of
 * categories and questions from the game server; success posts notification 10002, whose tap opens
 * LoginActivity in a new task, and leaves no notification 10001. A refused or failed download
 * writes two entries under "TAGG DB UPDATE ERROR", posts nothing and stores no rows.
 */
package galrera.quesser;

import static galrera.quesser.TestHost.rows;
import static galrera.quesser.TestHost.shipped;
import static galrera.quesser.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import galrera.quesser.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @BeforeClass
    public static void servers() throws Exception {
        TestHost.startGameServer();
    }

    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * Sets up Firebase again, since reset clears it, then returns the shadow notification manager
     * for the caller to check.
     */
    static ShadowNotificationManager push(String message) {
        TestHost.startFirebase();
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("message", message).build());
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Counts log entries across the whole test, so a second failed push in the same test raises
     * the count from 2 to 4.
     */
    static long errors() {
        return ShadowLog.getLogsForTag("TAGG DB UPDATE ERROR").size();
    }

    @Test
    public void dbUpdateStoresCategoriesAndQuestionsAndNotifiesSuccess() throws Exception {
        // Registers a real user so that the push download runs with a token the server accepts.
        String token = QuesserApp.getApi().registerUser("Олег", "oleg" + System.nanoTime() + "@example.com")
                .execute().body().getUserList().get(0).getToken();
        QuesserApp.getPreferences().edit().putString("token", token).commit();
        ShadowNotificationManager nm = push("db_update");
        // Waits for the notification and both row counts together, as they can arrive in any
        // order.
        waitFor(() -> nm.getNotification(10002) != null
                && rows("categories") == shipped("categories") && rows("questions") == shipped("questions"));
        assertNull(nm.getNotification(10001));
        Notification done = nm.getNotification(10002);
        assertEquals("Добавлены новые вопросы!", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Поспешите ответить на них первым!", done.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
    }

    @Test
    public void otherMessageDownloadsNothing() throws Exception {
        ShadowNotificationManager nm = push("hello");
        // Checked without waiting, since no download should have started at all.
        assertEquals(0, nm.size());
        assertEquals(0, rows("categories") + rows("questions"));
    }

    @Test
    public void refusedOrFailedDownloadStoresNothingAndClearsProgress() throws Exception {
        // The server refuses a token it does not know.
        QuesserApp.getPreferences().edit().putString("token", "unknown").commit();
        ShadowNotificationManager nm = push("db_update");
        waitFor(() -> errors() == 2);
        assertEquals(0, nm.size());
        // The second push then fails with 404s instead of a refusal.
        TestHost.breakGameServer();
        push("db_update");
        waitFor(() -> errors() == 4);
        assertEquals(0, nm.size());
        assertEquals(0, rows("categories") + rows("questions"));
    }
}
