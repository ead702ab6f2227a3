/*
 * Connects SingleOfflinePlayerFragment to its inflated layout for ButterKnife. The constructor
 * finds each annotated view by id in source, casts it and stores it in the fragment's field. It
 * routes clicks on the four answer buttons to checkAnswer and loads the bound colors and drawables
 * from the layout's context. ButterKnife.bind in the fragment creates this object and returns it
 * as the Unbinder. unbind() later reverses the view fields and click listeners, which the fragment
 * does from onDestroyView.
 */
package galrera.quesser.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.todddavies.components.progressbar.ProgressWheel;

import galrera.quesser.R;

public class SingleOfflinePlayerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a repeated unbind call is
   * detected.
   */
  private SingleOfflinePlayerFragment target;

  /**
   * Answer views are kept here, apart from the fragment's fields, so unbind can still remove their
   * click listeners after nulling those fields.
   */
  private View answer1ClickView;

  private View answer2ClickView;

  private View answer3ClickView;

  private View answer4ClickView;

  @UiThread
  public SingleOfflinePlayerFragment_ViewBinding(final SingleOfflinePlayerFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name when the id is missing from the
    // layout or the view has another type. Layout ids and types must therefore match these fields.
    target.countdownProgress = Utils.findRequiredViewAsType(source, R.id.countdownProgress, "field 'countdownProgress'", ProgressWheel.class);
    target.currentQuestionSpinner = Utils.findRequiredViewAsType(source, R.id.currentquestionSpinner, "field 'currentQuestionSpinner'", ProgressWheel.class);
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.questionLayout, "field 'questionLayout'", LinearLayout.class);
    target.answersLayout = Utils.findRequiredViewAsType(source, R.id.answersLayout, "field 'answersLayout'", LinearLayout.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.descriptionLayout, "field 'descriptionLayout'", LinearLayout.class);
    target.question_text = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'question_text'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.descriptionText, "field 'descriptionText'", TextView.class);
    // Each answer button is found once as a plain View, then used for both the fragment field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.answer1, "field 'answer1Button' and method 'checkAnswer'");
    target.answer1Button = Utils.castView(view, R.id.answer1, "field 'answer1Button'", Button.class);
    answer1ClickView = view;
    // The clicked view is cast to Button as checkAnswer's argument. All four buttons share that
    // one handler, which tells them apart by the Button it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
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
    target.removeTwoAnswers = Utils.findRequiredViewAsType(source, R.id.removeTwoAnswers, "field 'removeTwoAnswers'", Button.class);
    target.answer_pointersParent = Utils.findRequiredViewAsType(source, R.id.answer_pointersParent, "field 'answer_pointersParent'", LinearLayout.class);
    // Colors and drawables come from the layout's context. These fields are not cleared by unbind.
    Context context = source.getContext();
    target.barColor = ContextCompat.getColor(context, R.color.barColor);
    target.barColorGreen = ContextCompat.getColor(context, R.color.barColorGreen);
    target.barColorRed = ContextCompat.getColor(context, R.color.barColorRed);
    target.defaultButtonDrawable1 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable2 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable3 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultButtonDrawable4 = ContextCompat.getDrawable(context, R.drawable.rounded_btn_neutral);
    target.defaultLeftDrawable = ContextCompat.getDrawable(context, R.drawable.neutral);
    target.positive_drawable = ContextCompat.getDrawable(context, R.drawable.rounded_btn_positive);
    target.negative_drawable = ContextCompat.getDrawable(context, R.drawable.rounded_btn_negative);
    target.transition_positive = ContextCompat.getDrawable(context, R.drawable.transition_positive);
    target.transition_negative = ContextCompat.getDrawable(context, R.drawable.transition_negative);
    target.transition_positive_background = ContextCompat.getDrawable(context, R.drawable.transition_positive_background);
    target.transition_negative_background = ContextCompat.getDrawable(context, R.drawable.transition_negative_background);
  }

  /**
   * Throws IllegalStateException if called a second time. Only view fields and listeners are
   * cleared; the color and drawable fields keep their values.
   */
  @Override
  @CallSuper
  public void unbind() {
    SingleOfflinePlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above trips on any repeat call.
    this.target = null;

    target.countdownProgress = null;
    target.currentQuestionSpinner = null;
    target.questionLayout = null;
    target.answersLayout = null;
    target.descriptionLayout = null;
    target.question_text = null;
    target.descriptionText = null;
    target.answer1Button = null;
    target.answer2Button = null;
    target.answer3Button = null;
    target.answer4Button = null;
    target.removeTwoAnswers = null;
    target.answer_pointersParent = null;

    // Detaching the listeners stops these views from calling checkAnswer on the fragment after
    // unbinding.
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
