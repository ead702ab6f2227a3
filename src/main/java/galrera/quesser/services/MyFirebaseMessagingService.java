/*
 * Handles incoming Firebase messages. A data message whose message value is db_update refreshes
 * the local database from the server, and any other value does nothing. The refresh first shows an
 * indeterminate progress notification, then sends the category and question requests, which run at
 * the same time. Each successful response is stored in Room through its repository. Progress is
 * removed when the question request ends, and a notification opening LoginActivity appears only if
 * questions were stored. The category request may still be running after the progress disappears.
 */
package galrera.quesser.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import galrera.quesser.LoginActivity;
import galrera.quesser.QuesserApp;
import galrera.quesser.R;
import galrera.quesser.models.BaseModel;
import galrera.quesser.models.Category;
import galrera.quesser.models.Question;
import galrera.quesser.repository.CategoryRepository;
import galrera.quesser.repository.QuestionRepository;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned by makeUpdateNotification before either request is enqueued, so the question
     * callbacks can use it to cancel notification 10001.
     */
    NotificationManager mNotifyManager;
    /**
     * The type of the last message: db_update, or etc for any other.
     */
    NotificationSystemType type;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("TAGG", "msg received");
        Log.e("TAGG", "DATA : "+remoteMessage.getData());
        // If the data map has no message key, msg is null and the message is treated as etc.
        String msg = remoteMessage.getData().get("message");
        // The constant is on the left, so a null msg compares false instead of throwing.
        if ("db_update".equals(msg))
            type = NotificationSystemType.db_update;
        else
            type = NotificationSystemType.etc;

        switch (type)
        {
            case db_update: updateDatabase(); break;
            default: break;
        }

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        Log.e("TAGG", "onDeletedMessages");
        super.onDeletedMessages();
    }


    void updateDatabase()
    {
        // This call must come first, because it assigns mNotifyManager, which both question
        // callbacks use.
        makeUpdateNotification();
        // enqueue returns at once, so both requests are in flight together and can finish in
        // either order.
        QuesserApp.getApi().getAllCategories().enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                BaseModel body = response.body();
                // Retrofit gives a null body for a non-2xx reply, so a 500, for example, logs the
                // code 500. A body whose success is not 1 logs the server's message instead.
                if (body != null && body.getSuccess()==1){
                    List<Category> categories = body.getCategoriesList();
                    // toArray into a sized array turns the list into the varargs that insertAll
                    // takes.
                    new CategoryRepository(getApplication()).insertAll(categories.toArray(new Category[categories.size()]));
                }
                else
                    Log.e("TAGG DB UPDATE ERROR", "Error : "+(body == null ? response.code() : body.getMessage()));
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e("TAGG DB UPDATE ERROR", String.valueOf(t.getMessage()));
            }
        });
        QuesserApp.getApi().getAllQuestions().enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                BaseModel body = response.body();
                // Progress 10001 ends with the questions request, whatever its answer; success
                // 10002 follows only when questions succeed.
                mNotifyManager.cancel(10001);
                if (body != null && body.getSuccess()==1){
                    List<Question> questions = body.getQuestionList();
                    // The insert runs in the background, so the success notification can appear
                    // before the rows are written.
                    new QuestionRepository(getApplication()).insertAll(questions.toArray(new Question[questions.size()]));
                    Log.e("TAGG DB UPDATE", "success");
                    makeUpdateSucessfulNotification();
                }
                else
                    Log.e("TAGG DB UPDATE ERROR", "Error : "+(body == null ? response.code() : body.getMessage()));
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e("TAGG DB UPDATE ERROR", String.valueOf(t.getMessage()));
                // Progress is cleared on network failure too, not only when a response arrives.
                mNotifyManager.cancel(10001);
            }
        });
    }

    void makeUpdateNotification()
    {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("Обновление базы данных");
        // Max 0 with indeterminate set to true shows an animated bar with no percentage.
        builder.setProgress(0, 0, true);
        // The fixed id 10001 is what both question callbacks pass to cancel.
        mNotifyManager.notify(10001, builder.build());
    }

    void makeUpdateSucessfulNotification()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TASK makes LoginActivity
        // the only activity in the new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and no flags, an existing matching PendingIntent is reused rather
        // than replaced.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pIntent);
        builder.setContentTitle("Добавлены новые вопросы!");
        builder.setContentText("Поспешите ответить на них первым!");
        // Uses its own id 10002, so it is not removed by the cancel of 10001.
        mNotifyManager.notify(10002, builder.build());
    }

    /**
     * Only db_update leads to an action; etc covers every other message value, including a missing
     * one.
     */
    enum NotificationSystemType{
        db_update,etc
    }
}
