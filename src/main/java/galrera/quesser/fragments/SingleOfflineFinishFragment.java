/*
 * Shows the results of a finished single offline round. It reads the answered questions from the
 * fragment arguments and lists them in a RecyclerView. Each row shows the question text, the
 * correct answer, a right or wrong color mark and an explanation that opens and closes. Views are
 * bound in onCreateView and released in onDestroyView through the stored Unbinder. The adapter
 * tracks a single expanded row: tapping a card toggles it and rebinds every row inside a layout
 * transition.
 */
package galrera.quesser.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import galrera.quesser.MainActivity;
import galrera.quesser.R;
import galrera.quesser.models.Question;

import java.util.ArrayList;

public class SingleOfflineFinishFragment extends Fragment {


  MainActivity activity;
  View view;
  Bundle bundle;
  ArrayList<Question> questionArrayList = new ArrayList<>();
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  private Unbinder unbinder;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout is kept in a field and reused if the fragment's view is created again.
    // Binding still runs on every call, because onDestroyView unbinds.
    if(view==null){
      view=inflater.inflate(R.layout.fragment_singleoffline_finished,container,false);
    }
    unbinder = ButterKnife.bind(this, view);

    activity= (MainActivity) getActivity();
    activity.showBackButton(true);
    // Without arguments the question list stays empty and no adapter is set, so the list shows
    // nothing.
    bundle=getArguments();
    if(bundle!=null)
    {
      // The arguments must hold an ArrayList of Question under "questions". If the key is absent,
      // getSerializable gives null and the loop below throws a NullPointerException.
      questionArrayList=(ArrayList<Question>)bundle.getSerializable("questions");
      for (Question element: questionArrayList) {
        Log.e("TAGG", element.getQuestionText() +"\t" +element.getRightAnswered());
      }
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      recyclerView.setAdapter(new FinishAdapter(questionArrayList));
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }


  class FinishAdapter extends RecyclerView.Adapter<FinishAdapter.VH>{

    ArrayList<Question> questions;
    public FinishAdapter(ArrayList<Question> questions){this.questions= questions;}

    /**
     * -1 means no row is expanded. Only one position is stored, so opening a row closes whichever
     * row was open before.
     */
    int mExpandedPosition=-1;
    /**
     * Highest position animated so far; it starts below 0 so that row 0 qualifies on its first
     * bind.
     */
    private int lastPosition=-1;

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
      View view= LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.questions_finished_item,viewGroup,false);
      return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int i) {
      vh.questionText.setText(questions.get(i).getQuestionText());
      vh.questionExplain.setText(questions.get(i).getQuestionExplained());
      vh.isRight.setBackgroundColor(questions.get(i).getRightAnswered() ?
          vh.rightAnswerColor : vh.wrongAnswerColor);
      vh.rightAnswer.setText(questions.get(i).getRightAnswer());

      // Example: with row 2 open, binding row 2 shows its explanation, while rows 0, 1 and 3 hide
      // theirs with GONE, so they take no space.
      final boolean isExpanded = i == mExpandedPosition;
      vh.explainLinearLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);


      // The listener captures i and isExpanded from this bind, which stays correct because every
      // tap calls notifyDataSetChanged and rebinds all rows. Tapping row 3 while row 2 is open
      // sets the position to 3; tapping row 3 again sets it back to -1.
      vh.cardView.setOnClickListener(v -> {
        mExpandedPosition = isExpanded ? -1 : i;
        // The transition has to start before the data change so the visibility switches that
        // follow are animated rather than applied instantly.
        TransitionManager.beginDelayedTransition(recyclerView);
        notifyDataSetChanged();
      });
    }

    /**
     * Slides a row in only the first time its position goes past the highest one seen. Example:
     * after positions 0 to 5 have been animated, scrolling back to 3 shows it without animating,
     * and reaching 6 animates it and raises lastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
      // If the bound view wasn't previously displayed on screen, it's animated
      if (position > lastPosition) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
        viewToAnimate.startAnimation(animation);
        lastPosition = position;
      }
    }

    @Override
    public int getItemCount() {
      return questions.size();
    }

    /**
     * ButterKnife.bind in the constructor fills these fields from the row view, so each holder
     * resolves its own copy of the two colors.
     */
    class VH extends RecyclerView.ViewHolder{
      @BindColor(R.color.rightAnswer)
      int rightAnswerColor;
      @BindColor(R.color.wrongAnswer)
      int wrongAnswerColor;

      @BindView(R.id.questionText)
      TextView questionText;
      @BindView(R.id.questionExplain)
      TextView questionExplain;
      @BindView(R.id.isRight)
      ImageView isRight;
      @BindView(R.id.rightAnswer)
      TextView rightAnswer;
      @BindView(R.id.card_view)
      CardView cardView;
      @BindView(R.id.ExplainLinearLayout)
      LinearLayout explainLinearLayout;

      public VH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);

      }
    }

  }
}
