/*
 * Owns the fragment manager and the single XmppHelper that the hosted fragments reach through
 * these public fields, after casting getActivity() to this class. Every screen change goes through
 * showFragment, which swaps the content of main_app_container with a fade.
 */
package galrera.quesser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import galrera.quesser.fragments.LobbyFragment;
import galrera.quesser.fragments.MainMenuFragment;
import galrera.quesser.helpers.XmppHelper;

/**
 * Hosts the game's screens in main_app_container under a Toolbar action bar; it opens on the main
 * menu, where the up arrow leads back.
 */
public class MainActivity extends AppCompatActivity {
    public FragmentManager fManager;
    public XmppHelper xmppHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        fManager = getSupportFragmentManager();
        // The first call creates the helper, and with it the background connection; later
        // activities get the same instance.
        xmppHelper = XmppHelper.getInstance(this);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment that was shown and this call would replace it.
        if (savedInstanceState == null) {
            showMainMenuFragment();
        }
    }

    public void showBackButton(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    public void showMainMenuFragment() {
        showFragment(new MainMenuFragment());
    }

    public void showLobbyFragment() {
        showFragment(new LobbyFragment());
    }

    /**
     * replace drops whatever fragment the container held, and nothing goes on the back stack, so
     * each screen fully takes the place of the one before.
     */
    public void showFragment(Fragment fragment) {
        fManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.main_app_container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showMainMenuFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
