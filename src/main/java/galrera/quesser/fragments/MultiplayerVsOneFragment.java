/*
 * Runs a timed quiz match against one opponent over an XMPP chat. Question ids from the arguments
 * are loaded once through QuestionViewModel, and nextQuestion then takes questions from the front
 * of a queue, announces each to the opponent and starts a 45-second countdown. An answer tap or a
 * timeout marks a pointer, sends a point_question message and, after a delay, animateNextQuestion
 * either shows the next question or calls gotoFinish to save results and open the finish screen.
 * IncomingMessageListener reads the opponent's messages and updates their progress wheel, pointers
 * and name label. currentQuestionNumber is already incremented while a question is shown, which is
 * why several places subtract one or two from it.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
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
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * Needs a MainActivity host with xmppHelper and fManager, and arguments holding an
 * "opponent_username" string and a "questions_ids" integer list.
 */
public class MultiplayerVsOneFragment extends Fragment {

    @BindView(R.id.opponent_username)
    TextView opponent_username_view;

    /**
     * Full circle is 360; during a question the progress is seconds left times interval.
     */
    @BindView(R.id.countdownProgress)
    ProgressWheel countdownProgress;
    @BindView(R.id.currentquestionSpinner)
    ProgressWheel currentQuestionSpinner;
    /**
     * Driven only by current_question messages from the opponent.
     */
    @BindView(R.id.OpponentCurrentquestionSpinner)
    ProgressWheel OpponentCurrentQuestionSpinner;

    @BindView(R.id.question_text)
    TextView question_text;

    @BindView(R.id.answer1)
    Button answer1Button;
    @BindView(R.id.answer2)
    Button answer2Button;
    @BindView(R.id.answer3)
    Button answer3Button;
    @BindView(R.id.answer4)
    Button answer4Button;

    @BindView(R.id.answersLayout)
    LinearLayout answersLayout;
    /**
     * Holds one RadioButton per question, in order; a checked one means that question was answered
     * right.
     */
    @BindView(R.id.answer_pointersParent)
    LinearLayout answer_pointersParent;

    @BindView(R.id.EnemyAnswer_pointersParent)
    GridLayout EnemyAnswer_pointersParent;

    @BindView(R.id.questionLayout)
    LinearLayout questionLayout;

    @BindDrawable(R.drawable.neutral)
    Drawable defaultLeftDrawable;

    /**
     * One neutral background per button, put back by resetEverything after checkAnswer replaced
     * it.
     */
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable1;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable2;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable3;
    @BindDrawable(R.drawable.rounded_btn_neutral)
    Drawable defaultButtonDrawable4;

    @BindDrawable(R.drawable.rounded_btn_negative)
    Drawable negative_drawable;
    @BindDrawable(R.drawable.rounded_btn_positive)
    Drawable positive_drawable;

    /**
     * Cast to TransitionDrawable in checkAnswer, so both transition resources must be transition
     * drawables.
     */
    @BindDrawable(R.drawable.transition_positive)
    Drawable transition_positive;
    @BindDrawable(R.drawable.transition_negative)
    Drawable transition_negative;

    @BindColor(R.color.barColorRed)
    int barColorRed;
    @BindColor(R.color.barColorGreen)
    int barColorGreen;
    @BindColor(R.color.barColor)
    int barColor;

    Question currentQuestion;
    /**
     * Queue of questions still to show; nextQuestion removes from index 0, and an empty queue
     * tells animateNextQuestion the game is over.
     */
    ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * Keeps every question in load order; results are written into it by index and it is saved and
     * passed to the finish screen.
     */
    ArrayList<Question> questionArrayListSave = new ArrayList<>();
    /**
     * One-based number of the next question to show; while question n is on screen it holds n+1.
     */
    int currentQuestionNumber = 1;
    int allQuestionsSize;

    Chat chat;
    ChatManager chatManager;
    IncomingMessageListener myListener;

    /**
     * 45 seconds per question; interval is 360 / 45 = 8, so 45 seconds left fills the wheel.
     * Integer division means a time that does not divide 360 leaves a gap, e.g. 50 gives 7 and 49
     * * 7 = 343.
     */
    int AllTime = 45;
    int currentTimeLeft;
    int interval = 360 / AllTime;
    CountDownTimer timer;
    /**
     * Runs the delayed move to the next question after an answer; onDestroyView clears its pending
     * callbacks.
     */
    Handler handler = new Handler();

    /**
     * Kept across onCreateView calls so a re-created view reuses the layout inflated the first
     * time.
     */
    View view;
    Unbinder unbinder;
    MainActivity activity;
    LifecycleOwner lifecycleOwner;

    QuestionViewModel questionViewModel;

