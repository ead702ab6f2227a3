/*
 * Fills one result row's holder with its four text and image views, its card and explanation
 * container, and the right and wrong answer colors, all taken from the row's inflated view. Each
 * required lookup throws if its id is missing or the view has another type. unbind nulls the view
 * fields once and throws if it is called a second time.
 */
package galrera.quesser.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galrera.quesser.R;

public class SingleOfflineFinishFragment$FinishAdapter$VH_ViewBinding implements Unbinder {
  private SingleOfflineFinishFragment.FinishAdapter.VH target;

  @UiThread
  public SingleOfflineFinishFragment$FinishAdapter$VH_ViewBinding(SingleOfflineFinishFragment.FinishAdapter.VH target,
      View source) {
    this.target = target;

    target.questionText = Utils.findRequiredViewAsType(source, R.id.questionText, "field 'questionText'", TextView.class);
    target.questionExplain = Utils.findRequiredViewAsType(source, R.id.questionExplain, "field 'questionExplain'", TextView.class);
    target.isRight = Utils.findRequiredViewAsType(source, R.id.isRight, "field 'isRight'", ImageView.class);
    target.rightAnswer = Utils.findRequiredViewAsType(source, R.id.rightAnswer, "field 'rightAnswer'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.explainLinearLayout = Utils.findRequiredViewAsType(source, R.id.ExplainLinearLayout, "field 'explainLinearLayout'", LinearLayout.class);

    // The two colors are plain ints read once from the row's context; unbind leaves them in place
    // because it clears only the view references.
    Context context = source.getContext();
    target.rightAnswerColor = ContextCompat.getColor(context, R.color.rightAnswer);
    target.wrongAnswerColor = ContextCompat.getColor(context, R.color.wrongAnswer);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleOfflineFinishFragment.FinishAdapter.VH target = this.target;
    // The stored target is cleared straight after this check, so a repeated unbind always reaches
    // the throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionText = null;
    target.questionExplain = null;
    target.isRight = null;
    target.rightAnswer = null;
    target.cardView = null;
    target.explainLinearLayout = null;
  }
}
