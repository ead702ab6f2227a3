/*
 * Gson target for the server's replies; lists that a reply leaves out stay null.
 */
package galrera.quesser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's shared answer: success 1 or 0, a message, and whichever lists the call returns.
 */
public class BaseModel {
    @Expose
    @SerializedName("success")
    private int success;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("categories")
    private List<Category> categoriesList;

    @Expose
    @SerializedName("questions")
    private List<Question> questionList;

    @Expose
    @SerializedName("users")
    private List<User> userList;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The lists are returned as parsed, not copied, so changing them changes this object.
     */
    public List<Category> getCategoriesList() {
        return categoriesList;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public List<User> getUserList() {
        return userList;
    }
}
