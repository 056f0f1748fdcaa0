/*
 * Shows the core's call logs in a list with the keypad (a child DialerFragment) below it. The list
 * reloads on each resume, and also whenever a call reaches Released while the fragment is
 * attached. The core listener is added in onResume and removed in onPause. listenedCore records
 * which core it was added to, so the removal reaches that same core. Adapter callbacks lead to a
 * call-back, an options dialog or a message through the host activity. When the adapter reports
 * deletions, onLogDelete removes from the core every log the adapter no longer lists.
 */
package com.norrenix.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.R;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.adapters.CallLogAdapter;
import com.norrenix.models.CallLogItem;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab 2: the call history (newest first) above the keypad, which can be hidden. Its options menu holds the
 * balance item that DialerFragment fills, so the action bar (hidden by the home screen) shows while this tab is in front.
 */
public class HistoryFragment extends BaseFragment {

    /**
     * Built anew in each onViewCreated. Its current list is what decides which core logs survive a
     * delete (see isListed).
     */
    private CallLogAdapter callLogAdapter;
    private TextView history_empty;
    private View dialer_container;
    private Button history_keypad_btn;
    /**
     * The core the listener was added to, kept so onPause removes it from that same core even if
     * LinphoneManager.getCore() returns another one by then. It is null while not listening.
     */
    private Core listenedCore;

    private final CoreListener coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // The whole list is reloaded once per call, when the call is Released. isAdded keeps a
            // late callback from touching the adapter and views after the fragment is detached.
            if (state == Call.State.Released && isAdded()) {
                loadCallLogs();
            }
        }
    };

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu, with the edit and balance items, is never created.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.keypad, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_history) {
            // Each tap flips edit mode, so a second tap leaves it.
            callLogAdapter.setEditMode(!callLogAdapter.isEditMode());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The pager calls this with true for the tab in front. */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // By now isMenuVisible returns the new value, so the bar follows the tab in front. Before
        // the fragment is resumed showActionBar does nothing, and onResume calls it again to catch
        // up.
        showActionBar();
    }

    private void showActionBar() {
        if (isResumed() && getSupportActionBar() != null) {
            if (isMenuVisible()) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        history_empty = view.findViewById(R.id.history_empty);
        dialer_container = view.findViewById(R.id.dialer_container);
        history_keypad_btn = view.findViewById(R.id.history_keypad_btn);
        history_keypad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than VISIBLE (GONE or INVISIBLE) counts as hidden, so a tap
                // shows the keypad; otherwise it hides it.
                showKeypad(dialer_container.getVisibility() != View.VISIBLE);
            }
        });

        RecyclerView history_list = view.findViewById(R.id.history_list);
        history_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter starts empty; onResume fills it through loadCallLogs.
        callLogAdapter = new CallLogAdapter(getContext());
        callLogAdapter.setHistoryListener(new CallLogAdapter.HistoryListener() {
            @Override
            public void onItemClicked(CallLogItem item) {
                callBack(item);
            }

            @Override
            public void onItemLongClicked(CallLogItem item, int position) {
                showItemOptions(item);
            }

            @Override
            public void onItemMsgClicked(CallLogItem item) {
                if (getActivity() instanceof LinphoneActivity) {
                    ((LinphoneActivity) getActivity()).sendMessage(item);
                }
            }

            @Override
            public void onLogDelete() {
                Core core = LinphoneManager.getCore();
                // Compares every core log against the adapter's remaining items and removes the
                // unmatched ones. Example: the adapter held 3 logs and the user deleted 1, so 2
                // are still listed and only the third is removed from the core.
                for (CallLog log : core.getCallLogs()) {
                    if (!isListed(log)) {
                        core.removeCallLog(log);
                    }
                }
                updateEmptyView();
            }
        });
        history_list.setAdapter(callLogAdapter);

        // On recreation the child manager already restores a DialerFragment into dialer_container.
        // Adding only when none is found keeps a second keypad from being stacked on it.
        if (getChildFragmentManager().findFragmentById(R.id.dialer_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.dialer_container, DialerFragment.newInstance()).commit();
        }
        // The keypad starts shown each time the view is created, whatever its state was before.
        showKeypad(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        listenedCore = LinphoneManager.getCore();
        if (listenedCore != null) {
            listenedCore.addListener(coreListener);
        }
        // Reloading on every resume picks up calls that ended while another screen was in front.
        loadCallLogs();
        showActionBar();
    }

    @Override
    public void onPause() {
        if (listenedCore != null) {
            listenedCore.removeListener(coreListener);
            listenedCore = null;
        }
        super.onPause();
    }

    private void loadCallLogs() {
        // Rebuilt from scratch each time. A null core gives an empty list, so the empty-history
        // text shows.
        List<CallLogItem> items = new ArrayList<>();
        Core core = LinphoneManager.getCore();
        if (core != null) {
            for (CallLog log : core.getCallLogs()) {
                items.add(new CallLogItem(log));
            }
        }
        // Items keep the order in which the core returns its logs.
        callLogAdapter.updateList(items);
        updateEmptyView();
    }

    private boolean isListed(CallLog log) {
        for (CallLogItem item : callLogAdapter.getList()) {
            // Reference equality, not equals: a log counts as listed only if this same CallLog
            // object is wrapped by an item.
            if (item.getLinphoneCallLog() == log) {
                return true;
            }
        }
        return false;
    }

    private void updateEmptyView() {
        // Depends on the adapter's item count, so it must run after every list change, as both
        // loadCallLogs and onLogDelete do.
        history_empty.setVisibility(callLogAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showKeypad(boolean show) {
        dialer_container.setVisibility(show ? View.VISIBLE : View.GONE);
        history_keypad_btn.setText(show ? R.string.hide_keypad : R.string.show_keypad);
    }

    private static String getNumber(CallLogItem item) {
        // The username part of the other party's address serves as the number to dial, to add to
        // contacts and as the dialog title.
        return item.getLinphoneCallLog().getRemoteAddress().getUsername();
    }

    private void callBack(CallLogItem item) {
        // Outside a LinphoneActivity a tap on an entry does nothing.
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).newOutgoingCall(getNumber(item));
        }
    }

    /** Call, message or add the other party to the phonebook. */
    private void showItemOptions(final CallLogItem item) {
        if (!(getActivity() instanceof LinphoneActivity)) {
            return;
        }
        final LinphoneActivity activity = (LinphoneActivity) getActivity();
        // The array order must match the indexes checked in onClick: 0 calls, 1 sends a message,
        // and any other index adds a contact.
        String[] options = {getString(R.string.history_call), getString(R.string.history_send_message), getString(R.string.history_add_contact)};
        new AlertDialog.Builder(activity)
                .setTitle(getNumber(item))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.newOutgoingCall(getNumber(item));
                        } else if (which == 1) {
                            activity.sendMessage(item);
                        } else {
                            activity.addContact_withoutImage(getNumber(item));
                        }
                    }
                })
                .show();
    }
}
