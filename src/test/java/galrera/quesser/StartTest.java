/*
 * Checks that LoginActivity with nobody signed in shows Google, VK and anonymous sign-in and keeps
 * its progress bar hidden.
 */
package galrera.quesser;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Clears the app's singletons and sign-in state so later tests start clean.
     */
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    @Test
    public void loginScreenOffersTheSignInsWithNobodySignedIn() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vkbuttn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anonymousBtn).getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
