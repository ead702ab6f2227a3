/*
 * Runs all network work on one single-thread executor, so connect, login and register run one
 * after another in submission order, and a register call waits for the connect queued by the
 * constructor. A registered user is logged in with the stored username and token, joins the lobby
 * room under the username, and has the other occupants tracked in lobbyUsers. MyXmppListener hears
 * connected, and later loggedIn, through the main-looper handler. openChat stores the last chat it
 * opened for getChat.
 */
package galrera.quesser.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import galrera.quesser.QuesserApp;
import galrera.quesser.interfaces.MyXmppListener;
import galrera.quesser.interfaces.UserLobbyListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The app's one XMPP session: connects in the background to the server that the settings
 * quesser.xmpp.host, quesser.xmpp.port and quesser.xmpp.domain name, logs in the registered user
 * and keeps them in the lobby room. MyXmppListener calls come on the main thread, lobby listener
 * calls on Smack's threads.
 */
public class XmppHelper {
    private static XmppHelper instance;

    /**
     * With no quesser.xmpp.domain set, the domain is the host string itself, so addresses become
     * user@host.
     */
    private final String host = System.getProperty("quesser.xmpp.host", "203.0.113.1");
    private final String domain = System.getProperty("quesser.xmpp.domain", host);
    /**
     * One thread for all connection work keeps the Smack calls on this connection in submission
     * order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps insertion order, so onStart lists users in the order they were seen; it is
     * synchronized because both the presence callback and login change it.
     */
    private final Set<String> lobbyUsers = Collections.synchronizedSet(new LinkedHashSet<String>());
    private XMPPTCPConnection connection;
    private MyXmppListener listener;
    private UserLobbyListener lobbyListener;
    private MultiUserChat lobby;
    private Chat chat;

    /**
     * Synchronized so that two first callers create one helper, and with it one connection
     * attempt.
     */
    public static synchronized XmppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new XmppHelper();
        }
        return instance;
    }

    private XmppHelper() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    private void connect() {
        try {
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHostAddress(InetAddress.getByName(host))
                    .setPort(Integer.getInteger("quesser.xmpp.port", 5222))
                    .build());
            connection.connect();
            // The listener hears connected as soon as the stream is up; loggedIn follows only when
            // a login completes.
            notifyListener(false);
            if (QuesserApp.isRegistered()) {
                SharedPreferences preferences = QuesserApp.getPreferences();
                // The stored token is used as the XMPP password.
                login(preferences.getString("xmpp_username", null), preferences.getString("token", null));
            }
        } catch (SASLErrorException e) {
            Log.e("TAGG XMPP", "login failed", e);
            // Smack authenticates no more on a stream that refused a login, so register gets a new one
            connection.disconnect();
            // Afterwards the helper is connected but not authenticated, so isLoggedIn stays false
            // and no listener hears of the failure.
            try {
                connection.connect();
            } catch (Exception e1) {
                Log.e("TAGG XMPP", "connection failed", e1);
            }
        } catch (Exception e) {
            Log.e("TAGG XMPP", "connection failed", e);
        }
    }

    private void login(final String username, String passwd) throws Exception {
        connection.login(username, passwd);
        lobby = MultiUserChatManager.getInstanceFor(connection)
                .getMultiUserChat(JidCreate.entityBareFrom("lobby@conference." + domain));
        lobby.addParticipantListener(new PresenceListener() {
            @Override
            public void processPresence(Presence presence) {
                // The room nickname, taken from the occupant's address; this user's own presence
                // is skipped by comparing with username, the nickname that join uses.
                String user = presence.getFrom().getResourceOrEmpty().toString();
                // Read once into a local, because the UI thread may set the field to null between
                // the check and the call.
                UserLobbyListener l = lobbyListener;
                if (presence.isAvailable() && !user.equals(username)) {
                    // add returns false for a user already known, so a repeated presence never
                    // calls added twice.
                    if (lobbyUsers.add(user) && l != null) l.added(user);
                } else if (!presence.isAvailable() && lobbyUsers.remove(user) && l != null) {
                    l.removed(user);
                }
            }
        });
        lobby.join(Resourcepart.from(username));
        // Adds the occupants already present when join returns; the set merges any that the
        // presence listener also added.
        for (EntityFullJid occupant : lobby.getOccupants()) {
            lobbyUsers.add(occupant.getResourcepart().toString());
        }
        lobbyUsers.remove(username);
        UserLobbyListener l = lobbyListener;
        if (l != null) l.onStart(new ArrayList<>(lobbyUsers));
        // loggedIn comes only after the lobby is joined and the user list is sent.
        notifyListener(true);
    }

    /**
     * Creates the account by in-band registration, realname as its name, then logs it in.
     */
    public void register(final String username, final String passwd, final String realname) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountManager accountManager = AccountManager.getInstance(connection);
                    accountManager.sensitiveOperationOverInsecureConnection(true);
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("name", realname);
                    accountManager.createAccount(Localpart.from(username), passwd, attributes);
                    // After the account is created, login joins the lobby and notifies the
                    // listener; any failure is only logged, so the listener hears nothing.
                    login(username, passwd);
                } catch (Exception e) {
                    Log.e("TAGG XMPP", "registration failed", e);
                }
            }
        });
    }

    private void notifyListener(final boolean loggedIn) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs on the main thread, so whichever listener is set at
                // that moment receives the call.
                if (listener == null) return;
                if (loggedIn) listener.loggedIn();
                else listener.connected();
            }
        });
    }

    /**
     * A listener set after the connection or the login is told of it at once.
     */
    public void setListener(MyXmppListener listener) {
        this.listener = listener;
        if (isLoggedIn()) notifyListener(true);
        else if (connection != null && connection.isConnected()) notifyListener(false);
    }

    /**
     * The lobby listener gets the users in the lobby at once when the lobby is joined; null
     * removes it.
     */
    public void setLobbyListener(UserLobbyListener lobbyListener) {
        this.lobbyListener = lobbyListener;
        // Runs on the caller's thread, unlike the presence callbacks; when the lobby is not yet
        // joined, login sends onStart itself once it joins.
        if (lobbyListener != null && lobby != null && lobby.isJoined()) {
            lobbyListener.onStart(new ArrayList<>(lobbyUsers));
        }
    }

    public boolean isLoggedIn() {
        return connection != null && connection.isAuthenticated();
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstanceFor(connection);
    }

    /**
     * Opens the chat with a user of this server, which getChat then returns.
     */
    public Chat openChat(String xmppUsername) throws Exception {
        // For example, the username boris with the domain localhost gives boris@localhost; the new
        // chat replaces the one getChat returned before.
        chat = getChatManager().chatWith(JidCreate.entityBareFrom(xmppUsername + "@" + domain));
        return chat;
    }

    public Chat getChat() {
        return chat;
    }
}
