/*
 * Shows the identity-document data passed in the launching intent so the user can confirm it, and
 * reports the outcome back to the caller as an activity result. The confirm button starts disabled
 * and only becomes usable while the legal checkbox is checked, tracked through the checked_boxes
 * counter. Confirming opens a PrettyDialog whose OK calls confirmUsersChoice, which sends the
 * choice through Api.confirmMasterId and, on a JSON reply with a true "result", finishes with
 * RESULT_OK. The close button finishes with RESULT_CANCELED. The "not correct" button shows the
 * support contact text and finishes without setting a result. showPopup offers the same confirm
 * path from a full-screen disclaimer dialog.
 */
package com.norrenix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenix.R;
import com.norrenix.models.user_id_data;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

public class MasterRegisterConfirmActivity extends BaseActivity {

    public String response = "";
    public Button button;
    public Button start_over;
    /**
     * Shown inline on the page; when the intent carries "doc_support_contact" both this and the
     * dialog text get that same value, otherwise each comes from a different string resource.
     */
    public String support_contact_text ;
    public String support_contact_dialog_text ;
    /**
     * Count of checked legal checkboxes; button_enable enables the confirm button only while it
     * equals exactly 1.
     */
    public int checked_boxes = 0;
    /**
     * Read from the "user_id_data" parcelable extra; null if the launching intent did not include
     * it.
     */
    public user_id_data  ud;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_register_confirm_page_view);
        getSupportActionBar().hide();
        // If the extra is missing, ud is null and the first field read in the try block below
        // throws and is caught, so the support text is set but every data view stays blank.
        ud = getIntent().getParcelableExtra("user_id_data");
        if (getIntent().getStringExtra("doc_support_contact") != null) {
            support_contact_text = getIntent().getStringExtra("doc_support_contact");
            support_contact_dialog_text = getIntent().getStringExtra("doc_support_contact");
        }else{
            support_contact_text = getString(R.string.inform_call_center_incorrect_data);
            support_contact_dialog_text = getString(R.string.inform_call_center);
        }

        ImageButton xButtonRegister = (ImageButton) findViewById(R.id.x_button_register);
        button = (Button)findViewById(R.id.button);

        // Starts disabled and faded to 0.1 alpha; button_enable restores full alpha once the legal
        // checkbox is checked.
        button.setEnabled(false);
        button.setAlpha(0.1f);
        start_over = (Button)findViewById(R.id.not_correct);
        TextView name = (TextView)findViewById(R.id.name_content);
        TextView last = (TextView)findViewById(R.id.last_content);
        TextView doc_no = (TextView)findViewById(R.id.doc_no_content);
        TextView doc_date = (TextView)findViewById(R.id.doc_date_content);
        TextView doc_valid = (TextView)findViewById(R.id.doc_valid_content);
        TextView doc_auth = (TextView)findViewById(R.id.doc_auth_content);
        TextView doc_iden = (TextView)findViewById(R.id.doc_iden_content);
        TextView doc_adress = (TextView)findViewById(R.id.doc_adress_content);
        TextView doc_support_contact = (TextView)findViewById(R.id.doc_support_contact);
        Log.d("VESA", "1response: " + ud);
        try {

                doc_support_contact.setText(support_contact_text);
                name.setText(ud.first_name);
                last.setText(ud.last_name);
                doc_no.setText(ud.document_number);
                doc_date.setText(ud.document_issuing_date);
                doc_valid.setText(ud.document_valid_until_date);
                doc_auth.setText(ud.document_issuing_authority);
                doc_iden.setText(ud.identification_number);
                // Street, place and postal code are joined with single spaces; by Java string
                // concatenation a null part shows up as the text "null".
                doc_adress.setText(ud.address_street_address + " " + ud.address_place + " " + ud.address_postal_code);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Asks for confirmation before leaving; OK returns RESULT_CANCELED with an empty Intent,
        // while closing the dialog any other way leaves the user on this page.
        xButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrettyDialog pDialog = new PrettyDialog(MasterRegisterConfirmActivity.this);
                pDialog
                        .setTitle(getString(R.string.are_you_sure))
                        .setMessage("")
                        .setIcon(R.drawable.pdlg_icon_close, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                            @Override
                            public void onClick() {

                            }
                        })
                        .addButton(
                                getString(R.string.ok),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();

                                        Intent data = new Intent();
                                        setResult(RESULT_CANCELED, data);
                                        finish();
                                    }
                                })
                        .show();
            }
        });



        // OK calls confirmUsersChoice(true) before dismissing this dialog, so the progress dialog
        // from that call is already up as this one closes.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrettyDialog pDialogmain = new PrettyDialog(MasterRegisterConfirmActivity.this);
                pDialogmain
                        .setTitle(getString(R.string.globaltel_mastercard_all_continue))
                        .setMessage(getString(R.string.send_to_home_desc))
                        .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                            @Override
                            public void onClick() {

                            }
                        })
                        .addButton(
                                getString(R.string.ok),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        confirmUsersChoice(true);
                                        pDialogmain.dismiss();
                                    }
                                })

                        .show();
            }
        });

        // Shows the support contact text; Confirm finishes without calling setResult, so the
        // caller receives Android's default RESULT_CANCELED, and Cancel only closes the dialog.
        start_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrettyDialog pDialog = new PrettyDialog(MasterRegisterConfirmActivity.this);
                pDialog
                        .setTitle(getString(R.string.info))
                        .setMessage(support_contact_dialog_text)
                        .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                            @Override
                            public void onClick() {

                            }
                        })


                        .addButton(
                                getString(R.string.confirm),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();
                                        finish();
                                        // finish() only schedules the close, so this log line
                                        // still runs after it.
                                        Log.d("VESA", "start_over " + ud);


                                    }
                                })
                        .addButton(
                                getString(R.string.cancel),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();

                                    }
                                })

                        .show();
            }
        });
    }



    /**
     * Reads the checkbox's new state and forwards it only for R.id.checkbox_legal; clicks from any
     * other id match no case and change nothing.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        switch(view.getId()){
            case R.id.checkbox_legal:
                button_enable(checked);
                break;
        }
    }


    /**
     * Adds 1 when checked and subtracts 1 when unchecked, then enables the button only at a count
     * of exactly 1. With the single legal checkbox: check gives 1 and enables, uncheck gives 0 and
     * disables again.
     */
    public void button_enable(Boolean checked){
        if(checked){
            checked_boxes++;
        }
        else{
            checked_boxes--;
        }
        if(checked_boxes == 1){
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }
        else{
            button.setEnabled(false);
            button.setAlpha(0.1f);
        }
    }


    /**
     * Opens a full-screen, title-less disclaimer dialog with the disc_* strings; its info button
     * leads to the same confirm dialog and confirmUsersChoice(true) call as the main confirm
     * button, and its x button only closes the popup.
     */
    public void showPopup(){

        final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
        // Any progress dialog still showing is dismissed first so it does not sit over the popup.
        dismissProgressDialog();
        dialog.getWindow().getAttributes().windowAnimations = R.anim.slide_up;
        dialog.setContentView(R.layout.master_sign_doc);
        Button master_info_button = (Button) dialog.findViewById(R.id.master_info_button);
        final TextView textViewHeadTitile = (TextView) dialog.findViewById(R.id.textViewHeadTitle);
        final TextView textViewHead = (TextView) dialog.findViewById(R.id.textViewHead);
        final TextView textView = (TextView) dialog.findViewById(R.id.textView);

        ImageButton x_button = (ImageButton) dialog.findViewById(R.id.x_button);
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        textViewHeadTitile.setText(getString(R.string.disc_head));
        textViewHead.setText(getString(R.string.disc_title));
        textView.setText(getString(R.string.disc_desc));
        // requestFocus only takes effect in touch mode when the view is focusable in touch mode,
        // so both flags are set before asking for focus.
        master_info_button.setFocusable(true);
        master_info_button.setFocusableInTouchMode(true);
        master_info_button.requestFocus();

        master_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrettyDialog pDialogmain = new PrettyDialog(MasterRegisterConfirmActivity.this);
                pDialogmain
                        .setTitle(getString(R.string.globaltel_mastercard_all_continue))
                        .setMessage(getString(R.string.send_to_home_desc))
                        .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                            @Override
                            public void onClick() {

                            }
                        })
                        .addButton(
                                getString(R.string.ok),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        confirmUsersChoice(true);
                                        pDialogmain.dismiss();
                                    }
                                })

                        .show();

            }

        });

        dialog.show();



    }

    /**
     * Shows a progress dialog, sends the choice, and branches on the reply: a JSON "result" of
     * true shows a non-cancelable success dialog whose OK sets the result and finishes; false
     * shows an error dialog whose OK finishes without a result; an unparsable reply shows an error
     * dialog that only dismisses; a request failure shows a toast. Every branch dismisses the
     * progress dialog.
     */
    private void confirmUsersChoice(boolean usersChoice) {
        showProgressDialog();

        Api.getInstance().confirmMasterId(usersChoice, new RequestListener<String>() {
            @Override
            public void onRequestSuccess(String data) {
                // If the activity is already closing when the reply arrives, no dialog is built on
                // it and the reply is not logged.
                if (isFinishing()) return;
                try {
                    JSONObject jo = new JSONObject(data);
                    // org.json throws JSONException when the key is missing or not boolean-like,
                    // which sends control to the catch block below.
                    boolean result = jo.getBoolean("result");

                    if (result) {
                        dismissProgressDialog();
                        final PrettyDialog pDialog = new PrettyDialog(MasterRegisterConfirmActivity.this);
                        // Not cancelable, so the user has to press OK, which always sets the
                        // result before finishing.
                        pDialog.setCancelable(false);

                        pDialog
                                .setTitle(usersChoice ? "\uD83D\uDC4D" : getString(R.string.info))
                                .setMessage(usersChoice? getString(R.string.completed_successful) : getString(R.string.inform_call_center))
                                .setIcon(R.drawable.pdlg_icon_close, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .addButton(
                                        getString(R.string.ok),
                                        R.color.pdlg_color_white,
                                        R.color.primary,
                                        new PrettyDialogCallback() {
                                            @Override
                                            public void onClick() {
                                                pDialog.dismiss();
                                                Intent data = new Intent();

                                                setResult(usersChoice ? RESULT_OK : RESULT_CANCELED, data);
                                                finish();
                                            }
                                        })

                                .show();

                    } else {
                        dismissProgressDialog();
                        final PrettyDialog pDialog = new PrettyDialog(MasterRegisterConfirmActivity.this);

                        pDialog
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.something_went_wrong))
                                .setIcon(R.drawable.pdlg_icon_close, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .addButton(
                                        getString(R.string.ok),
                                        R.color.pdlg_color_white,
                                        R.color.primary,
                                        new PrettyDialogCallback() {
                                            @Override
                                            public void onClick() {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        })

                                .show();
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    final PrettyDialog pDialog = new PrettyDialog(MasterRegisterConfirmActivity.this);

                    pDialog
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.error))
                            .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {  // icon OnClick listener
                                @Override
                                public void onClick() {

                                }
                            })
                            .addButton(
                                    getString(R.string.ok),
                                    R.color.pdlg_color_white,
                                    R.color.primary,
                                    new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();
                                        }
                                    })

                            .show();
                }

                // Runs after whichever branch above was taken, including when finish() is already
                // pending.
                Log.d("VESA", data);
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // Same guard as on success: nothing is shown if the activity is closing.
                if (isFinishing()) return;
                Log.d("VESA" , "confirmMasterId: " + error.getMessage());
                dismissProgressDialog();
                // Uses the application context with a fixed message; the activity stays open and
                // the confirm button stays enabled, so the user can try again.
                Toast.makeText(getApplicationContext(), "Do\u0161lo je do gre\u0161ke prilikom slanja zahteva", Toast.LENGTH_LONG).show();
            }
        });
    }

}
