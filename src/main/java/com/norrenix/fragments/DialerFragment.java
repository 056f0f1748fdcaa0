/*
 * Runs the phone dialer screen. Keypad taps, typing and backspace all change one number string,
 * currPhoneNumber, which is kept in step with the address field through a text watcher. The call
 * button hands the digits of that string to the hosting LinphoneActivity. Views are bound in
 * onViewCreated and their listeners attached in onActivityCreated, which the fragment lifecycle
 * runs afterwards. Two local broadcast receivers live from onCreate to onDestroy: one refreshes
 * the caller-ID label and the other rebuilds the options menu so the balance item appears once a
 * balance exists. updateUI enables or hides the edit buttons depending on whether the number is
 * empty.
 */
package com.norrenix.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.models.Alias;
import com.norrenix.models.Balance;
import com.norrenix.ui.Dial;
import com.norrenix.utils.StringHelper;

import org.linphone.LinphoneManager;

public class DialerFragment extends BaseFragment {

    private Button caller_id_text;
    private EditText dialer_address_bar;
    /**
     * Filled in onViewCreated in the same order as dialIds: digits 0 to 9, then star, then hash.
     */
    private Dial dials[] = new Dial[12];
    private int[] dialIds = {R.id.dial_0, R.id.dial_1, R.id.dial_2, R.id.dial_3, R.id.dial_4, R.id.dial_5, R.id.dial_6, R.id.dial_7, R.id.dial_8, R.id.dial_9, R.id.dial_star, R.id.dial_hash};
    private ImageButton dialer_add_contact_btn;
    private ImageButton dialer_remove_btn;
    private Button dialer_call_btn;
    /**
     * Starts empty, and the text watcher writes "" instead of null, so it is never null. After any
     * change to the field it equals the displayed text, including a "+" the display may add.
     */
    private String currPhoneNumber = "";
    private View dialer_holder;
    private View dialer_root_view;

    /**
     * Height gap between the window root and the dialer root on the previous layout pass. Zero
     * means nothing has been measured yet, so the first pass only records a value.
     */
    int origHeightDiff = 0;

    public static DialerFragment newInstance() {
        return new DialerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both receivers are registered here and removed in onDestroy, so they outlive the view;
        // each handler checks isAdded before touching views or the activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(aliasBroadcastReceiver, new IntentFilter("com.virtualsimapp.aliasintent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(balanceReceiver, new IntentFilter("com.virtualsimapp.balanceloaded"));
    }

