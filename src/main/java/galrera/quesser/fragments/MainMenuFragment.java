/*
 * Inflates the menu and hides the up arrow that the lobby turns on. Each button swaps the
 * container's content through MainActivity, and a new fragment is created on every click.
 */
package galrera.quesser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galrera.quesser.MainActivity;
import galrera.quesser.R;

/**
 * The main menu: the single-player round, or the lobby for a game against another player.
 */
public class MainMenuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // Kept in a final local so the click listeners can use it; the cast assumes the host is
        // MainActivity.
        final MainActivity activity = (MainActivity) getActivity();
        activity.showBackButton(false);
        view.findViewById(R.id.singlePlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new SingleOfflinePlayerFragment());
            }
        });
        view.findViewById(R.id.multiplayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLobbyFragment();
            }
        });
        return view;
    }
}
