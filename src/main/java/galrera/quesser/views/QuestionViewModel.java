/*
 * Android view model that gives UI code question data as LiveData by passing each call to a
 * repository built from the application. The full question list is requested once at construction
 * and shared, while the other queries reach the repository on every call.
 */
package galrera.quesser.views;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import galrera.quesser.models.Question;
import galrera.quesser.repository.QuestionRepository;

import java.util.List;

public class QuestionViewModel extends AndroidViewModel {

    private QuestionRepository m_questionRepository;

    private LiveData<List<Question>> mAllQuestions;

    public QuestionViewModel(@NonNull Application application) {
        super(application);
        m_questionRepository = new QuestionRepository(application);
        // Requested once here, so every caller of getAllQuestions gets the same LiveData instance.
        mAllQuestions = m_questionRepository.getAllQuestions();
    }

    /**
     * Varargs are passed as one array to the repository's update; a call with no arguments passes
     * an empty array.
     */
    public void setQuestionAnswered(Question... questions){
        m_questionRepository.updateQuestion(questions);
    }

    public LiveData<List<Question>> getAllQuestions() {return mAllQuestions;}

    /**
     * Unlike the full list, this is not cached; each call queries the repository anew.
     */
    public LiveData<List<Question>> getQuestionsForGame(int numberOfQuestionPerCategory){
        return m_questionRepository.getQuestionsForGame(numberOfQuestionPerCategory);
    }

    public LiveData<List<Integer>> getIdsForMultiplayerGame(int numberOfQuestionPerCategory){
        return m_questionRepository.getIdsForMultiplayerGame(numberOfQuestionPerCategory);
    }

    public LiveData<List<Question>> getQuestionsByCategory(int category){
        return m_questionRepository.getQuestionsByCategory(category);
    }

    public LiveData<List<Question>> getQuestionsByIds(int[] ids){
        return m_questionRepository.getQuestionsByIds(ids);
    }
}