    private BroadcastReceiver aliasBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is detached. Returning early avoids
            // getString and view access in that state.
            if (!isAdded()) return;
            setAliasInfo();
        }
    };

    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            // Makes the activity call onCreateOptionsMenu and onPrepareOptionsMenu again, so the
            // balance item's visibility and text pick up the newly loaded balance.
            getActivity().supportInvalidateOptionsMenu();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialer, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        caller_id_text = (Button) view.findViewById(R.id.caller_id_text);
        // TYPE_NULL means the button takes no text input. Its only role is the tap handler set in
        // onActivityCreated.
        caller_id_text.setInputType(InputType.TYPE_NULL);

        dialer_address_bar = (EditText) view.findViewById(R.id.dialer_address_bar);

        for (int i = 0; i < dialIds.length; i++) {
            dials[i] = view.findViewById(dialIds[i]);
        }

        dialer_remove_btn = (ImageButton) view.findViewById(R.id.dialer_remove_btn);
        dialer_add_contact_btn = (ImageButton) view.findViewById(R.id.dialer_add_contact_btn);
        dialer_call_btn = (Button) view.findViewById(R.id.dialer_call_btn);

        dialer_holder = view.findViewById(R.id.dialer_holder);

        dialer_root_view = view.findViewById(R.id.dialer_root_view);
        dialer_root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap grows when the dialer root shrinks inside the window, for example when a
                // soft keyboard opens. With a root of 2000 and a dialer of 1800 the gap is 200; if
                // the dialer drops to 1100 it becomes 900, which counts as larger.
                int heightDiff = dialer_root_view.getRootView()
                        .getHeight() - dialer_root_view.getHeight();
                if (origHeightDiff != 0) {

                    if (heightDiff > origHeightDiff) {
                        //Keyboard appeared
                        dialer_holder.setVisibility(View.VISIBLE);
                    } else if (heightDiff < origHeightDiff) {
                        //Keyboard hide
                        dialer_holder.setVisibility(View.VISIBLE);
                    }

                }
                // Stored after every pass, so each comparison is only against the pass just before
                // it.
                origHeightDiff = heightDiff;
            }
        });

        // Sets the edit buttons for the initial number, which is empty on a fresh view.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("DialerFragment");
        // Runs on every resume, so a default alias changed on another screen shows up when the
        // user returns.
        setAliasInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on dials and the buttons already being bound in onViewCreated, which happens
        // before this callback.
        for (int i = 0; i < dialIds.length; i++) {
            setDialListeners(dials[i]);
        }

        dialer_add_contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact();
            }
        });

        dialer_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backspaceNumber();
            }
        });

        dialer_remove_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialerAdressRemoveNumber();
                // Returning false leaves the long press unconsumed, so the click handler may also
                // run on release. Because the field has just been cleared, that backspace finds
                // nothing to delete.
                return false;
            }
        });

        dialer_call_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        dialer_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no number, the first tap does not call. It copies any typed text into
                // currPhoneNumber, or, if that is still empty, fills in the app's last number. A
                // second tap then places the call.
                if (TextUtils.isEmpty(currPhoneNumber)) {
                    if (dialer_address_bar.getText() != null) {
                        currPhoneNumber = dialer_address_bar.getText().toString();
                    }
                    if (TextUtils.isEmpty(currPhoneNumber)) {
                        if (App.getApp().getLastNumber() != null) {
                            currPhoneNumber = App.getApp().getLastNumber();
                            displayTextInAddressBar(currPhoneNumber);
                            updateUI();
                        }
                    }
                    return;
                }

                // Drops an international "00" prefix, so "0044123" becomes "44123".
                // currPhoneNumber itself keeps the shortened value.
                if (currPhoneNumber.length() >= 2 && currPhoneNumber.substring(0, 2).equals("00")) {
                    currPhoneNumber = currPhoneNumber.substring(2);
                }
                // \D strips every non-digit, including "+", "*", "#" and spaces, so "+44 123" is
                // dialled as "44123".
                newOutgoingCall(currPhoneNumber.replaceAll("\\D", ""));
            }
        });

        caller_id_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof LinphoneActivity) {
                    ((LinphoneActivity) getActivity()).showAliasesDialog(new BaseActivity.AliasDialogListener() {
                        @Override
                        public void onAliasSet(Alias newAlias) {
                            ((LinphoneActivity) getActivity()).setDefaultOrExtend(newAlias);
                        }
                    });
                }
            }
        });

        dialer_address_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // This is what keeps currPhoneNumber equal to the field after setText, delete
                    // or typing.
                    currPhoneNumber = s.toString();
                } else {
                    currPhoneNumber = "";
                }
                updateUI();
            }
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs only when the host's menu contains the balance item. Its action view holds a
        // tappable credit area that opens the buy-credit dialog.
        if (menu.findItem(R.id.action_balance) != null) {
            View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.action_balance));

            View telephoneButton = actionView.findViewById(R.id.credit_text_holder);
            if (telephoneButton != null) {
                telephoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() instanceof LinphoneActivity) {
                            ((LinphoneActivity) getActivity()).showBuyCreditDialog();
                        }
                    }
                });
            }

            // Fills in the text only once a balance has loaded. Until then onPrepareOptionsMenu
            // keeps the item hidden.
            if (getBalance() != null) {
                TextView balanceField = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_balance)).findViewById(R.id.credit_text);
                if (balanceField != null) {
                    balanceField.setText(String.format(getString(R.string.balance_value), StringHelper.formatBalance(getBalance().credit)));
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu.findItem(R.id.action_balance) != null) {
            // The item stays hidden while no balance exists; balanceReceiver triggers this again
            // when one arrives.
            menu.findItem(R.id.action_balance).setVisible(getBalance() != null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears the entered number whenever the screen stops, but only while a Linphone core
        // exists.
        if (LinphoneManager.getCore() != null) {
            resetNumber();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registrations in onCreate, so the receivers stop getting broadcasts after
        // destruction.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(aliasBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    private Balance getBalance() {
        return App.getApp().getCurrBalance();
    }

    public void newOutgoingCall(String number) {
        Log.d("VESA", "***CALL:" + (getActivity() instanceof LinphoneActivity));

        // Does nothing when the host is not a LinphoneActivity.
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).newOutgoingCall(number);
        }
    }

    public void displayTextInAddressBar(String number) {
        if (TextUtils.isEmpty(number)) {
            dialer_address_bar.setText("");
        } else {
            // A digits-only number that does not start with 0 is shown with "+": "44" is displayed
            // as "+44". Through the watcher currPhoneNumber becomes "+44", which is no longer
            // digits-only, so later digits are appended without adding another "+".
            if (TextUtils.isDigitsOnly(number) && !number.startsWith("0")) {
                dialer_address_bar.setText("+" + number);
                // Moves the cursor to the end so that typing continues after the existing text.
                dialer_address_bar.setSelection(dialer_address_bar.getText().length());
            } else {
                dialer_address_bar.setText(number);
                dialer_address_bar.setSelection(dialer_address_bar.getText().length());
            }
        }
    }

    private void setDialListeners(Dial dial) {

        dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dial.getMainText() != null) {
                    addTextToNumber(dial.getMainText());
                }
            }
        });

        // Only the 0 key gets a long press, which appends its alternate text. Returning true
        // consumes the press, so its main text is not appended as well.
        if (dial.getId() == R.id.dial_0) {

            dial.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dial.getAltText() != null) {
                        addTextToNumber(dial.getAltText());
                    }

                    return true;
                }
            });
        }
    }

    private void addTextToNumber(String text) {
        // The watcher fired by the redisplay overwrites currPhoneNumber with the shown text, which
        // may carry a leading "+".
        currPhoneNumber += text;
        displayTextInAddressBar(currPhoneNumber);
        updateUI();
    }

    private void resetNumber() {
        // Does nothing when the fragment is not added.
        if (!isAdded()) {
            return;
        }
        currPhoneNumber = "";
        displayTextInAddressBar("");

        updateUI();
    }

    private void backspaceNumber() {
        // Edits the field directly, and the watcher updates currPhoneNumber: "+441" becomes "+44",
        // while an empty field stays unchanged.
        int length = dialer_address_bar.getText().length();
        if (length > 0) {
            dialer_address_bar.getText().delete(length - 1, length);
        }
        updateUI();
    }

    private void dialerAdressRemoveNumber() {
        // Clearing the field also clears currPhoneNumber through the watcher.
        dialer_address_bar.setText("");
        updateUI();
    }

    private void updateBalance() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).updateBalance();
        }
    }

    private void updateUI() {

        // With a non-empty number, add-contact is shown and both buttons are enabled. INVISIBLE
        // keeps add-contact's layout space so nearby views do not shift.
        if (currPhoneNumber.length() > 0) {
            dialer_add_contact_btn.setVisibility(View.VISIBLE);
            dialer_add_contact_btn.setEnabled(true);
            dialer_remove_btn.setEnabled(true);
        } else {

            dialer_add_contact_btn.setVisibility(View.INVISIBLE);

            dialer_add_contact_btn.setEnabled(false);
            dialer_remove_btn.setEnabled(false);
        }
    }

    private void setAliasInfo() {
        // The field stays null until onViewCreated, so broadcasts or calls that arrive earlier are
        // ignored.
        if (caller_id_text == null) {
            return;
        }
        if (App.getApp().getDefaultAlias() != null) {

            if (App.getApp().getDefaultAlias().getNumber() != null) {
                String number = App.getApp().getDefaultAlias().getNumber();

                // An alias number of "hide", in any letter case, shows the localized hidden label
                // instead of a formatted number.
                if ("hide".equalsIgnoreCase(number)) {
                    String hidden = getString(R.string.hidden);
                    caller_id_text.setText(String.format(getString(R.string.caller_id_sub), hidden));
                } else {
                    caller_id_text.setText(String.format(getString(R.string.caller_id_sub), StringHelper.formatFullNumber(number)));
                }
            }
        }
    }

    private void addContact() {
        if (getActivity() instanceof LinphoneActivity) {
            if (dialer_address_bar != null) {

                // Whatever the field shows, including an added "+", is passed to the host as the
                // new contact's name.
                String display_name = dialer_address_bar.getText().toString();

                if (display_name != null) {
                    ((LinphoneActivity) getActivity()).addContact_withoutImage(display_name);
                }
            }
        }
    }

}
