/*
 * Shows one phone number (an Alias passed in the launch intent) and lets the user change it:
 * renewal and expiry, auto-renew, whether it is the default number, the SIM link, availability
 * status and removal. onCreate binds views and click handlers. updateUI redraws every control from
 * the alias and the app-wide alias list; it runs on each resume and after each reload. Most
 * actions show a progress dialog and send one Api request. On success they update the local alias
 * where needed and call updateAliases, whose outcome arrives in onAliasLoaded or onAliasLoadFail,
 * where the fresh data is copied back and the screen redrawn, or, while isDeleting is set, the
 * removal is announced and the screen closed.
 */
package com.norrenix.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Alias;
import com.norrenix.models.BaseResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.AliasHelper;
import com.norrenix.utils.StringHelper;

public class NumberActivity extends BaseActivity {

    /**
     * alias is the number this screen edits and is refreshed in place by onAliasLoaded; emptyAlias
     * is only read from App here.
     */
    private Alias alias, emptyAlias;
    private ImageView icon, icon_3;
    private CheckBox checkbox_2;
    private TextView number_text;
    private TextView extend_subscription;
    private TextView expiration_date;
    private TextView expires_in;
    private View number_holder;
    private CheckBox checkbox_1;
    private View autorenew_holder;
    private View autorenew_margin;
    private Button remove_number_btn;
    private View caller_id_holder;
    private RadioGroup radioGroup;
    private View availability_holder;
    private View sim_holder;
    private CheckBox checkbox_sim;

    /**
     * Parallel arrays: labels[i] is the display text for the server status statuses[i], so index 1
     * pairs "Busy" with "BUSY"; both must keep the same order and length.
     */
    final String[] labels = {"Available", "Busy", "Unreachable"};
    final String[] statuses = {"AVAILABLE", "BUSY", "UNREACHABLE"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_number);

        // Must be present: most methods below call alias.getNumber() or similar without a null
        // check.
        alias = getIntent().getParcelableExtra("alias");
        emptyAlias = App.getApp().getEmptyAlias();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        icon = (ImageView) findViewById(R.id.icon);
        number_text = (TextView) findViewById(R.id.number_text);
        number_text.setText(StringHelper.formatFullNumber(alias.getNumber()));
        number_holder = findViewById(R.id.number_holder);

        extend_subscription = (TextView) findViewById(R.id.extend_subscription);
        String extend = String.format(getString(R.string.extend_subscription_sum),
                StringHelper.formatBalance(alias.getPrice()));
        // The formatted price text is wrapped in <u> tags and passed through Html.fromHtml so it
        // renders underlined, like a link.
        extend_subscription.setText(Html.fromHtml("<u>" + extend + "</u>"));

        expires_in = (TextView) findViewById(R.id.expires_in);

        expiration_date = (TextView) findViewById(R.id.expiration_date);

        checkbox_1 = (CheckBox) findViewById(R.id.checkbox_1);
        checkbox_2 = (CheckBox) findViewById(R.id.checkbox_2);
        checkbox_sim = (CheckBox) findViewById(R.id.checkbox_sim);

