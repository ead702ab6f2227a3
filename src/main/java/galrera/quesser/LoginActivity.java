/*
 * Runs the sign-in screen, which offers Google sign-in and VK login through SDK activities whose
 * results come back to onActivityResult. If a Google account is already signed in when the screen
 * starts, the buttons are hidden and the screen waits for the shared XmppHelper to report a login
 * before moving to MainActivity. A new Google sign-in sends its ID token to the server's
 * registerUser call. On success, the returned user fields are saved to shared preferences, XMPP
 * registration is set up with the returned credentials, and categories and questions are fetched
 * and stored in the local repositories. The progress bar stays visible while sign-in is in
 * progress and is hidden on failure or when no account exists.
 */
package galrera.quesser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import galrera.quesser.helpers.XmppHelper;
import galrera.quesser.interfaces.MyXmppListener;
import galrera.quesser.models.BaseModel;
import galrera.quesser.models.Category;
import galrera.quesser.models.Question;
import galrera.quesser.models.User;
import galrera.quesser.repository.CategoryRepository;
import galrera.quesser.repository.QuestionRepository;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code that marks the Google sign-in result in onActivityResult; VK results are
     * checked before this code is compared.
     */
    private static int RC_SIGN_IN = 102;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Bound by ButterKnife in onCreate; onStart and the sign-in paths use it, which works because
     * onCreate always runs before onStart.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    Unbinder unbinder;
    QuestionRepository questionRepository;
    CategoryRepository categoryRepository;
    SharedPreferences preferences;
    /**
     * Leaves the progress bar visible and hides both buttons when a previous Google account
     * exists, then hands off to loginInXmpp, which either leaves at once or waits for the loggedIn
     * callback.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            Log.e("TAGG", "account non null");
            loginInXmpp();
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.anonymousBtn).setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);

        // Static preferences set in QuesserApp.onCreate, which runs before any activity, so the
        // value is not null here.
        preferences = QuesserApp.getPreferences();

        // Both repositories are built on the Application and are used later by the asynchronous
        // API callbacks to store the fetched rows.
        questionRepository = new QuestionRepository(this.getApplication());
        categoryRepository = new CategoryRepository(this.getApplication());

        // The ID token is required because handleSignInResult passes account.getIdToken() to
        // registerUser for the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        findViewById(R.id.vkbuttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithVkSdk();
            }
        });
    }

    /**
     * Shows the progress bar, then launches Google's sign-in activity; its result returns to
     * onActivityResult tagged with RC_SIGN_IN.
     */
    void signIn() {
        progressBar.setVisibility(View.VISIBLE);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * VKSdk.onActivityResult returns true when it consumes the result as a VK login, and only a
     * false return lets the Google request code be checked. On VK success the email and user id
     * are logged; if there is no email, a users.get request logs the name as "last first". For
     * example, {"response":[{"first_name":"A","last_name":"B"}]} logs "B A".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                String email = res.email;
                String id = res.userId;
                // The token carries no email when the VK login returned none, so the profile
                // request below supplies at least the name.
                if (email == null) {
                    VKRequest request = VKApi.users().get();
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONObject jo = response.json;
                            try {
                                String fullName = jo.getJSONArray("response").getJSONObject(0).getString("last_name")
                                        + " " + jo.getJSONArray("response").getJSONObject(0).getString("first_name");
                                Log.e("TAGG", fullName);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                Log.e("TAGG", email + "\t" + id);
            }

            @Override
            public void onError(VKError error) {
            }
        }
        )) {
            if (requestCode == RC_SIGN_IN) {
                // Parses the Google result intent into a task; handleSignInResult then extracts
                // either the account or an ApiException.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }

    /**
     * If the helper is already logged in, opens MainActivity and finishes, so Back does not return
     * to this screen. Otherwise it installs a listener that does the same on loggedIn. Its
     * connected callback is empty, so this method starts no connection or login by itself.
     */
    void loginInXmpp() {
        final XmppHelper helper = XmppHelper.getInstance(this);

        if (helper.isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            helper.setListener(new MyXmppListener() {
                @Override
                public void loggedIn() {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void connected() {

                }
            });
        }
    }

    /**
     * Registration is triggered only when the helper reports connected after this listener is set.
     * The server token serves as the XMPP password, and a later loggedIn opens MainActivity and
     * closes this screen.
     */
    void registerInXmpp(final String username, final String passwd,
                              final String user_realname) {
        final XmppHelper helper = XmppHelper.getInstance(this);
        helper.setListener(new MyXmppListener() {
            @Override
            public void connected() {
                helper.register(username, passwd, user_realname);
            }

            @Override
            public void loggedIn() {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * getResult throws ApiException when sign-in did not succeed, for example when the user
     * cancels. The status code is logged and the progress bar is hidden so the user can retry. On
     * success the bar stays visible while registerUser runs.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String message = account.getDisplayName()+"\t"+account.getEmail();
            Log.e("TAGG", message);
            registerUser(account.getIdToken());
        } catch (ApiException e) {
            Log.w("TAGG", "signInResult:failed code=" + e.getStatusCode());
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the VK auth activity with the "email" scope; its result is consumed by VKSdk inside
     * onActivityResult.
     */
    void loginWithVkSdk() {
        VKSdk.login(this, "email");
    }

    /**
     * Starts two independent asynchronous calls, and either may finish first.
     */
    void populateDB() {
        getSaveCategoriesFromApi(true);
        getSaveQuestionsFromApi(true);
    }

    /**
     * A response counts as a success only when the body is non-null and getSuccess() is 1.
     * Otherwise the HTTP code is logged when the body is null, or the server's message when it is
     * present. Rows are inserted only when saveToDb is true.
     */
    void getSaveCategoriesFromApi(final boolean saveToDb) {
        Call<BaseModel> call = QuesserApp.getApi().getAllCategories();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                BaseModel resp = response.body();
                if (resp != null && resp.getSuccess() == 1) {
                    List<Category> categories = resp.getCategoriesList();
                    if (saveToDb) {
                        // Converts the list to a typed array of exact size to match insertAll's
                        // parameter.
                        categoryRepository.insertAll(categories.toArray(new Category[categories.size()]));
                    }
                } else {
                    Log.e("TAGG Categories", "Error : "+(resp == null ? response.code() : resp.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e("TAGG GET Categories", "Something went wrong");
            }
        });
    }

    /**
     * Works like getSaveCategoriesFromApi, but for questions and the question repository.
     */
    void getSaveQuestionsFromApi(final boolean saveToDb) {
        Call<BaseModel> call = QuesserApp.getApi().getAllQuestions();
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                BaseModel resp = response.body();
                if (resp != null && resp.getSuccess() == 1) {
                    List<Question> questions = resp.getQuestionList();
                    if (saveToDb) {
                        questionRepository.insertAll(questions.toArray(new Question[questions.size()]));
                    }
                } else {
                    Log.e("TAGG Questions", "Error : "+(resp == null ? response.code() : resp.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e("TAGG GET Questions", "Something went wrong");
            }
        });
    }

    /**
     * Reads the Firebase token at call time and subscribes this device to the "all" topic, then
     * sends the token together with the Google ID token to the server.
     */
    void registerUser(String idToken) {
        final String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        Call<BaseModel> call = QuesserApp.getApi().registerUser(idToken, firebaseToken, true);
        call.enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                BaseModel resp = response.body();
                if (resp != null && resp.getSuccess() == 1) {
                    // Takes the first user in the list; a successful response is therefore
                    // expected to hold at least one user.
                    User user = resp.getUserList().get(0);
                    Log.e("TAGG", user.getUsername());
                    Log.e("TAGG", user.getEmail());
                    // These keys are later read by QuesserApp.getMyUser and isRegistered. apply()
                    // writes them asynchronously.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("token", user.getToken());
                    editor.putString("username", user.getUsername());
                    editor.putString("email", user.getEmail());
                    editor.putString("xmpp_username", user.getXmpp_username());
                    editor.putBoolean("registered", true);
                    editor.apply();

                    // Sets up XMPP registration using the server token as the password, so the
                    // move to MainActivity happens only after the helper logs in.
                    registerInXmpp(user.getXmpp_username(), user.getToken(), user.getUsername());

                    populateDB();
                } else {
                    Log.e("TAGG", "Error : "+(resp == null ? response.code() : resp.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e("TAGGThrowable", String.valueOf(t.getMessage()));
            }
        });
    }
}