    ArrayList<Integer> question_ids;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_multiplayervsone, container, false);
        }

        // Binding is repeated on every onCreateView because onDestroyView unbinds.
        unbinder = ButterKnife.bind(this, view);
        activity = (MainActivity) getActivity();
        activity.showBackButton(false);

        lifecycleOwner = this;
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        String opponent_username = bundle.getString("opponent_username", "Никнейм");
        question_ids = bundle.getIntegerArrayList("questions_ids");

        // Shows a long toast when the id list is missing.
        if (question_ids == null) {
            Toast.makeText(activity, "Question are null, HALT", Toast.LENGTH_LONG).show();
        }

        opponent_username_view.setText(opponent_username);

        //initializing xmpp stuff
        chatManager = activity.xmppHelper.getChatManager();
        chat = activity.xmppHelper.getChat();

        myListener = new IncomingMessageListener();
        // Registered here and removed in gotoFinish, on exit and in onDestroyView.
        chatManager.addIncomingListener(myListener);

        questionViewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);

        // The ids are unboxed in list order for the database query.
        final int[] questions_arraylistint = convertIntegers(question_ids);
        final LiveData<List<Question>> gameQuestions = questionViewModel.getQuestionsByIds(questions_arraylistint);
        gameQuestions.observe(lifecycleOwner, new Observer<List<Question>>() {
            @Override
            public void onChanged(@Nullable List<Question> questions) {
                // The observer removes itself on the first delivery, so later database changes,
                // such as setQuestionAnswered in gotoFinish, do not append the questions again and
                // restart the game.
                gameQuestions.removeObservers(lifecycleOwner);
                questionArrayList.addAll(questions);
                questionArrayListSave.addAll(questions);
                // Fixed from the first delivery and used for the spinner step and the total sent
                // to the opponent.
                allQuestionsSize = questionArrayList.size();
                nextQuestion();
            }
        });

        return view;
    }

    /**
     * Copies the boxed list into an int array in iteration order; a null element throws
     * NullPointerException when unboxed.
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next();
        }
        return ret;
    }

    /**
     * Enables the buttons, resets any earlier timer to a full green wheel, then counts down
     * AllTime seconds in one-second ticks.
     */
    void startCountdown() {
        disable_enableAllButtons(true);
        resetCountDown();

        timer = new CountDownTimer(AllTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 44,980 ms gives 44 seconds, progress
                // 352 and text "44"; below 10 seconds the bar turns red until resetCountDown
                // restores green.
                currentTimeLeft = (int) millisUntilFinished / 1000;
                countdownProgress.setProgress(currentTimeLeft * interval);
                countdownProgress.setText(currentTimeLeft + "");

                if (currentTimeLeft < 10) {
                    countdownProgress.setBarColor(barColorRed);
                }
            }

            @Override
            public void onFinish() {
                // Buttons are disabled so a tap cannot score a question the timeout has already
                // scored.
                timer.cancel();

                disable_enableAllButtons(false);

                // time is up: the question counts as answered wrong
                showPoint(currentQuestionNumber, false);
                sendMessage(currentQuestionNumber, false);
                animateNextQuestion();
            }
        };

        timer.start();
    }

    /**
     * Cancelling and clearing the old timer stops its onFinish from scoring a question that was
     * already answered or left.
     */
    void resetCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownProgress.setProgress(360);
        countdownProgress.setTextColor(Color.WHITE);
        countdownProgress.setBarColor(barColorGreen);
    }

    /**
     * Shrinks the question card horizontally to zero over 500 ms; the listener then either
     * finishes the game or loads the next question and scales the card back to full width.
     */
    void animateNextQuestion() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(questionLayout, View.SCALE_X, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.start();

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is gone if the screen was left while the card was shrinking.
                if (getView() == null) {
                    return;
                }

                // An empty queue means the last question has already been shown and scored.
                if (questionArrayList.size() == 0) {
                    Log.e("TAGG", "nice done");
                    resetCountDown();
                    gotoFinish();
                } else {
                    nextQuestion();
                    ObjectAnimator scaleBackAnimator = ObjectAnimator.ofFloat(questionLayout, View.SCALE_X, 1f);
                    scaleBackAnimator.setDuration(500);
                    scaleBackAnimator.start();
                    objectAnimator.removeAllListeners();
                }
            }
        });
    }

    /**
     * Requires a non-empty queue and at least four answers per question, shown in stored order.
     */
    void nextQuestion() {
        resetEverything();

        currentQuestion = questionArrayList.get(0);
        questionArrayList.remove(0);
        question_text.setText(currentQuestion.getQuestionText());

        ArrayList<String> answers = currentQuestion.getAnswers();

        answer1Button.setText(answers.get(0));
        answer2Button.setText(answers.get(1));
        answer3Button.setText(answers.get(2));
        answer4Button.setText(answers.get(3));

        answersLayout.setVisibility(View.VISIBLE);

        // Adds 360 / allQuestionsSize each question: 10 questions give 36 per step and reach 360,
        // while 7 give 51 and stop at 357.
        currentQuestionSpinner.incrementProgress(360 / allQuestionsSize);
        currentQuestionSpinner.setText(currentQuestionNumber + "/" + allQuestionsSize);

        // Sent before the increment, so the opponent receives the number of the question now
        // shown.
        sendMessage(currentQuestionNumber);
        currentQuestionNumber++;

        startCountdown();
    }

    /**
     * Puts back the neutral backgrounds and neutral end icons that checkAnswer replaced with
     * transitions.
     */
    void resetEverything() {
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
     * Tells the opponent, detaches the listener, saves every question with its result, then
     * replaces this screen with the finish fragment carrying the saved list.
     */
    void gotoFinish() {

        sendFinishedMessage();
        chatManager.removeIncomingListener(myListener);

        //update questions in db
        questionViewModel.setQuestionAnswered(questionArrayListSave.toArray(new Question[questionArrayListSave.size()]));
        SingleOfflineFinishFragment singleOfflineFinishFragment = new SingleOfflineFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("questions", questionArrayListSave);
        singleOfflineFinishFragment.setArguments(bundle);

        activity.fManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.main_app_container, singleOfflineFinishFragment)
                .commit();
    }


    /**
     * Passing false blocks a second tap, or a tap after timeout, from scoring the same question
     * twice.
     */
    void disable_enableAllButtons(boolean enable) {
        answer1Button.setEnabled(enable);
        answer2Button.setEnabled(enable);
        answer3Button.setEnabled(enable);
        answer4Button.setEnabled(enable);
        answer1Button.setEnabled(enable);
    }

    /**
     * After question 3 is shown currentQuestionNumber is 4, so index 4 - 1 - 1 = 2 selects the
     * third pointer.
     */
    void showPoint(int questionNumber, boolean isRight) {
        //-1 т.к. по нулям, второе -1 т.к. номер уже увеличен
        RadioButton pointer = (RadioButton) answer_pointersParent.getChildAt(questionNumber - 1 - 1);
        pointer.setVisibility(View.VISIBLE);
        pointer.setChecked(isRight);
    }

    /**
     * Compares button text with the right answer ignoring case. The timer is cancelled first so
     * its onFinish cannot score again. A right answer waits 1000 ms before moving on and also
     * increments the answer count; a wrong one waits 1500 ms.
     */
    @OnClick({R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4})
    void checkAnswer(final Button button) {
        timer.cancel();
        disable_enableAllButtons(false);
        if (button.getText().toString().toLowerCase().equals(currentQuestion.getRightAnswer().toLowerCase())) {
            Log.e("TAGG", "правильно");
            //сделать анимацию
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, transition_positive, null);

            // Index 2 of getCompoundDrawables is the right-hand slot set on the previous line.
            TransitionDrawable transition = (TransitionDrawable) button.getCompoundDrawables()[2];
            transition.setCrossFadeEnabled(true);
            transition.startTransition(300);

            createPositiveTransition(button);

            showPoint(currentQuestionNumber, true);
            sendMessage(currentQuestionNumber, true);

            // While question 3 is shown the number is 4, so index 4 - 2 = 2 is that question in
            // the saved list.
            questionArrayListSave.get(currentQuestionNumber - 2).setRightAnswered(true);
            questionArrayListSave.get(currentQuestionNumber - 2).incrementAnswerCount();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateNextQuestion();
                }
            }, 1000);
        } else {
            button.setEnabled(false);
            Log.e("TAGG", "неправильно");
            //сделать анимацию
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, transition_negative, null);

            TransitionDrawable transition = (TransitionDrawable) button.getCompoundDrawables()[2];
            transition.setCrossFadeEnabled(true);
            transition.startTransition(300);

            createNegativeTransition(button);

            showPoint(currentQuestionNumber, false);
            sendMessage(currentQuestionNumber, false);

            questionArrayListSave.get(currentQuestionNumber - 2).setRightAnswered(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateNextQuestion();
                }
            }, 1500);
        }
    }

    /**
     * Builds a two-layer TransitionDrawable from the button's current background to the positive
     * one and cross-fades over 300 ms, so the old layer fades out as the new one fades in.
     */
    void createPositiveTransition(final Button button) {
        Drawable current = button.getBackground();
        Drawable[] drawables = new Drawable[2];
        drawables[0] = current;
        drawables[1] = positive_drawable;
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        button.setBackground(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(300);
    }

    /**
     * Same cross-fade as createPositiveTransition, ending on the negative background.
     */
    void createNegativeTransition(final Button button) {
        Drawable current = button.getBackground();
        Drawable[] drawables = new Drawable[2];
        drawables[0] = current;
        drawables[1] = negative_drawable;
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        button.setBackground(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(300);
    }

    // методы получения сообщений

    class IncomingMessageListener implements IncomingChatMessageListener {

        /**
         * Dispatches on the message subject; messages without a subject or with an unknown one are
         * ignored. Numeric bodies that fail to parse are logged and the message dropped. The
         * finished, left and point cases post their view changes through runOnUiThread, while
         * current_question updates the spinner directly.
         */
        @Override
        public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
            Log.e("TAGG", "New message from : " + from + " " + message.getBody());
            String subject = message.getSubject();
            if (subject == null) {
                return;
            }
            switch (subject) {
                case "current_question":
                    try {
                        int question_id = Integer.parseInt(message.getBody("current_question"));
                        int questions_size = Integer.parseInt(message.getBody("questions_size"));
                        setOpponentCurrentQuestion(question_id, questions_size);
                    } catch (NumberFormatException e) {
                        Log.e("TAGG", "malformed current_question message", e);
                    }
                    break;
                case "point_question":
                    Log.e("TAGG", "msg points received");
                    try {
                        int id = Integer.parseInt(message.getBody("question_id"));
                        // parseBoolean does not throw; any text other than "true", in any case,
                        // gives false.
                        boolean isRight = Boolean.parseBoolean(message.getBody("is_right"));
                        setOpponentPoint(id, isRight);
                    } catch (NumberFormatException e) {
                        Log.e("TAGG", "malformed point_question message", e);
                    }
                    break;
                case "finished":
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opponent_username_view.append(" закончил");
                        }
                    });
                    break;
                case "left":
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opponent_username_view.append(" вышел");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Skips a zero or negative total, which would divide by zero. Example: question 3 of 10 gives
     * (360 / 10) * 3 = 108.
     */
    void setOpponentCurrentQuestion(int question_id, int questions_size) {
        if (questions_size <= 0) {
            return;
        }
        OpponentCurrentQuestionSpinner.setProgress((360 / questions_size) * question_id);
        OpponentCurrentQuestionSpinner.setText(question_id + "/" + questions_size);
    }

    /**
     * The id received is the sender's already-incremented number, so subtracting two gives the
     * pointer index; an out-of-range index yields no child and is skipped.
     */
    void setOpponentPoint(final int id, final boolean isRight) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //-1 т.к. по нулям, второе -1 т.к. номер уже увеличен
                RadioButton pointer = (RadioButton) EnemyAnswer_pointersParent.getChildAt(id - 1 - 1);
                if (pointer == null) {
                    return;
                }
                pointer.setVisibility(View.VISIBLE);
                pointer.setChecked(isRight);
            }
        });
    }

    /**
     * The receiving listener has no case for the "idk" subject, so it ignores this message.
     */
    void sendMessage() {
        try {
            Message message = new Message();
            message.setSubject("idk");
            message.setBody("heelooo I am waiting for questions");
            chat.send(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the number of the question now shown and the total; the receiver passes both to
     * setOpponentCurrentQuestion. Send failures are printed and the game goes on.
     */
    void sendMessage(int question_id) {
        try {
            Message message = new Message();
            message.setSubject("current_question");
            message.addBody("current_question", question_id + "");
            message.addBody("questions_size", allQuestionsSize + "");
            chat.send(message);
            Log.e("TAGG", "msg sent");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * question_id is the already-incremented number, n+1 for question n, which setOpponentPoint on
     * the other side compensates for.
     */
    void sendMessage(int question_id, boolean isRight) {
        try {
            Message message = new Message();
            message.setSubject("point_question");
            message.addBody("question_id", question_id + "");
            message.addBody("is_right", isRight + "");
            chat.send(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The opponent appends " закончил" to this player's name on receipt.
     */
    void sendFinishedMessage() {
        try {
            Message message = new Message();
            message.setSubject("finished");
            message.setBody("yep");
            chat.send(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The opponent appends " вышел" to this player's name on receipt.
     */
    void sendExitMessage() {
        try {
            Message message = new Message();
            message.setSubject("left");
            message.setBody("yep");
            chat.send(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer, a pending move to the next question and the listener are stopped before
        // unbinding so none of them can touch views that are about to be cleared.
        resetCountDown();
        handler.removeCallbacksAndMessages(null);
        chatManager.removeIncomingListener(myListener);
        unbinder.unbind();
    }

    /**
     * Adds the toolbar menu that holds the exit action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Exit tells the opponent, stops the timer, detaches the listener and returns to the lobby;
     * any other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_exit) {
            sendExitMessage();
            resetCountDown();
            chatManager.removeIncomingListener(myListener);
            activity.showLobbyFragment();
        }
        return super.onOptionsItemSelected(item);
    }
}
