/*
 * Builds the Room database "quesser_database" lazily with double-checked locking. The volatile
 * field lets the unlocked first check see a fully built instance, and the locked second check
 * stops two threads from both building one. The application context is passed so the database
 * keeps no activity alive.
 */
package galrera.quesser.helpers;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import galrera.quesser.dao.CategoryDao;
import galrera.quesser.dao.QuestionDao;
import galrera.quesser.models.Category;
import galrera.quesser.models.Question;

/**
 * The local question base, one per process.
 */
@Database(entities = {Category.class, Question.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase INSTANCE;

    public abstract CategoryDao categoryDao();

    public abstract QuestionDao questionDao();

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "quesser_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
