/*
 * Callbacks an implementer receives for XMPP connection and login events.
 */
package galrera.quesser.interfaces;

public interface MyXmppListener{
    void connected();
    void loggedIn();
}
