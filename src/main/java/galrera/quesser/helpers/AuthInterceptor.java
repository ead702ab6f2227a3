package galrera.quesser.helpers;

import galrera.quesser.QuesserApp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored user token with every request, once the user has one.
 */
public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so a token saved later is used from then on. Without one, the
        // request goes unchanged.
        String token = QuesserApp.getPreferences().getString("token", null);
        if (token != null) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
