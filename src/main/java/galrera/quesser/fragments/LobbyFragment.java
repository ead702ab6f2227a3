/*
 * Keeps its list adapter in step with the lobby through the UserLobbyListener calls that
 * XmppHelper makes, and posts each change to the UI thread. An invitation is a chat message with
 * the subject questions_ids and a comma-separated body of ids. The inviting side takes random ids
 * from the local database and sends them, and then both sides open MultiplayerVsOneFragment with
 * the opponent and the ids as arguments. Both listeners are registered in onCreateView and removed
 * in onDestroyView, so they last only as long as the view.
 */
package galrera.quesser.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import galrera.quesser.MainActivity;
import galrera.quesser.R;
import galrera.quesser.interfaces.UserLobbyListener;
import galrera.quesser.views.QuestionViewModel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * Lists the other users in the lobby room. Tapping one invites them to a game with a set of
 * question ids; an invitation from another user opens the same game here.
 */
public class LobbyFragment extends Fragment implements UserLobbyListener {
    /**
     * Number of question ids asked for in each invitation; fewer are sent when the database holds
     * fewer questions.
     */
    static final int QUESTIONS = 10;

    MainActivity activity;
    ArrayAdapter<String> adapter;
    QuestionViewModel questionViewModel;
    IncomingChatMessageListener inviteListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lobby, container, false);
        activity = (MainActivity) getActivity();
        activity.showBackButton(true);
        questionViewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);

        // Starts empty and is filled by onStart, which may run at once inside setLobbyListener
        // when the lobby is already joined.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = view.findViewById(R.id.lobbyList);
        list.setEmptyView(view.findViewById(R.id.lobbyEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                invite(adapter.getItem(position));
            }
        });

        inviteListener = new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(final EntityBareJid from, Message message, Chat chat) {
                // Messages with any other subject, such as those of a running round, are left
                // alone.
                if (!"questions_ids".equals(message.getSubject())) {
                    return;
                }
                final ArrayList<Integer> ids = new ArrayList<>();
                try {
                    // A body of "3,1" gives ids [3, 1], order kept; one part that is not a number,
                    // or an empty body, drops the whole invitation.
                    for (String id : message.getBody().split(",")) {
                        ids.add(Integer.parseInt(id));
                    }
                } catch (NumberFormatException e) {
                    Log.e("TAGG", "malformed invitation", e);
                    return;
                }
                // Smack calls this on its own thread, while openGame changes fragments, so it is
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openGame(from.getLocalpart().toString(), ids);
                    }
                });
            }
        };
        activity.xmppHelper.getChatManager().addIncomingListener(inviteListener);
        activity.xmppHelper.setLobbyListener(this);
        return view;
    }

    void invite(final String user) {
        final LiveData<List<Integer>> idsData = questionViewModel.getIdsForMultiplayerGame(QUESTIONS);
        idsData.observe(this, new Observer<List<Integer>>() {
            @Override
            public void onChanged(@Nullable List<Integer> ids) {
                // Only the first result is used; without this removal, a later change to the
                // questions table would send another invitation.
                idsData.removeObservers(LobbyFragment.this);
                ArrayList<Integer> questionIds = new ArrayList<>(ids);
                try {
                    Message message = new Message();
                    message.setSubject("questions_ids");
                    // For example, ids 2, 3, 1 become the body "2,3,1", which the receiving side
                    // splits back.
                    message.setBody(TextUtils.join(",", questionIds));
                    activity.xmppHelper.openChat(user).send(message);
                } catch (Exception e) {
                    Log.e("TAGG", "invitation not sent", e);
                    return;
                }
                // The game opens only after the send succeeds, with the ids in the order they were
                // sent, so both players get the same questions.
                openGame(user, questionIds);
            }
        });
    }

    void openGame(String opponent, ArrayList<Integer> ids) {
        try {
            // openChat also stores this chat as the helper's current one, which the game reads
            // back through getChat.
            activity.xmppHelper.openChat(opponent);
        } catch (Exception e) {
            Log.e("TAGG", "chat not opened", e);
            return;
        }
        MultiplayerVsOneFragment game = new MultiplayerVsOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("opponent_username", opponent);
        bundle.putIntegerArrayList("questions_ids", ids);
        game.setArguments(bundle);
        activity.showFragment(game);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from onCreateView, so later invitations and lobby changes no
        // longer reach this fragment.
        activity.xmppHelper.getChatManager().removeIncomingListener(inviteListener);
        activity.xmppHelper.setLobbyListener(null);
    }

    @Override
    public void added(final String user) {
        // Lobby calls arrive on Smack's threads, and the adapter drives the ListView, so changes
        // are made on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.add(user);
            }
        });
    }

    @Override
    public void removed(final String user) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.remove(user);
            }
        });
    }

    @Override
    public void onStart(final ArrayList<String> users) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first means a repeated onStart replaces the list rather than adding
                // duplicates.
                adapter.clear();
                adapter.addAll(users);
            }
        });
    }
}
