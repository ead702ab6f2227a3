/*
 * A user as the server sends it in a reply's users list, filled by Gson under the JSON names
 * given. It has no Room annotations, so it is not a database table.
 */
package galrera.quesser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * No setter exists, so only parsing fills the token.
     */
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("xmpp_username")
    private String xmpp_username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public void setXmpp_username(String xmpp_username) {
        this.xmpp_username = xmpp_username;
    }
}