        autorenew_margin = findViewById(R.id.autorenew_margin);
        autorenew_holder = findViewById(R.id.autorenew_holder);
        autorenew_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutorenew();
            }
        });

        sim_holder = findViewById(R.id.sim_holder);
        sim_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first; only the positive button reaches updateCallerSIM,
                // while negative or cancel just close the dialog.
                new MaterialDialog.Builder(NumberActivity.this)
                        .content(R.string.continue_with_operation)
                        .positiveText(R.string.accept)
                        .negativeText(R.string.decline)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                updateCallerSIM();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        })
                        .show();
            }
        });

        // The SIM row is shown if any alias in the global list has type "app_sim", and the same
        // scan records that fact in App so updateUI can decide visibility for "real" numbers
        // later.
        if (App.getApp().getAliases() != null) {
            for (Alias alias : App.getApp().getAliases()) {
                if (alias.getType().equals("app_sim")) {
                    App.getApp().setHasSim(true);
                    sim_holder.setVisibility(View.VISIBLE);
                }
            }
        }

        caller_id_holder = findViewById(R.id.caller_id_holder);
        caller_id_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCallerID();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // updateUI calls setChecked on these buttons after every reload, which also fires
                // this listener; the isPressed filter below keeps those calls from sending a
                // status request.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);

                // Only react to changes made by the user, not to programmatic checks
                if (radioButton.isPressed()){

                    if(null != radioButton && checkedId > -1){
                        // Matches the clicked button's text to a status ignoring case, so a button
                        // labelled "Busy" maps to "BUSY"; if no status matches the text, nothing
                        // is sent.
                        for (int i = 0; i < statuses.length; i++){
                            if (statuses[i].equalsIgnoreCase(radioButton.getText().toString())) {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.availability_title) + ":"+ radioButton.getText(), Toast.LENGTH_SHORT).show();
                                setAvailability(statuses[i]);
                                break;
                            }
                        }
                    }
                }

            }
        });

        remove_number_btn = (Button) findViewById(R.id.remove_number_btn);
        remove_number_btn.setVisibility(View.GONE);

        // Removal is offered only for types other than "real" and "app_sim"; a null type also
        // keeps the button hidden.
        if (alias != null && alias.getType() != null && !alias.getType().equals("real") && !alias.getType().equals("app_sim")) {
            remove_number_btn.setVisibility(View.VISIBLE);
            remove_number_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeNumber();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume keeps the screen in step with alias data changed elsewhere
        // while it was in the background.
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateUI() {

        // "Real" and SIM numbers have no expiry: they show a fixed label, hide the countdown and
        // renewal link, and the number row is not clickable.
        if (AliasHelper.isRealPhone(alias) || AliasHelper.isAliasSim(alias)) {
            expiration_date.setText(getString(R.string.real_number));
            expires_in.setVisibility(View.GONE);
            extend_subscription.setVisibility(View.GONE);

            number_holder.setClickable(false);
        } else {
            // When the date cannot be formatted (null result) the date line is hidden and the row
            // made non-clickable, though the click listener is still attached below.
            String expDate = StringHelper.formatAliasDate(alias.getExp_date());
            if (expDate != null) {
                expiration_date.setText(String.format(getString(R.string.expiration_date), expDate));
                // The countdown shows only within 5 days: getExp() of 6 hides it, 3 shows the
                // plural string with 3, and 0 or any negative value shows the expired text.
                if (alias.getExp() <= 5) {
                    if (alias.getExp() <= 0) {
                        expires_in.setText(getString(R.string.expired));
                    } else {
                        expires_in.setText(getResources().getQuantityString(R.plurals.expires_plurals, alias.getExp(), alias.getExp()));
                    }
                    expires_in.setVisibility(View.VISIBLE);
                } else {
                    expires_in.setVisibility(View.GONE);
                }
                expiration_date.setVisibility(View.VISIBLE);

                number_holder.setClickable(true);
            } else {
                expiration_date.setVisibility(View.GONE);
                number_holder.setClickable(false);
            }
            number_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmExtend();
                }
            });
        }

        if (AliasHelper.isRealPhone(alias) || AliasHelper.isAliasSim(alias)) {
            autorenew_holder.setVisibility(View.GONE);
            autorenew_margin.setVisibility(View.GONE);
        } else {
            // Auto-renew is on only when the server value is "1" (case ignored); any other value,
            // including null, leaves the box unchecked.
            checkbox_1.setChecked("1".equalsIgnoreCase(alias.getAutorenew()));
            autorenew_holder.setVisibility(View.VISIBLE);
            autorenew_margin.setVisibility(View.VISIBLE);
        }

        // This number is the default when its number matches the App default alias ignoring case;
        // checkbox_2 then reads checked, and updateCallerID uses that state to decide which number
        // to promote.
        if (App.getApp().getDefaultAlias() != null && App.getApp().getDefaultAlias().getNumber().equalsIgnoreCase(alias.getNumber())) {
            icon.setImageResource(R.drawable.profile_buy_phone);
            checkbox_2.setChecked(true);
        } else {
            icon.setImageResource(R.drawable.profile_buy_phone_off);
            checkbox_2.setChecked(false);
        }


        // SIM row: hidden and checked for an "app_sim" alias; for a "real" alias shown unchecked
        // only when App reports a SIM alias exists, otherwise left as it is; hidden and unchecked
        // for all other types.
        if (alias != null && "app_sim".equals(alias.getType())) {
            checkbox_sim.setChecked(true);
            sim_holder.setVisibility(View.GONE);
        } else if (alias != null && "real".equals(alias.getType())) {
            if (App.getApp().isHasSim()) {
                checkbox_sim.setChecked(false);
                sim_holder.setVisibility(View.VISIBLE);
            }
        } else {
            sim_holder.setVisibility(View.GONE);
            checkbox_sim.setChecked(false);
        }

        // Picks the radio button from the status: "AVAILABLE" checks button 1, "BUSY" button 2,
        // and anything else, including null or an unknown string, button 3.
        if (statuses[0].equalsIgnoreCase(alias.getStatus())) {
            RadioButton radioButton = ((RadioButton) findViewById(R.id.radioButton1));
            radioButton.setChecked(true);
        } else {
            if (statuses[1].equalsIgnoreCase(alias.getStatus())) {
                RadioButton radioButton = ((RadioButton) findViewById(R.id.radioButton2));
                radioButton.setChecked(true);

            } else {
                RadioButton radioButton = ((RadioButton) findViewById(R.id.radioButton3));
                radioButton.setChecked(true);
            }
        }
    }

    private void updateCallerSIM() {
        showProgressDialog();

        if (checkbox_sim.isChecked()) {
            dismissProgressDialog();

            Log.d("DEVTAG", "alias:" + alias.getNumber() + checkbox_sim.isChecked());

            updateAliases();

        } else {
            dismissProgressDialog();

            Log.d("DEVTAG", "alias:" + alias.getNumber() + checkbox_sim.isChecked());

            updateAliases();

        }

        // Sends this number as the SIM number; on success it is also stored as the user's phone
        // number, aliases are reloaded and a dialog confirms, whose OK button leaves the screen
        // via onBackPressed.
        Api.getInstance().setSimNumber(alias.getNumber(), new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // Each Api callback returns early once the activity is finishing, so no dialogs
                // are shown on a closing screen.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer respData) {
                if (isFinishing()) {
                    return;
                }

                App.getApp().setUserPhoneNumber(alias.getNumber());

                updateAliases();

                new MaterialDialog.Builder(NumberActivity.this)
                        .title(getString(R.string.connect_dialog_title))
                        .content(String.format(getString(R.string.connect_dialog_msg), alias.getNumber()))
                        .positiveText(getString(R.string.ok))
                        .contentColorRes(R.color.black)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .negativeColorRes(R.color.black)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                NumberActivity.this.onBackPressed();
                            }
                        })
                        .show();
            }
        });
    }


    private void updateCallerID() {
        showProgressDialog();
        Alias makeDef = null;
        // Finds the last alias of type "real" in the global list as the fallback default.
        for (Alias aliasTest : App.getApp().getAliases()) {
            if (aliasTest.getType().equals("real")) {
                makeDef = aliasTest;
            }
        }
        // If this number is not currently the default, it becomes the one to promote; if it
        // already is, the default goes back to the "real" number. With no "real" number and this
        // one already default, no request is sent and only the progress dialog is closed.
        if (!checkbox_2.isChecked()) {
            makeDef = alias;
        }

        if (makeDef != null) {

            Api.getInstance().setDefaultNumber(makeDef.getNumber(), new RequestListener<Integer>() {
                @Override
                public void onRequestFailure(VolleyErrorPlus error) {
                    if (isFinishing()) {
                        return;
                    }
                    dismissProgressDialog();
                    handleError(error);
                }

                @Override
                public void onRequestSuccess(Integer respData) {
                    if (isFinishing()) {
                        return;
                    }
                    updateAliases();
                }
            });
        } else {
            dismissProgressDialog();
        }

    }

    private void toggleAutorenew() {
        showProgressDialog();
        // The requested state is the inverse of the current checkbox; the checkbox itself is only
        // updated by updateUI after the reload, so a failed request leaves it unchanged.
        final boolean enabled = !checkbox_1.isChecked();

        Api.getInstance().setAutoRenew(alias.getNumber(), enabled, new RequestListener<BaseResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(BaseResponse respData) {
                if (isFinishing()) {
                    return;
                }
                alias.setAutorenew(enabled ? "1" : "0");
                updateAliases();
            }
        });
    }

    private void changeAvailability() {
        // Preselects the item matching the current status; current stays -1 when the status
        // matches none, so no item starts selected.
        int current = -1;
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].equalsIgnoreCase(alias.getStatus())) {
                current = i;
                break;
            }
        }

        new MaterialDialog.Builder(this)
                .title(R.string.availability_title)
                .items(labels)
                .itemsCallbackSingleChoice(current, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        setAvailability(statuses[which]);
                        // Returning false from this library callback does not confirm the
                        // radio-list selection; the request is already sent above when an item is
                        // tapped.
                        return false;
                    }
                })
                .positiveText(R.string.choose)
                .show();
    }

    private void setAvailability(final String status) {
        showProgressDialog();
        Api.getInstance().setSIPStatus(status, alias.getNumber(), new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer respData) {
                if (isFinishing()) {
                    return;
                }
                // The new status is written locally before the reload so the alias holds it even
                // before onAliasLoaded copies the server data.
                alias.setStatus(status);
                updateAliases();
            }
        });
    }

    /**
     * Set by doRemoveNumber before the delete request and cleared on failure or once the following
     * reload reports back, so the next alias callback knows it follows a deletion.
     */
    boolean isDeleting;

    @Override
    public void onAliasLoadFail(VolleyErrorPlus error) {
        super.onAliasLoadFail(error);
        dismissProgressDialog();
        // A reload failure after a successful delete still reports the number as deleted, since
        // the delete request itself already succeeded.
        if (isDeleting) {
            showAlertDialog(null, getString(R.string.number_deleted), false, new AlertDialogListener() {
                @Override
                public void onConfirmed() {
                    NumberActivity.this.finish();
                }
            }, "NUMBER_DELETED");
            isDeleting = false;
        }
    }

    @Override
    public void onAliasLoaded(final String message) {
        super.onAliasLoaded(message);
        if (isDeleting) {
            dismissProgressDialog();
            showAlertDialog(null, getString(R.string.number_deleted), false, new AlertDialogListener() {
                @Override
                public void onConfirmed() {
                    NumberActivity.this.finish();
                }
            }, "NUMBER_DELETED");
            isDeleting = false;
        } else {
            // Finds the freshly loaded alias with the same number (ignoring case) and copies its
            // data into this screen's alias object before redrawing.
            for (Alias updAlias : App.getApp().getAliases()) {
                if (updAlias.getNumber().equalsIgnoreCase(NumberActivity.this.alias.getNumber())) {
                    NumberActivity.this.alias.update(updAlias);
                    break;
                }
            }
            dismissProgressDialog();
            updateUI();
            // A non-null message (for example the renewal response text passed by extendNumber) is
            // shown after the redraw.
            if (message != null) {
                showAlertDialog(null, message);
            }
        }
    }

    private void confirmExtend() {
        // The dialog repeats the renewal price; only the positive button proceeds to extendNumber.
        new MaterialDialog.Builder(this)
                .title(R.string.extend_subscription_title)
                .content(String.format(getString(R.string.extend_subscription_desc), StringHelper.formatBalance(alias.getPrice())))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        extendNumber();
                    }
                })
                .show();
    }

    private void extendNumber() {
        showProgressDialog();
        Api.getInstance().renewNumber(alias.getNumber(), new RequestListener<BaseResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(BaseResponse respData) {
                if (isFinishing()) {
                    return;
                }
                // A non-null response reloads aliases and passes its message on for display in
                // onAliasLoaded; a null response only closes the progress dialog with no reload.
                if (respData != null) {
                    updateAliases(respData.message);
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void removeNumber() {
        String msg = AliasHelper.isRealPhone(alias) ? String.format(getString(R.string.confirm_remove_real), getString(R.string.app_name), getString(R.string.app_name)) : getString(R.string.confirm_remove_virtual);
        showConfirmDialog(null, msg, getString(R.string.yes), getString(R.string.no), new ConfirmDialogListener() {

            @Override
            public void onCanceled() {
            }

            @Override
            public void onConfirmed() {
                // Removal is sent with the stored user email and an empty password.
                doRemoveNumber(App.getApp().getUserEmail(), "");
            }
        });
    }

    private void showAuthDialog() {
        // With a stored email only a password is asked for, and an empty entry sends nothing;
        // without one a custom layout collects both email and password.
        if (App.getApp().getUserEmail() != null) {

            new MaterialDialog.Builder(NumberActivity.this)
                    .content(R.string.confirm_user_pass)
                    .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
                    .input(R.string.password_hint, 0, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (dialog.getInputEditText() != null && !TextUtils.isEmpty(dialog.getInputEditText().getText().toString())) {
                                doRemoveNumber(App.getApp().getUserEmail(), dialog.getInputEditText().getText().toString());
                            }
                        }
                    }).positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .customView(R.layout.confirm_user_dialog, false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            View dialogView = dialog.getCustomView();
                            EditText emailInput = (EditText) dialogView.findViewById(R.id.email_input);
                            EditText passwordInput = (EditText) dialogView.findViewById(R.id.password_input);
                            doRemoveNumber(emailInput.getText().toString(), passwordInput.getText().toString());
                            super.onPositive(dialog);
                        }
                    })
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    private void doRemoveNumber(final String email, String pass) {
        // The flag must be set before the request so the reload triggered on success is handled as
        // a deletion.
        isDeleting = true;
        showProgressDialog();
        Api.getInstance().removeNumber(alias.getNumber(), email, pass, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                isDeleting = false;
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer respData) {
                if (isFinishing()) {
                    return;
                }
                // After a successful delete the email entered in the dialog is kept in App if none
                // was stored, so later prompts only ask for the password.
                if (App.getApp().getUserEmail() == null) {
                    App.getApp().setUserEmail(email);
                }
                updateAliases();
            }
        });
    }
}
