/*
 * Tests LoginActivity under Robolectric against a live Prosody XMPP server and the local game
 * server. Google sign-in is driven by clicking the button, checking that the Play services sign-in
 * activity was started, and returning an OK result that carries a built account. The tests cover a
 * new user, a returning user, VK sign-in, token-carrying API calls and two failure paths, checking
 * preferences, the XMPP session, server users and database rows. TestHost.reset runs after each
 * test and drops the XMPP session, the database and the sign-in and Firebase state, so no test
 * depends on another's leftovers. Names get a System.nanoTime suffix so that accounts never clash
 * on the Prosody server, which is started only once per JVM.
 */
package galrera.quesser;

import static galrera.quesser.TestHost.shipped;
import static galrera.quesser.TestHost.rows;
import static galrera.quesser.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import galrera.quesser.helpers.XmppHelper;
import galrera.quesser.interfaces.QuesserApi;
import galrera.quesser.models.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Runs once before the class: startProsody returns at once if a server already runs in this
     * JVM, and startGameServer stops any earlier game server before starting a new one.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestHost.startProsody();
        TestHost.startGameServer();
    }

    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /** The account that Google Play services hands back; idToken null for one without a token. */
    static GoogleSignInAccount account(String email, String idToken) throws Exception {
        JSONObject json = new JSONObject().put("id", email).put("obfuscatedIdentifier", email).put("email", email).put("displayName", "Иван Петров")
                .put("expirationTime", "" + (System.currentTimeMillis() / 1000 + 3600)).put("grantedScopes", new JSONArray());
        // The token is left out when idToken is null; serverRefusalIsLoggedAndNothingStored relies
        // on that account being refused.
        if (idToken != null) json.put("tokenId", idToken);
        return GoogleSignInAccount.zaa(json.toString());
    }

    /**
     * Builds three dot-separated parts around a fixed first and last part; the middle part is the
     * JSON name and email in URL-safe Base64 with no padding or line breaks, so the app can read
     * the name back from it.
     */
    static String idToken(String email) throws Exception {
        String payload = new JSONObject().put("name", "Иван Петров").put("email", email).toString();
        return "e30." + Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /**
     * Firebase is set up again on each call because reset clears its instances after every test.
     */
    static ShadowActivity signInWithGoogle(GoogleSignInAccount account) {
        TestHost.startFirebase();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity consumes this intent, so later peeks in the tests see only what
        // the app starts after the result, such as MainActivity.
        Intent signIn = shadow.getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // The account goes back in the "googleSignInAccount" extra of an OK result for the same
        // intent.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return shadow;
    }

    @Test
    public void googleSignInRegistersTheUserLogsIntoXmppAndFillsTheDatabase() throws Exception {
        String email = "ivan" + System.nanoTime() + "@example.com";
        ShadowActivity shadow = signInWithGoogle(account(email, idToken(email)));
        // Registration and the XMPP login finish off the main thread; waitFor keeps idling the
        // main looper until MainActivity has been started.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.peekNextStartedActivity().getComponent().getClassName());
        assertTrue(XmppHelper.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // findFirst().get() throws and fails the test if the server holds no user with this email.
        Map<String, String> user = TestHost.gameServer.users().stream().filter(u -> email.equals(u.get("email"))).findFirst().get();
        assertEquals(user.get("token"), QuesserApp.getPreferences().getString("token", null));
        assertEquals(user.get("xmpp_username"), QuesserApp.getPreferences().getString("xmpp_username", null));
        // The username comes from the name inside the id token, not from the server.
        assertEquals("Иван Петров", QuesserApp.getPreferences().getString("username", null));
        // The download is complete once both tables hold as many rows as data.json lists.
        waitFor(() -> rows("questions") == shipped("questions") && rows("categories") == shipped("categories"));
    }

    @Test
    public void returningUserLogsIntoXmppWithTheStoredUser() throws Exception {
        String name = "anna" + System.nanoTime();
        // Creates the XMPP account and disconnects at once; the same text then goes into
        // preferences as the token, with registered set to true.
        TestHost.client(name, "secret", true).disconnect();
        QuesserApp.getPreferences().edit().putString("xmpp_username", name).putString("token", "secret")
                .putBoolean("registered", true).commit();
        // The saved Google account has no id token, so this test can pass only through the stored
        // user and never through a new registration.
        Storage.getInstance(RuntimeEnvironment.getApplication())
                .saveDefaultGoogleSignInAccount(account(name + "@example.com", null), GoogleSignInOptions.DEFAULT_SIGN_IN);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With a stored user both sign-in choices are hidden before the automatic login has
        // finished.
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anonymousBtn).getVisibility());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(XmppHelper.getInstance(activity).isLoggedIn());
    }

    @Test
    public void vkLoginHandsItsTokenToTheCallback() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.vkbuttn).performClick();
        // getNextStartedActivityForResult shows that the VK button starts its activity for a
        // result.
        Intent vk = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), vk.getComponent().getClassName());
        // Saves a VK token with user id 42 and an email, as a finished VK login leaves it; the OK
        // result below carries no data at all.
        VKAccessToken.tokenFromUrlString("access_token=abc&user_id=42&email=vk@example.com").save();
        shadowOf(activity).receiveResult(vk, Activity.RESULT_OK, null);
        // The callback logs email and user id joined by a tab under the tag "TAGG".
        assertTrue(ShadowLog.getLogsForTag("TAGG").stream().anyMatch(l -> l.msg.equals("vk@example.com\t42")));
    }

    @Test
    public void everyApiCallCarriesTheUserToken() throws Exception {
        QuesserApi api = QuesserApp.getApi();
        User user = api.registerUser("Мария", "maria" + System.nanoTime() + "@example.com").execute().body().getUserList().get(0);
        // No token has been stored yet in this test, so the server answers with success 0.
        assertEquals(0, api.getUserInfo().execute().body().getSuccess());
        // The same api object is used before and after, so the token is read from preferences at
        // call time and not when the API is built.
        QuesserApp.getPreferences().edit().putString("token", user.getToken()).commit();
        assertEquals(user.getEmail(), api.getUserInfo().execute().body().getUserList().get(0).getEmail());
        assertEquals(1, api.changeUserToken("fcm-token").execute().body().getSuccess());
        // changeUserToken stores its argument in the user's firebase_token column on the server.
        assertTrue(TestHost.gameServer.users().stream().anyMatch(u -> "fcm-token".equals(u.get("firebase_token"))));
        assertEquals(user.getEmail(), api.getUser(user.getXmpp_username()).execute().body().getUserList().get(0).getEmail());
        assertEquals(shipped("categories"), api.getAllCategories().execute().body().getCategoriesList().size());
        assertEquals(shipped("questions"), api.getAllQuestions().execute().body().getQuestionList().size());
    }

    @Test
    public void serverRefusalIsLoggedAndNothingStored() throws Exception {
        String email = "petr" + System.nanoTime() + "@example.com";
        // The account has no id token; the server refuses it and the app logs a text starting with
        // "Error : ".
        ShadowActivity shadow = signInWithGoogle(account(email, null));
        waitFor(() -> ShadowLog.getLogsForTag("TAGG").stream().anyMatch(l -> l.msg.startsWith("Error : ")));
        assertFalse(QuesserApp.isRegistered());
        // No activity is started and nothing is registered, locally or on the server.
        assertNull(shadow.peekNextStartedActivity());
        assertFalse(TestHost.gameServer.users().stream().anyMatch(u -> email.equals(u.get("email"))));
    }

    @Test
    public void serverErrorIsLoggedAndNothingStored() throws Exception {
        String email = "olga" + System.nanoTime() + "@example.com";
        // breakGameServer points the app at an empty HTTP server and reruns Application.onCreate,
        // so registration gets a 404, logged as exactly "Error : 404".
        TestHost.breakGameServer();
        ShadowActivity shadow = signInWithGoogle(account(email, idToken(email)));
        waitFor(() -> ShadowLog.getLogsForTag("TAGG").stream().anyMatch(l -> l.msg.equals("Error : 404")));
        assertFalse(QuesserApp.isRegistered());
        assertNull(shadow.peekNextStartedActivity());
    }
}
