/*
 * Shows the bank-transfer instructions for a card top-up and lets the user share them as plain
 * text. onCreate takes the payer profile and the payment instruction from the intent extras. It
 * fills five labels: payer name and address, creditor name and address, account, reference model
 * and reference number. Both extras must be present, since their fields are read directly. The
 * share menu item rebuilds the same data under localized headings into one text body and hands it
 * to a system chooser.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.norrenix.R;
import com.norrenix.adapters.MasterCardTrasactionAdapter;
import com.norrenix.models.getAccountProfileMC;
import com.norrenix.models.getPaymentInstructionMC;
import com.norrenix.models.transactionsMC;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MasterMainAddBalanceByBank extends BaseActivity {

    private Context context;

    private static final int ADD_PACKET_DATA = 54321;
    ArrayList<transactionsMC> list = new ArrayList<transactionsMC>();

    ArrayList<HashMap<String, String>> productList;
    private ListView                   lv;
    private static MasterCardTrasactionAdapter adapter;

    public ScrollView            rl;
    public ProgressBar           progress_holder;

    private SwitchCompat switchCompat = null;
    private int commissionAmount = 0;

    private String balance;
    private TextView balance_avialable;
    public PercentRelativeLayout payByBank;

    private getAccountProfileMC profileMC;
    private getPaymentInstructionMC paymentInstruction;

    NumberFormat f = NumberFormat.getInstance(new Locale("de", "DE"));

    private TextView fromTXT;
    private TextView to;
    private TextView accNo;
    private TextView model;
    private TextView refNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_card_payment_instruction);
        this.context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras arrive as parcelables under "profile" and "paymentInstruction", as
        // MasterMainAddBalance puts them.
        if (getIntent().getExtras()!=null){
            profileMC = getIntent().getParcelableExtra("profile");
            paymentInstruction = getIntent().getParcelableExtra("paymentInstruction");
        }

        fromTXT = (TextView) findViewById(R.id.fromTXT);
        to = (TextView) findViewById(R.id.toTXT);
        accNo = (TextView) findViewById(R.id.accTXT);
        model = (TextView) findViewById(R.id.modelTXT);
        refNo = (TextView) findViewById(R.id.numberRight);

        // The payer block has three lines: full name, street address and place.
        fromTXT.setText(profileMC.first_name + " " + profileMC.last_name + "\n" + profileMC.address_street_address + "\n" + profileMC.address_place);

        // The creditor block has four lines: name, address line, locality and country.
        to.setText(paymentInstruction.template.instruction.creditor_name + "\n" +
                paymentInstruction.template.instruction.creditor_address.adress_line + "\n" +
                paymentInstruction.template.instruction.creditor_address.locality + "\n" +
                paymentInstruction.template.instruction.creditor_address.country);

        accNo.setText(paymentInstruction.template.instruction.creditor_account);
        model.setText(paymentInstruction.template.instruction.creditor_reference_model);
        // Hyphens are removed from the reference, e.g. "97-123-45" becomes "9712345"; the share
        // text does the same.
        refNo.setText(paymentInstruction.template.instruction.creditor_reference.replace("-",""));

        if (f instanceof DecimalFormat) {
            ((DecimalFormat) f).applyPattern("###,###.##");
        }


        getSupportActionBar().setTitle(getResources().getString(R.string.globaltel_mastercard_instruction));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.master_add_by_bank_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share item: builds the instruction text and opens a chooser.
        if (id == R.id.action_share) {

            // startActivity returns at once, so the progress dialog is dismissed right after the
            // chooser is launched.
            showProgressDialog();

            // The body follows the on-screen labels in the same order, each section under a
            // localized heading followed by a colon.
            String shareBody = getString(R.string.globaltel_mastercard_direct_from)+":" +
                    "\n" + profileMC.first_name + " " + profileMC.last_name +
                    "\n" + profileMC.address_street_address +
                    "\n" + profileMC.address_place +
                    "\n\n" + getString(R.string.globaltel_mastercard_direct_use)+":" +
                    "\n" + getString(R.string.globaltel_mastercard_direct_purpose) +
                    "\n\n"+getString(R.string.globaltel_mastercard_direct_recipient)+":" +
                    "\n" + paymentInstruction.template.instruction.creditor_name +
                    "\n" + paymentInstruction.template.instruction.creditor_address.adress_line +
                    "\n" + paymentInstruction.template.instruction.creditor_address.locality +
                    "\n" + paymentInstruction.template.instruction.creditor_address.country +
                    "\n\n"+getString(R.string.globaltel_mastercard_direct_acc) + ":" +
                    "\n" + paymentInstruction.template.instruction.creditor_account +
                    "\n\n"+getString(R.string.globaltel_mastercard_direct_model) + ":" +
                    "\n" + paymentInstruction.template.instruction.creditor_reference_model +
                    "\n" + getString(R.string.globaltel_mastercard_direct_model_reference) + ":" +
                    "\n" + paymentInstruction.template.instruction.creditor_reference.replace("-", "");

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The subject is left empty; only the body carries the instructions.
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_with)));

            dismissProgressDialog();

        }

        // Even after sharing, the call falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Up navigation behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
