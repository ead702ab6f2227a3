/*
 * Runs a timed single-player quiz round. Questions are loaded once from the view model and
 * shuffled, then shown one at a time with four answer buttons and a 45-second countdown wheel. A
 * question ends when an answer is clicked or the countdown runs out. Either way a result dot is
 * shown, and after a delay animateNextQuestion shrinks the card, then either loads the next
 * question or hands off to the finish screen once the queue is empty. Two lists share one shuffled
 * order: questionArrayList is consumed from the front, while questionArrayListSave keeps every
 * question and collects the results. Once a question is on screen, currentQuestionNumber is one
 * ahead of it, so its result lives at index currentQuestionNumber-2.
 */
package galrera.quesser.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.todddavies.components.progressbar.ProgressWheel;

import galrera.quesser.MainActivity;
import galrera.quesser.R;
import galrera.quesser.models.Question;
import galrera.quesser.views.QuestionViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SingleOfflinePlayerFragment extends Fragment {

    int allQuestionsSize;
    /**
     * Queue of questions not yet shown. nextQuestion removes index 0, so while a question is up,
     * its size is the count still to come after it.
     */
    ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * Every question in the same shuffled order as the queue. It never shrinks, and it holds the
     * rightAnswered flags and answer counts that gotoFinish saves and passes on.
     */
    ArrayList<Question> questionArrayListSave = new ArrayList<>();
    int currentQuestionNumber = 1;
    int AllTime=45;
    /**
     * Degrees of the countdown wheel per second. Integer division gives 360/45 = 8, so a full 45
     * seconds spans the whole 360-degree wheel. An AllTime that doesn't divide 360, such as 50,
     * would give 7 and leave the ticks short of a full wheel.
     */
    int interval = 360/AllTime;
    CountDownTimer timer;
    /**
     * Carries the delayed call to animateNextQuestion after an answer. onDestroyView clears
     * anything still queued on it.
     */
    Handler handler = new Handler();
    int currentTimeLeft;
    Question currentQuestion;
    LifecycleOwner lifecycleOwner;
    MainActivity activity;
    private QuestionViewModel questionViewModel;
    private Unbinder unbinder;
    /**
     * Number of questions requested from the view model for one round.
     */
    private final int LIMIT = 10;
    @BindView(R.id.countdownProgress)
    ProgressWheel countdownProgress;
    @BindView(R.id.currentquestionSpinner)
    ProgressWheel currentQuestionSpinner;
    @BindView(R.id.questionLayout)
    LinearLayout questionLayout;
    @BindView(R.id.answersLayout)
    LinearLayout answersLayout;
    @BindView(R.id.descriptionLayout)
    LinearLayout descriptionLayout;
    @BindView(R.id.question_text)
    TextView question_text;
    @BindView(R.id.descriptionText)
    TextView descriptionText;
    @BindView(R.id.answer1)
    Button answer1Button;
    @BindView(R.id.answer2)
    Button answer2Button;
    @BindView(R.id.answer3)
    Button answer3Button;
    @BindView(R.id.answer4)
    Button answer4Button;
    @BindView(R.id.removeTwoAnswers)
    Button removeTwoAnswers;
    @BindView(R.id.answer_pointersParent)
    LinearLayout answer_pointersParent;
    @BindColor(R.color.barColor)
    int barColor;
    @BindColor(R.color.barColorGreen)
    int barColorGreen;
    @BindColor(R.color.barColorRed)
    int barColorRed;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable1;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable2;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable3;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable4;
    @BindDrawable(R.drawable.neutral)
    Drawable defaultLeftDrawable;
    @BindDrawable(R.drawable.rounded_btn_positive)
    Drawable positive_drawable;
    @BindDrawable(R.drawable.rounded_btn_negative)
    Drawable negative_drawable;
    /**
     * Right-side icons used by checkAnswer. They are cast to TransitionDrawable there, so these
     * resources must be transition drawables.
     */
    @BindDrawable(R.drawable.transition_positive)
    Drawable transition_positive;
    @BindDrawable(R.drawable.transition_negative)
    Drawable transition_negative;
    @BindDrawable(R.drawable.transition_positive_background)
    Drawable transition_positive_background;
    @BindDrawable(R.drawable.transition_negative_background)
    Drawable transition_negative_background;
    /**
     * Root layout kept across view recreation, so a later onCreateView reuses it instead of
     * inflating again.
     */
    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_singleoffline, container, false);
        }
        // Binding runs on every onCreateView, even when the layout is reused, because
        // onDestroyView unbinds each time.
        unbinder = ButterKnife.bind(this, view);
        lifecycleOwner = this;
        setHasOptionsMenu(true);
        activity = (MainActivity) getActivity();
        activity.showBackButton(false);
        // The view model is scoped to this fragment, so it lives as long as the fragment, not the
        // activity.
        questionViewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        final LiveData<List<Question>> gameQuestions = questionViewModel.getQuestionsForGame(LIMIT);
        gameQuestions.observe(lifecycleOwner, new Observer<List<Question>>() {
            @Override
            public void onChanged(@Nullable List<Question> questions) {
                // Detaches after the first delivery. Without this, a later emission from the same
                // LiveData would append the questions a second time and restart nextQuestion.
                gameQuestions.removeObservers(lifecycleOwner);
                questionArrayList.addAll(questions);
                questionArrayListSave.addAll(questions);
                allQuestionsSize = questionArrayList.size();
                // Both lists are shuffled with Random objects built from one seed. Equal-size
                // lists with equal seeds get the same permutation, which keeps index i of the save
                // list matched to the i-th question served from the queue.
                long seed = System.nanoTime();
                Collections.shuffle(questionArrayList, new Random(seed));
                Collections.shuffle(questionArrayListSave, new Random(seed));

                // The first question starts only once data has arrived. The bound views are in
                // place by then because binding ran earlier in onCreateView.
                nextQuestion();
            }
        });
        removeTwoAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTwoAnswers();
            }
        });


        return view;
    }

    void startCountdown(){
        resetCountDown();
        // One tick per second for AllTime seconds. resetCountDown, called first, ensures only one
        // countdown runs at a time.
        timer = new CountDownTimer(AllTime*1000,1000){

            @Override
            public void onTick(long time) {
                // The cast applies before the division: 44990 ms becomes 44, giving progress 44*8
                // = 352 and the text "44".
                currentTimeLeft = (int) time/1000;
                countdownProgress.setProgress(currentTimeLeft * interval);
                countdownProgress.setText(currentTimeLeft+"");
                // The bar turns red under 10 seconds. resetCountDown turns it green again for the
                // next question.
                if (currentTimeLeft<10)
                    countdownProgress.setBarColor(barColorRed);
            }

            @Override
            public void onFinish() {
                // A time-out locks the buttons and marks a wrong dot, but leaves the saved
                // question's rightAnswered flag untouched.
                timer.cancel();
                disable_enableAllButtons(false);
                showPoint(currentQuestionNumber,false);
                animateNextQuestion();
            }
        };
        timer.start();
    }

    void resetCountDown(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        // Refills the wheel to the full 360 degrees before the first tick arrives.
        countdownProgress.setProgress(360);
        countdownProgress.setTextColor(Color.WHITE);
        countdownProgress.setBarColor(barColorGreen);
    }

    /**
     * Precondition: the queue must hold at least one question, or get(0) throws.
     * animateNextQuestion checks this before calling.
     */
    void nextQuestion() {
        resetEverything();
        currentQuestion = questionArrayList.get(0);
        questionArrayList.remove(0);
        //setting question
        question_text.setText(currentQuestion.getQuestionText());
        descriptionText.setText(currentQuestion.getQuestionExplained());
        ArrayList<String> answers = currentQuestion.getAnswers();
        //setting answers
        answer1Button.setText(answers.get(0));
        answer2Button.setText(answers.get(1));
        answer3Button.setText(answers.get(2));
        answer4Button.setText(answers.get(3));
        answersLayout.setVisibility(View.VISIBLE);
        descriptionLayout.setVisibility(View.GONE);
        //advancing the question counter wheel
        currentQuestionSpinner.incrementProgress(360 / allQuestionsSize);
        // Shows the 1-based number of this question before the counter advances. From here until
        // the next call, the counter is one ahead.
        currentQuestionSpinner.setText(currentQuestionNumber + "/" + allQuestionsSize);
        currentQuestionNumber++;
        startCountdown();
    }

    void animateNextQuestion() throws NullPointerException {
        // Shrinks the question card horizontally to zero over half a second. The listener acts
        // once the card is flat, so the text swap happens while it is hidden.
        ObjectAnimator animator = ObjectAnimator.ofFloat(questionLayout, View.SCALE_X, 0);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is gone if the screen was left while the card was shrinking.
                if (getView() == null) {
                    return;
                }
                // An empty queue means the question just closed was the last one. The countdown is
                // stopped before the round is handed to the finish screen.
                if (questionArrayList.size() == 0){
                    Log.e("TAGG","nice done");
                    resetCountDown();
                    gotoFinish();
                }
                else {
                    nextQuestion();
                    // The next question's content is already set, so the card grows back to full
                    // width showing it.
                    ObjectAnimator scaleBackAnimator = ObjectAnimator.ofFloat(questionLayout, View.SCALE_X, 1);
                    scaleBackAnimator.setDuration(500);
                    scaleBackAnimator.start();
                    animation.removeAllListeners();
                }
            }
        });
    }

    //RETURN default buttons
    void resetEverything() {
        // Re-enables the answer buttons locked by the previous answer or time-out. It puts back
        // the neutral background and right-side icon that the transitions replaced. The remove-two
        // button is not touched, so that helper works once per round.
        disable_enableAllButtons(true);
        answer1Button.setBackground(defaultButtonDrawable1);
        answer1Button.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultLeftDrawable, null);
        answer2Button.setBackground(defaultButtonDrawable2);
        answer2Button.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultLeftDrawable, null);
        answer3Button.setBackground(defaultButtonDrawable3);
        answer3Button.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultLeftDrawable, null);
        answer4Button.setBackground(defaultButtonDrawable4);
        answer4Button.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultLeftDrawable, null);

    }

    /**
     * Collects every button whose text differs, ignoring case, from the right answer. Normally
     * that is three buttons, and at least three are needed for the indexing below. After a
     * shuffle, the one at index 1 is dropped and the other two are struck out. For example, [b4,
     * b2, b3] loses b2, leaving b4 and b3 marked red.
     */
    void removeTwoAnswers() {
        ArrayList<Button> buttons = new ArrayList<>();
        if (!answer1Button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            buttons.add(answer1Button);
        }
        if (!answer2Button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            buttons.add(answer2Button);
        }
        if (!answer3Button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            buttons.add(answer3Button);
        }
        if (!answer4Button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            buttons.add(answer4Button);
        }
        Collections.shuffle(buttons);
        buttons.remove(1);
        createNegativeTransition(buttons.get(0));
        createNegativeTransition(buttons.get(1));
        // With its text replaced by "-", a later click on either button never matches the right
        // answer.
        buttons.get(0).setText("-");
        buttons.get(1).setText("-");
        removeTwoAnswers.setEnabled(false);
    }

    void showSnackbarToExplain() {
        Snackbar.make(view, "Объяснить вопрос?", Snackbar.LENGTH_LONG)
                .setAction("Да", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDescription();
                    }
                })
                .show();
    }

    void showDescription(){
        timer.cancel();
        answersLayout.setVisibility(View.GONE);
        descriptionLayout.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4})
    void checkAnswer(Button button) {
        // Stops the countdown and locks all four buttons first, so neither a time-out nor a second
        // click can record another result for this question.
        timer.cancel();
        disable_enableAllButtons(false);
        if (button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            Log.e("TAGG", "правильно");
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, transition_positive, null);
            // Index 2 of getCompoundDrawables is the right-hand slot, filled one line above.
            TransitionDrawable td = (TransitionDrawable) button.getCompoundDrawables()[2];
            td.setCrossFadeEnabled(true);
            td.startTransition(300);
            createPositiveTransition(button);
            showPoint(currentQuestionNumber,true);
            // The counter is one ahead of the question shown. On question "3/10" it is 4, giving
            // index 2, the third question in the shared order.
            questionArrayListSave.get(currentQuestionNumber-2).setRightAnswered(true);
            questionArrayListSave.get(currentQuestionNumber-2).incrementAnswerCount();

            // The correct answer stays on screen for one second before the card turns. A wrong
            // answer waits 1.5 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateNextQuestion();
                }
            }, 1000);
        } else {
            button.setEnabled(false);
            Log.e("TAGG", "неправильно");
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, transition_negative, null);
            TransitionDrawable td = (TransitionDrawable) button.getCompoundDrawables()[2];
            td.setCrossFadeEnabled(true);
            td.startTransition(300);
            createNegativeTransition(button);
            showPoint(currentQuestionNumber,false);
            // A wrong answer records false but does not increment the answer count.
            questionArrayListSave.get(currentQuestionNumber-2).setRightAnswered(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateNextQuestion();
                }
            }, 1500);
        }
    }

    /**
     * Locks or unlocks only the four answer buttons; the remove-two button keeps its own state.
     */
    void disable_enableAllButtons(boolean isEnabled){
        answer1Button.setEnabled(isEnabled);
        answer2Button.setEnabled(isEnabled);
        answer3Button.setEnabled(isEnabled);
        answer4Button.setEnabled(isEnabled);
        answer1Button.setEnabled(isEnabled);
    }

    /**
     * Cross-fades from the button's current background to the positive one over 300 ms. The
     * current background is wrapped, so repeated calls nest transitions until resetEverything
     * restores the neutral one.
     */
    void createPositiveTransition(Button button) {
        Drawable[] layers = new Drawable[2];
        Drawable buttonDrawable = button.getBackground();
        layers[0] = buttonDrawable;
        layers[1] = positive_drawable;
        TransitionDrawable tdb = new TransitionDrawable(layers);
        button.setBackground(tdb);
        tdb.setCrossFadeEnabled(true);
        tdb.startTransition(300);
    }

    void createNegativeTransition(Button button) {
        Drawable[] layers = new Drawable[2];
        Drawable buttonDrawable = button.getBackground();
        layers[0] = buttonDrawable;
        layers[1] = negative_drawable;
        TransitionDrawable tdb = new TransitionDrawable(layers);
        button.setBackground(tdb);
        tdb.setCrossFadeEnabled(true);
        tdb.startTransition(300);
    }

    void showPoint(int questionNumber, boolean isPositive){
        // Result dots are the children of answer_pointersParent in question order.
        // questionNumber-2 turns the counter, which runs one ahead, into a 0-based index. The
        // layout therefore needs at least as many RadioButton children as there are questions.
        RadioButton rb = (RadioButton) answer_pointersParent.getChildAt(questionNumber-2);
        rb.setVisibility(View.VISIBLE);
        rb.setChecked(isPositive);
    }

    void gotoFinish(){
        // Saves the results through the view model, then passes the same list to the finish screen
        // as a Serializable under the key "questions".
        questionViewModel.setQuestionAnswered(questionArrayListSave.toArray(new Question[questionArrayListSave.size()]));
        SingleOfflineFinishFragment finishFragment = new SingleOfflineFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("questions",questionArrayListSave);
        finishFragment.setArguments(bundle);
        activity.fManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .replace(R.id.main_app_container,finishFragment)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer and a pending move to the next question are stopped before unbinding so
        // neither can touch views that are about to be cleared.
        resetCountDown();
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_exit){
            // Stops the countdown before leaving, so onFinish cannot fire for this round after the
            // main menu is shown.
            resetCountDown();
            activity.showMainMenuFragment();
        }
        return super.onOptionsItemSelected(item);
    }
}
