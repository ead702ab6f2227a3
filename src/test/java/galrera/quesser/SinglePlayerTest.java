/*
 * Plays offline single-player rounds in MainActivity with the questions from data.json stored in
 * the database, driving the clock by idling the paused main looper. Before each test the questions
 * are inserted and indexed by text, so the right answer of any shown question can be found, and
 * the single-player button is pressed. playRound answers right, wrong, right and so on for nine
 * questions and lets the tenth time out. The tests then check the result list and stored answer
 * counts, the remove-two-answers button, explanations and up navigation, the last-second answer
 * case and exiting mid-round.
 */
package galrera.quesser;

import static galrera.quesser.TestHost.rows;
import static galrera.quesser.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.todddavies.components.progressbar.ProgressWheel;

import galrera.quesser.fragments.MainMenuFragment;
import galrera.quesser.fragments.SingleOfflineFinishFragment;
import galrera.quesser.models.BaseModel;
import galrera.quesser.models.Question;
import galrera.quesser.repository.QuestionRepository;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    /**
     * The answer buttons in the order they are searched.
     */
    static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    /**
     * Question text to question; if two texts were equal, the later one would replace the earlier.
     */
    final Map<String, Question> byText = new HashMap<>();
    MainActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        TestHost.startProsody();
    }

    @Before
    public void openRound() throws Exception {
        // Reads the same data file that the game server serves.
        List<Question> questions = new Gson().fromJson(new InputStreamReader(
                getClass().getResourceAsStream("/gameserver/data.json"), "UTF-8"), BaseModel.class).getQuestionList();
        for (Question q : questions) byText.put(q.getQuestionText(), q);
        new QuestionRepository(RuntimeEnvironment.getApplication()).insertAll(questions.toArray(new Question[0]));
        // The insert is awaited so the round starts with every question stored.
        waitFor(() -> rows("questions") == questions.size());
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.singlePlayerBtn).performClick();
        // The question text view exists and is filled only after the round fragment has loaded.
        waitFor(() -> activity.findViewById(R.id.question_text) != null && text(R.id.question_text).length() > 0);
    }

    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first button whose text equals the right answer when right is true, otherwise
     * the first whose text differs; throws AssertionError if none matches.
     */
    Button answer(boolean right) {
        String rightAnswer = byText.get(text(R.id.question_text)).getRightAnswer();
        for (int id : ANSWERS) {
            if (text(id).equals(rightAnswer) == right) return activity.findViewById(id);
        }
        throw new AssertionError();
    }

    /**
     * Advances the main looper's clock and runs each task that falls due, so countdowns run
     * without real waiting.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Answers right, wrong, right, ... and lets time run out on the last; gives the texts played. */
    List<String> playRound() {
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            played.add(text(R.id.question_text));
            if (i == 9) {
                // The last question gets 46 seconds with no answer, so its time runs out.
                idle(46);
            } else {
                // Even i answers right: i = 0, 2, 4, 6, 8 gives five right and i = 1, 3, 5, 7 four
                // wrong.
                answer(i % 2 == 0).performClick();
                RadioButton pointer = (RadioButton) ((LinearLayout) activity.findViewById(R.id.answer_pointersParent)).getChildAt(i);
                // Pointer i must show and be checked exactly when question i was answered right.
                assertTrue(pointer.getVisibility() == View.VISIBLE && pointer.isChecked() == (i % 2 == 0));
                // Two seconds lets the next question appear before the loop reads its text.
                idle(2);
            }
        }
        // One more second lets the finish screen take the container.
        idle(1);
        return played;
    }

    RecyclerView results() {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void aRoundMarksAndStoresTheAnswers() throws Exception {
        List<String> played = playRound();
        assertTrue(activity.fManager.findFragmentById(R.id.main_app_container) instanceof SingleOfflineFinishFragment);
        RecyclerView.Adapter adapter = results().getAdapter();
        assertEquals(10, adapter.getItemCount());
        int right = ContextCompat.getColor(activity, R.color.rightAnswer);
        int wrong = ContextCompat.getColor(activity, R.color.wrongAnswer);
        List<Integer> rightIds = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each row is created and bound by hand, so all ten are checked even if the list lays
            // out only some of them.
            RecyclerView.ViewHolder row = adapter.createViewHolder(results(), 0);
            adapter.bindViewHolder(row, i);
            Question q = byText.get(played.get(i));
            assertEquals(q.getQuestionText(), ((TextView) row.itemView.findViewById(R.id.questionText)).getText().toString());
            assertEquals(q.getRightAnswer(), ((TextView) row.itemView.findViewById(R.id.rightAnswer)).getText().toString());
            // The timed-out tenth question (i = 9) counts as wrong even though 9 is odd, hence the
            // i < 9 check.
            boolean answeredRight = i % 2 == 0 && i < 9;
            assertEquals(answeredRight ? right : wrong,
                    ((ColorDrawable) row.itemView.findViewById(R.id.isRight).getBackground()).getColor());
            if (answeredRight) rightIds.add(q.getId());
        }
        // Turns a list such as [3, 7] into "(3, 7)" for the SQL IN clause.
        String ids = rightIds.toString().replace('[', '(').replace(']', ')');
        // Exactly the five right answers get answerCounts 1, and the next check finds no other row
        // above 0.
        waitFor(() -> rows("questions WHERE answerCounts = 1 AND id IN " + ids) == 5);
        assertEquals(5, rows("questions WHERE answerCounts > 0"));
    }

    @Test
    public void questionsStoredDuringARoundLeaveTheRoundAsItIs() throws Exception {
        Question added = new Question();
        // Id 1000 is a question stored while the round is already on screen.
        added.setId(1000);
        new QuestionRepository(RuntimeEnvironment.getApplication()).insertAll(added);
        waitFor(() -> rows("questions") == byText.size() + 1);
        // Ten looper passes 100 ms apart give queued work about a second of real time to act.
        for (int i = 0; i < 10; i++, Thread.sleep(100)) idle(0);
        // Reads the ProgressWheel's private text field; the round must still show question 1 of
        // 10.
        assertEquals("1/10", TestHost.field(ProgressWheel.class, activity.findViewById(R.id.currentquestionSpinner), "text"));
    }

    @Test
    public void removeTwoAnswersLeavesTheRightOneAndOneOther() {
        String rightAnswer = byText.get(text(R.id.question_text)).getRightAnswer();
        activity.findViewById(R.id.removeTwoAnswers).performClick();
        int removed = 0;
        boolean rightLeft = false;
        for (int id : ANSWERS) {
            // Removed answers show "-"; exactly two must go, the right one must stay, and the
            // button is disabled after use.
            removed += text(id).equals("-") ? 1 : 0;
            rightLeft |= text(id).equals(rightAnswer);
        }
        assertEquals(2, removed);
        assertTrue(rightLeft);
        assertFalse(activity.findViewById(R.id.removeTwoAnswers).isEnabled());
    }

    @Test
    public void aResultRowOpensAndClosesItsExplanationAndUpLeadsToTheMenu() throws Exception {
        playRound();
        // Requires row 0 to be laid out; the holder is fetched again after each click instead of
        // reusing this view.
        View first = results().findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.card_view).performClick();
        idle(1);
        View explanation = results().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ExplainLinearLayout);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        results().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        idle(1);
        assertEquals(View.GONE, results().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ExplainLinearLayout).getVisibility());
        // android.R.id.home is the up button in the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(1);
        assertTrue(activity.fManager.findFragmentById(R.id.main_app_container) instanceof MainMenuFragment);
    }

    @Test
    public void anAnswerInTheLastSecondMovesOnOnce() throws Exception {
        // 44 seconds in, a wrong answer and three more seconds must advance the counter to 2/10
        // once, not twice.
        idle(44);
        answer(false).performClick();
        idle(3);
        assertEquals("2/10", TestHost.field(ProgressWheel.class, activity.findViewById(R.id.currentquestionSpinner), "text"));
    }

    @Test
    public void exitRightAfterAnAnswerLeavesNothingToRun() throws Exception {
        // The three seconds cover the delay before the next question; the menu must still be
        // showing afterwards.
        answer(true).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        idle(3);
        assertTrue(activity.fManager.findFragmentById(R.id.main_app_container) instanceof MainMenuFragment);
    }

    @Test
    public void exitReturnsToTheMenuAndStopsTheCountdown() {
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        idle(1);
        assertTrue(activity.fManager.findFragmentById(R.id.main_app_container) instanceof MainMenuFragment);
        // Sixty more seconds outlast the countdown; the menu must stay.
        idle(60);
        assertTrue(activity.fManager.findFragmentById(R.id.main_app_container) instanceof MainMenuFragment);
    }
}
