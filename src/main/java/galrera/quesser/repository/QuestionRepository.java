/*
 * Sits between callers and the Room question DAO. getAllQuestions returns one LiveData created in
 * the constructor. Each other query method asks the DAO for a new LiveData on every call, so
 * observers of separate calls are independent. insert, insertAll and updateQuestion each start a
 * new AsyncTask, so the write runs off the calling thread and completes after the method returns.
 */
package galrera.quesser.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.util.Log;

import galrera.quesser.dao.QuestionDao;
import galrera.quesser.helpers.AppDatabase;
import galrera.quesser.models.Question;

import java.util.List;

public class QuestionRepository {
    private QuestionDao m_questionDao;
    private LiveData<List<Question>> mAllQuestions;

    public QuestionRepository(Application application) {
        AppDatabase db = AppDatabase.getDatabase(application);
        m_questionDao = db.questionDao();
        mAllQuestions = m_questionDao.getAllQuestions();
    }

    // Room executes this query on a separate thread.
    public LiveData<List<Question>> getAllQuestions() {
        return mAllQuestions;
    }
    /**
     * Unlike getAllQuestions, this creates a new LiveData on each call, and the same holds for the
     * other query methods below.
     */
    public LiveData<List<Question>> getQuestionsByCategory(int category_id) {
        return m_questionDao.getQuestionsByCategory(category_id);
    }
    /**
     * number is passed through unchanged; how it limits or picks the rows is decided in the DAO
     * query.
     */
    public LiveData<List<Question>> getQuestionsForGame(int number) {
        return m_questionDao.getQuestionsForGame(number);
    }
    public LiveData<List<Integer>> getIdsForMultiplayerGame(int number) {
        return m_questionDao.getIdsForMultiplayerGame(number);
    }
    public LiveData<List<Question>> getQuestionsByIds(int[] ids) {
        return m_questionDao.loadAllByIds(ids);
    }
    public void insert(Question question) {
        new insertAsyncTask(m_questionDao).execute(question);
    }
    public void insertAll(Question... questions) {
        new insertAllAsyncTask(m_questionDao).execute(questions);
    }

    /**
     * Writes the given objects back in the background. Changes made in memory, such as
     * incrementAnswerCount, reach the table only through a call like this.
     */
    public void updateQuestion(Question... questions) {
        new updateAsync(m_questionDao).execute(questions);
    }

    private static class insertAsyncTask extends AsyncTask<Question, Void, Void> {

        private QuestionDao mAsyncTaskDao;

        insertAsyncTask(QuestionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Question... params) {
            // Only params[0] is written, because insert executes the task with a single question.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class insertAllAsyncTask extends AsyncTask<Question, Void, Void> {

        private QuestionDao mAsyncTaskDao;

        insertAllAsyncTask(QuestionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Question... params) {
            Log.e("TAGG", "inserting data");
            // The full array goes to the DAO in one call; an empty array is passed through as it
            // is.
            mAsyncTaskDao.insertAll(params);
            return null;
        }
    }

    private static class updateAsync extends AsyncTask<Question, Void, Void> {
        private QuestionDao mAsyncTaskDao;

        updateAsync(QuestionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Question... params) {

            // All given questions are updated in one DAO call.
            mAsyncTaskDao.updateQuestions(params);
            return null;
        }
    }
}
