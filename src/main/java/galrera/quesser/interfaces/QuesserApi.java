/*
 * Declares the Retrofit endpoints for users, categories and questions. Every method returns a
 * Call<BaseModel>, which the caller runs with execute or enqueue. The form-encoded POSTs send
 * their arguments as form fields.
 */
package galrera.quesser.interfaces;

import galrera.quesser.models.BaseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface QuesserApi {
    // получить данные вошедшего пользователя
    @GET("/api/user/user.php")
    Call<BaseModel> getUserInfo();

    //Добавить нового пользователя
    @FormUrlEncoded
    @POST("/api/user/new.php")
    Call<BaseModel> registerUser(
            @Field("gId") String gId,
            @Field("firebase_token") String firebase_token,
            @Field("isGoogle") boolean isGoogle);
    //Добавить нового пользователя
    @FormUrlEncoded
    @POST("/api/user/new.php")
    Call<BaseModel> registerUser(
            @Field("username") String username,
            @Field("email") String email);

    //Поменять firebase токен текущего пользователя
    @FormUrlEncoded
    @POST("/api/user/change_user_tokenw.php")
    Call<BaseModel> changeUserToken(
            @Field("firebase_token") String token);

    //Найти пользователя по xmpp_username
    @GET("api/user/get_user.php")
    Call<BaseModel> getUser(@Query("xmpp_username") String xmpp_username);


    //Получить все категории
    @GET("api/categories/get.php")
    Call<BaseModel> getAllCategories();
    //Получить все вопросы
    @GET("api/questions/get.php")
    Call<BaseModel> getAllQuestions();
}
