/*
 * Room access to the questions table: reads return LiveData that delivers rows asynchronously, and
 * writes run on the calling thread. Unlike categories, an insert that collides with an existing id
 * keeps the stored row.
 */
package galrera.quesser.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import galrera.quesser.models.Question;

import java.util.List;

@Dao
public interface QuestionDao {
    @Query("SELECT * FROM questions")
    LiveData<List<Question>> getAllQuestions();

    @Query("SELECT * FROM questions WHERE categoryId = :category_id")
    LiveData<List<Question>> getQuestionsByCategory(int category_id);

    /**
     * The least answered questions first, ties in random order.
     */
    @Query("SELECT * FROM questions ORDER BY answerCounts ASC, RANDOM() LIMIT :number")
    LiveData<List<Question>> getQuestionsForGame(int number);

    /**
     * Returns only ids, at most number of them, in random order; with fewer rows stored, fewer
     * come back, so asking for 10 with 3 stored gives 3.
     */
    @Query("SELECT id FROM questions ORDER BY RANDOM() LIMIT :number")
    LiveData<List<Integer>> getIdsForMultiplayerGame(int number);

    /**
     * Rows come back in the table's order, which need not be the order of ids.
     */
    @Query("SELECT * FROM questions WHERE id IN (:ids)")
    LiveData<List<Question>> loadAllByIds(int[] ids);

    /**
     * A question already stored keeps its row, and with it its local answer count.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Question question);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(Question... questions);

    @Update
    void updateQuestions(Question... questions);
}
