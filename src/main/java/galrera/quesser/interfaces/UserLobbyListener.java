/*
 * Lobby callbacks for one user added or removed, and for the start with the user list.
 */
package galrera.quesser.interfaces;

import java.util.ArrayList;

public interface UserLobbyListener {
    void added(String user);
    void removed(String user);
    void onStart(ArrayList<String> users);
}
