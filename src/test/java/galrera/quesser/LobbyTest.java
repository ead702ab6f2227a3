package galrera.quesser;

import static galrera.quesser.TestHost.field;
import static galrera.quesser.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

import galrera.quesser.fragments.LobbyFragment;
import galrera.quesser.fragments.MultiplayerVsOneFragment;
import galrera.quesser.helpers.XmppHelper;
import galrera.quesser.models.Question;
import galrera.quesser.repository.QuestionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    final List<XMPPTCPConnection> others = new ArrayList<>();
    final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
    /**
     * boris is built from me, so with me as "me42" he is "borisme42", and both names change
     * together on each run.
     */
    final String me = "me" + System.nanoTime(), boris = "boris" + me;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        TestHost.startProsody();
    }

    @After
    public void reset() throws Exception {
        for (XMPPTCPConnection c : others) c.disconnect();
        TestHost.reset();
    }

    /** Another user in the lobby, chatting with me; what it gets goes to inbox. */
    Chat other(String name) throws Exception {
        XMPPTCPConnection c = TestHost.client(name, "secret", true);
        ChatManager chats = ChatManager.getInstanceFor(c);
        others.add(c);
        // Collects every message that any other player gets, from anyone, in arrival order.
        chats.addIncomingListener((from, m, chat) -> inbox.add(m));
        MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom("lobby@conference.localhost"))
                .join(Resourcepart.from(name));
        // The chat is with the app's user, so whatever is sent through it reaches the app.
        return chats.chatWith(JidCreate.entityBareFrom(me + "@localhost"));
    }

    /** Logs the app in as me, with questions 1..n, and opens the lobby. */
    void openLobby(int n) throws Exception {
        // A short client session for me, closed at once, before the app logs in with the same name
        // and password.
        TestHost.client(me, "secret", true).disconnect();
        // These are the keys XmppHelper reads when it connects, with the token as password; commit
        // writes them before the activity is built.
        QuesserApp.getPreferences().edit().putString("xmpp_username", me).putString("token", "secret")
                .putBoolean("registered", true).commit();
        Question[] questions = new Question[n];
        // Every question has id i + 1 and "right" as its right answer, so answer("right") and
        // answer("wrong") each hit a known button.
        for (int i = 0; i < n; i++) {
            Question q = questions[i] = new Question();
            q.setId(i + 1);
            q.setRightAnswer("right");
            q.setAnswer2("wrong");
            q.setAnswer3("no");
            q.setAnswer4("nope");
        }
        new QuestionRepository(RuntimeEnvironment.getApplication()).insertAll(questions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The lobby opens only after login and with all n rows stored, so an invitation can draw
        // every id.
        waitFor(() -> activity.xmppHelper.isLoggedIn() && TestHost.rows("questions") == n);
        activity.showLobbyFragment();
    }

    List<String> users() {
        ListView list = activity.findViewById(R.id.lobbyList);
        List<String> users = new ArrayList<>();
        // Reads the adapter's entries through the list, in display order.
        for (int i = 0; i < list.getCount(); i++) users.add((String) list.getItemAtPosition(i));
        return users;
    }

    /** Taps boris in the lobby, with questions 1..3. */
    Chat invite() throws Exception {
        Chat chat = other(boris);
        openLobby(3);
        waitFor(() -> users().equals(List.of(boris)));
        ((ListView) activity.findViewById(R.id.lobbyList)).performItemClick(null, 0, 0);
        waitFor(() -> current() instanceof MultiplayerVsOneFragment);
        return chat;
    }

    Fragment current() {
        return activity.fManager.findFragmentById(R.id.main_app_container);
    }

    /** The game's opponent, the one its chat is with, and its question ids. */
    String game() {
        // For example "borisme42 borisme42 [2, 1, 3]": the opponent argument, the chat partner's
        // local part and the ids, so one assert checks that all three agree.
        return current().getArguments().getString("opponent_username") + " " + activity.xmppHelper.getChat()
                .getXmppAddressOfChatPartner().getLocalpart() + " " + current().getArguments().getIntegerArrayList("questions_ids");
    }

    static void send(Chat chat, String subject, String... bodies) throws Exception {
        Message m = new Message();
        m.setSubject(subject);
        // bodies come in pairs of language and text, so (null, "3,1") sets the default body, which
        // getBody() returns.
        for (int i = 0; i < bodies.length; i += 2) m.addBody(bodies[i], bodies[i + 1]);
        chat.send(m);
    }

    /** The next message the others got, as subject and fields. */
    String next() throws Exception {
        // Waits up to 20 seconds; when nothing arrives, m is null and the next line fails the
        // test.
        Message m = inbox.poll(20, TimeUnit.SECONDS);
        String s = m.getSubject();
        // current_question reads the body in the language current_question, giving e.g.
        // "current_question 1/3"; point_question gives e.g. "point_question 2 true"; any other
        // subject gives its default body, e.g. "questions_ids 2,1,3".
        return s + " " + (s.equals("current_question") ? m.getBody(s) + "/" + m.getBody("questions_size")
                : s.equals("point_question") ? m.getBody("question_id") + " " + m.getBody("is_right") : m.getBody());
    }

    void answer(String text) {
        for (int id : new int[] {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            TextView b = activity.findViewById(id);
            // Clicks each answer button whose text matches, then lets two seconds of main-looper
            // time pass so the steps delayed after an answer run.
            if (b.getText().toString().equals(text)) b.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void lobbyListsTheOthersAsTheyComeAndGo() throws Exception {
        String anna = "anna" + me;
        other(anna);
        openLobby(0);
        // anna joined before the app, so she comes from the occupant list at join; boris joins
        // afterwards and arrives through a presence.
        waitFor(() -> users().equals(List.of(anna)));
        other(boris);
        waitFor(() -> users().equals(List.of(anna, boris)));
        // Closing anna's connection takes her out of the room, and with her the list entry.
        others.get(0).disconnect();
        waitFor(() -> users().equals(List.of(boris)));
        activity.showMainMenuFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the lobby screen must undo both registrations made in onCreateView.
        assertNull(field(XmppHelper.class, activity.xmppHelper, "lobbyListener"));
        assertEquals(0, ((Set<?>) field(ChatManager.class, activity.xmppHelper.getChatManager(), "incomingListeners")).size());
    }

    @Test
    public void tapInvitesAndAnInvitationOpensTheGame() throws Exception {
        String clara = "clara" + me;
        invite();
        List<Integer> ids = current().getArguments().getIntegerArrayList("questions_ids");
        // The ids are drawn at random, so only their set is compared.
        assertEquals(Set.of(1, 2, 3), Set.copyOf(ids));
        // The invitation boris received carries the same ids, in the same order, as the game that
        // opened.
        assertEquals("questions_ids " + TextUtils.join(",", ids), next());
        assertEquals(boris + " " + boris + " " + ids, game());

        // Exiting the round goes back to the lobby, where an incoming invitation is heard again.
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        waitFor(() -> current() instanceof LobbyFragment);
        Chat chat = other(clara);
        waitFor(() -> users().contains(clara));
        // With a null language, "3,1" is the default body, which LobbyFragment splits into [3, 1].
        send(chat, "questions_ids", null, "3,1");
        waitFor(() -> current() instanceof MultiplayerVsOneFragment);
        assertEquals(clara + " " + clara + " [3, 1]", game());
    }

    @Test
    public void roundShowsBothSidesAndExitSendsLeft() throws Exception {
        Chat chat = invite();
        next(); // the invitation
        // After each answer, boris receives point_question and then current_question with position
        // and total, 1/3 being the first of 3.
        assertEquals("current_question 1/3", next());
        answer("right");
        assertEquals("point_question 2 true", next());
        assertEquals("current_question 2/3", next());
        answer("wrong");
        assertEquals("point_question 3 false", next());
        assertEquals("current_question 3/3", next());

        // These play boris's side: at question 2 of 3, then results, where the one with
        // question_id x must leave the pointers below unchanged.
        send(chat, "current_question", "current_question", "2", "questions_size", "3");
        send(chat, "point_question", "question_id", "2", "is_right", "true");
        send(chat, "point_question", "question_id", "x", "is_right", "true");
        send(chat, "point_question", "question_id", "3", "is_right", "false");
        // The body yep comes back in the left message that is asserted after exit.
        send(chat, "finished", null, "yep");
        waitFor(() -> ((TextView) activity.findViewById(R.id.opponent_username)).getText().toString().equals(boris + " закончил"));
        ProgressWheel wheel = activity.findViewById(R.id.OpponentCurrentquestionSpinner);
        // Two of three questions fills 2/3 of the wheel's 360 degrees, which is 240.
        assertEquals("2/3 240", field(ProgressWheel.class, wheel, "text") + " " + field(ProgressWheel.class, wheel, "progress"));
        ViewGroup pointers = activity.findViewById(R.id.EnemyAnswer_pointersParent);
        String shown = "";
        for (int i = 0; i < 3; i++) {
            View b = pointers.getChildAt(i);
            // A visible pointer adds its checked state and a hidden one adds a dash, as in "true
            // false - ".
            shown += b.getVisibility() == View.VISIBLE ? ((RadioButton) b).isChecked() + " " : "- ";
        }
        assertEquals("true false - ", shown);

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertEquals("left yep", next());
        waitFor(() -> current() instanceof LobbyFragment);
    }

    @Test
    public void anAnswerInTheLastSecondIsSentOnceAndExitStopsWhatFollowsIt() throws Exception {
        invite();
        // Lets 44 seconds of round time pass before the answer below.
        shadowOf(Looper.getMainLooper()).idleFor(44, TimeUnit.SECONDS);
        answer("wrong");
        // The wheel shows 2/3, so the one answer moved the round on exactly once.
        assertEquals("2/3", field(ProgressWheel.class, activity.findViewById(R.id.currentquestionSpinner), "text"));
        // A click on the next question followed at once by exit; two seconds later the lobby must
        // still be shown.
        activity.findViewById(R.id.answer1).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(LobbyFragment.class, current().getClass());
    }

    @Test
    public void backKeyInARoundLeavesNothingRunning() throws Exception {
        Chat chat = invite();
        // Added after the round's own listener, so it hears a message once the round's has.
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        activity.xmppHelper.getChatManager().addIncomingListener((from, m, c) -> got.add(m));
        // Back key and then full teardown of the activity, after which the round must leave
        // nothing running that acts on later messages.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        send(chat, "point_question", "question_id", "2", "is_right", "true");
        // Receiving it here means the round's listener has already handled the message, so the
        // idle below runs anything it posted.
        assertNotNull(got.poll(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
