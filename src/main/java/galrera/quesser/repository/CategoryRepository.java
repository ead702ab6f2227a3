/*
 * Wraps the Room category DAO. Reads go through one LiveData list, which is obtained in the
 * constructor and returned to every caller. Inserts run in AsyncTask background work, so the
 * calling thread is not blocked and each method returns before the row is written.
 */
package galrera.quesser.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.util.Log;

import galrera.quesser.dao.CategoryDao;
import galrera.quesser.helpers.AppDatabase;
import galrera.quesser.models.Category;

import java.util.List;

public class CategoryRepository {
    private CategoryDao m_categoryDao;
    private LiveData<List<Category>> mAllCategories;

    public CategoryRepository(Application application) {
        AppDatabase db = AppDatabase.getDatabase(application);
        m_categoryDao = db.categoryDao();
        mAllCategories = m_categoryDao.getAllCategories();
    }

    // Room executes this query on a separate thread.
    public LiveData<List<Category>> getAllCategories() {
        return mAllCategories;
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can execute only once.
     */
    public void insert(Category category) {
        new insertAsyncTask(m_categoryDao).execute(category);
    }
    public void insertAll(Category... categories) {
        new insertAllAsyncTask(m_categoryDao).execute(categories);
    }

    private static class insertAsyncTask extends AsyncTask<Category, Void, Void> {

        private CategoryDao mAsyncTaskDao;

        insertAsyncTask(CategoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Category... params) {
            // Only the first argument is written; insert always passes exactly one category.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class insertAllAsyncTask extends AsyncTask<Category, Void, Void> {

        private CategoryDao mAsyncTaskDao;

        insertAllAsyncTask(CategoryDao dao) {
            mAsyncTaskDao = dao;
        }

        /**
         * Unlike insert, this passes the whole varargs array to the DAO in a single call.
         */
        @Override
        protected Void doInBackground(final Category... params) {
            Log.e("TAGG category", "inserting data");
            mAsyncTaskDao.insertAll(params);
            return null;
        }
    }

}
