/*
 * Describes a quiz question stored in the Room table questions and read from JSON through the Gson
 * annotations. The right answer is kept apart from three other answers, and getAnswers merges all
 * four in random order. rightAnswered is kept only on the object and is excluded from the table.
 * answerCounts is a stored counter that carries no @Expose, unlike the fields mapped from the
 * server.
 */
package galrera.quesser.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

@Entity(tableName = "questions")
public class Question implements Serializable{
    @Expose
    @SerializedName("id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id;

    @Expose
    @SerializedName("question_text")
    @ColumnInfo(name = "question_text")
    private String questionText;

    @Expose
    @SerializedName("question_explained")
    @ColumnInfo(name = "question_explained")
    private String questionExplained;

    /**
     * The correct answer; answer2 to answer4 hold the other options, and getAnswers mixes all four
     * together.
     */
    @Expose
    @SerializedName("right_answer")
    @ColumnInfo(name = "right_answer")
    private String rightAnswer;

    @Expose
    @SerializedName("answer2")
    @ColumnInfo(name = "answer2")
    private String answer2;

    @Expose
    @SerializedName("answer3")
    @ColumnInfo(name = "answer3")
    private String answer3;

    @Expose
    @SerializedName("answer4")
    @ColumnInfo(name = "answer4")
    private String answer4;

    @Ignore
    private boolean rightAnswered;

    @Expose
    @SerializedName("category_id")
    @ForeignKey(entity = Category.class, parentColumns = "id", childColumns = "category_id")
    private String categoryId;

    /**
     * Persisted counter that only incrementAnswerCount and setAnswerCounts change.
     */
    @ColumnInfo(name = "answerCounts")
    private int answerCounts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionExplained() {
        return questionExplained;
    }

    public void setQuestionExplained(String questionExplained) {
        this.questionExplained = questionExplained;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public void setAnswer4(String answer4) {
        this.answer4 = answer4;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setAnswerCounts(int answerCounts) {
        this.answerCounts = answerCounts;
    }
    /**
     * Changes only this object; the row changes only when the object is written back, for example
     * through an update.
     */
    public void incrementAnswerCount(){
        answerCounts++;
    }
    public int getAnswerCounts() {
        return answerCounts;
    }

    /**
     * Builds a new list of all four answers and shuffles it, so each call may return a different
     * order. For example, [right, b, c, d] may come back as [c, right, d, b]. To find the correct
     * entry, compare by text with getRightAnswer. A null answer stays in the list as a null entry.
     */
    public ArrayList<String> getAnswers()
    {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getRightAnswer());
        items.add(getAnswer2());
        items.add(getAnswer3());
        items.add(getAnswer4());
        Collections.shuffle(items);
        return items;
    }

    public void setRightAnswered(boolean rightAnswered) {
        this.rightAnswered = rightAnswered;
    }
    public boolean getRightAnswered()
    {
        return rightAnswered;
    }
}
