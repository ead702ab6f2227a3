/*
 * Sets up process-wide services once, before any activity runs. It initializes the VK SDK, opens
 * the private "MyPrefs" preferences, and builds a Retrofit API whose OkHttp client runs
 * AuthInterceptor as a network interceptor and parses with lenient Gson. Activities reach the
 * preferences and the API through static getters, which return null if called before onCreate.
 */
package galrera.quesser;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKSdk;

import galrera.quesser.helpers.AuthInterceptor;
import galrera.quesser.interfaces.QuesserApi;
import galrera.quesser.models.User;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuesserApp extends Application {
    private Retrofit retrofit;
    private static QuesserApi quesserApi;
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        AuthInterceptor authInterceptor = new AuthInterceptor();

        httpClient.addNetworkInterceptor(authInterceptor);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // The base URL comes from the quesser.server system property, with a fixed fallback;
        // Retrofit requires it to end with "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("quesser.server", "http://203.0.113.1/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();

        quesserApi = retrofit.create(QuesserApi.class);
    }

    /**
     * Builds a new User from stored preferences, using "tester" for any key that is missing, for
     * example before registration has succeeded.
     */
    public static User getMyUser() {
        User u = new User();
        u.setEmail(preferences.getString("email", "tester"));
        u.setUsername(preferences.getString("username", "tester"));
        u.setXmpp_username(preferences.getString("xmpp_username", "tester"));
        return u;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static QuesserApi getApi() {
        return quesserApi;
    }

    /**
     * Checks only whether the key is present, not its value; LoginActivity writes true after a
     * successful server registration.
     */
    public static boolean isRegistered() {
        return preferences.contains("registered");
    }

}
