/*
 * Binds the multiplayer-vs-one question screen's views, colors and drawables into the fragment's
 * fields from an already inflated layout, and sends clicks on the four answer buttons to the
 * fragment's checkAnswer. The constructor must run on the UI thread once the layout exists. Each
 * required lookup throws if its id is missing or the view has a different type. unbind reverses
 * the view half of the work: it nulls the view fields and removes the click listeners, while the
 * loaded colors and drawables stay in place. It may run only once per binding, because it clears
 * the stored target and throws when called again.
 */
package galrera.quesser.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.todddavies.components.progressbar.ProgressWheel;

import galrera.quesser.R;

public class MultiplayerVsOneFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment; null means the binding has already been cleared.
   */
  private MultiplayerVsOneFragment target;

  /**
   * The clickable views are held here as well as in the target's button fields because unbind
   * nulls those fields before it removes the listeners, so it needs its own references.
   */
  private View answer1ClickView;
  private View answer2ClickView;
  private View answer3ClickView;
  private View answer4ClickView;

  @UiThread
  public MultiplayerVsOneFragment_ViewBinding(final MultiplayerVsOneFragment target,
      View source) {
    this.target = target;

    target.opponent_username_view = Utils.findRequiredViewAsType(source, R.id.opponent_username, "field 'opponent_username_view'", TextView.class);
    target.OpponentCurrentQuestionSpinner = Utils.findRequiredViewAsType(source, R.id.OpponentCurrentquestionSpinner, "field 'OpponentCurrentQuestionSpinner'", ProgressWheel.class);
    target.EnemyAnswer_pointersParent = Utils.findRequiredViewAsType(source, R.id.EnemyAnswer_pointersParent, "field 'EnemyAnswer_pointersParent'", GridLayout.class);
    target.countdownProgress = Utils.findRequiredViewAsType(source, R.id.countdownProgress, "field 'countdownProgress'", ProgressWheel.class);
    target.currentQuestionSpinner = Utils.findRequiredViewAsType(source, R.id.currentquestionSpinner, "field 'currentQuestionSpinner'", ProgressWheel.class);
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.questionLayout, "field 'questionLayout'", LinearLayout.class);
    target.answersLayout = Utils.findRequiredViewAsType(source, R.id.answersLayout, "field 'answersLayout'", LinearLayout.class);
    target.question_text = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'question_text'", TextView.class);
    View view;
    // One lookup serves both the button field and the click handler, and castView then checks that
    // the found view really is a Button; the description string names both uses so a failure
    // message says which binding broke.
    view = Utils.findRequiredView(source, R.id.answer1, "field 'answer1Button' and method 'checkAnswer'");
    target.answer1Button = Utils.castView(view, R.id.answer1, "field 'answer1Button'", Button.class);
    answer1ClickView = view;
    // The debouncing listener ignores a second tap that arrives before the first one has been
    // handled, so a quick double press calls checkAnswer only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four buttons call the same checkAnswer. The handler tells them apart by the Button
        // it receives, and castParam fails loudly if the view is not a Button.
        target.checkAnswer(Utils.castParam(clickedView, "doClick", 0, "checkAnswer", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.answer2, "field 'answer2Button' and method 'checkAnswer'");
    target.answer2Button = Utils.castView(view, R.id.answer2, "field 'answer2Button'", Button.class);
    answer2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkAnswer(Utils.castParam(clickedView, "doClick", 0, "checkAnswer", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.answer3, "field 'answer3Button' and method 'checkAnswer'");
    target.answer3Button = Utils.castView(view, R.id.answer3, "field 'answer3Button'", Button.class);
    answer3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkAnswer(Utils.castParam(clickedView, "doClick", 0, "checkAnswer", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.answer4, "field 'answer4Button' and method 'checkAnswer'");
    target.answer4Button = Utils.castView(view, R.id.answer4, "field 'answer4Button'", Button.class);
    answer4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkAnswer(Utils.castParam(clickedView, "doClick", 0, "checkAnswer", 0, Button.class));
      }
    });
    target.answer_pointersParent = Utils.findRequiredViewAsType(source, R.id.answer_pointersParent, "field 'answer_pointersParent'", LinearLayout.class);

    // Colors and drawables are resolved through the inflated layout's own context, so they follow
    // its theme and configuration.
    Context context = source.getContext();
    target.barColor = ContextCompat.getColor(context, R.color.barColor);
    target.barColorGreen = ContextCompat.getColor(context, R.color.barColorGreen);
    target.barColorRed = ContextCompat.getColor(context, R.color.barColorRed);
    // The same resource is looked up four separate times, one per answer button, so each
    // default-drawable field gets its own Drawable object rather than one shared reference.
    target.defaultButtonDrawable1 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable2 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable3 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable4 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultLeftDrawable = ContextCompat.getDrawable(context, R.drawable.neutral);
    target.positive_drawable = ContextCompat.getDrawable(context, R.drawable.rounded_btn_positive);
    target.negative_drawable = ContextCompat.getDrawable(context, R.drawable.rounded_btn_negative);
    target.transition_positive = ContextCompat.getDrawable(context, R.drawable.transition_positive);
    target.transition_negative = ContextCompat.getDrawable(context, R.drawable.transition_negative);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiplayerVsOneFragment target = this.target;
    // A second unbind fails loudly instead of silently doing nothing. Clearing this.target right
    // after the check is what makes any later call hit this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.opponent_username_view = null;
    target.OpponentCurrentQuestionSpinner = null;
    target.EnemyAnswer_pointersParent = null;
    target.countdownProgress = null;
    target.currentQuestionSpinner = null;
    target.questionLayout = null;
    target.answersLayout = null;
    target.question_text = null;
    target.answer1Button = null;
    target.answer2Button = null;
    target.answer3Button = null;
    target.answer4Button = null;
    target.answer_pointersParent = null;

    // Removing the listeners drops the anonymous handlers, which hold a reference to the fragment,
    // so the views no longer keep it reachable after unbinding.
    answer1ClickView.setOnClickListener(null);
    answer1ClickView = null;
    answer2ClickView.setOnClickListener(null);
    answer2ClickView = null;
    answer3ClickView.setOnClickListener(null);
    answer3ClickView = null;
    answer4ClickView.setOnClickListener(null);
    answer4ClickView = null;
  }
}
