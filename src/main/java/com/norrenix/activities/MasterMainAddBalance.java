/*
 * Lets the user top up their card from the available balance, or switch to bank-transfer
 * instructions instead. onCreate reads the balance string and profile from the launching intent
 * and bounds the ValueSelector. It then asks the Api for the commission rate, minimum payment and
 * commission description. Each selector change arrives in callback, which rewrites the commission
 * label. The pay button later parses that label back, so the label is the state the two share. The
 * pay button checks funds and the minimum, confirms, then calls transferMoneyMC; the bank option
 * fetches payment instructions and opens MasterMainAddBalanceByBank.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.R;
import com.norrenix.adapters.MasterCardTrasactionAdapter;
import com.norrenix.models.getAccountProfileMC;
import com.norrenix.models.getCommissionMC;
import com.norrenix.models.getPaymentInstructionMC;
import com.norrenix.models.transactionsMC;
import com.norrenix.models.transferMoneyMC;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.AmountChangeListener;
import com.norrenix.utils.ValueSelector;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Implements AmountChangeListener so the ValueSelector can report each new amount through
 * callback.
 */
public class MasterMainAddBalance extends BaseActivity implements AmountChangeListener {

    private Context context;


    private static final int ADD_PACKET_DATA = 54321;

    ArrayList<transactionsMC> list = new ArrayList<transactionsMC>();

    ArrayList<HashMap<String, String>> productList;
    private ListView                   lv;
    private static MasterCardTrasactionAdapter adapter;

    EditText inputSearch;

    public ScrollView            rl;
    public ProgressBar           progress_holder;

    /**
     * German-locale formatter; once onCreate applies the ###,###.## pattern it writes 1234.5 as
     * "1.234,5". The same instance also parses the commission label, so formatting and parsing
     * must stay on this one object.
     */
    NumberFormat f = NumberFormat.getInstance(new Locale("de", "DE"));

    private SwitchCompat switchCompat = null;
    /**
     * Commission rate, applied as a percentage of the selected amount; it is 0 until
     * getCommissionMC succeeds, so any earlier callback shows a fee of 0.
     */
    private int commissionAmount = 0;


    /**
     * Raw balance string from the intent; it is parsed with Double rules (dot as decimal point),
     * not with the German formatter.
     */
    private String balance;

    private TextView balance_avialable;
    private TextView commision;

    private LinearLayout fakeButton;
    public PercentRelativeLayout payByBank;

    private ImageView infoCommission;
    private ImageView infoAmount;

    private MaterialDialog passInputDialog;

    private getAccountProfileMC profileMC;

    /**
     * Lowest allowed top-up; it starts at 500 and is replaced by the server's minimal_payment,
     * which the pay button's check reads from then on.
     */
    private int minBalnace = 500;

    SharedPreferences SP = null;
    SharedPreferences.Editor SPE = null;

    /**
     * Text for the commission info dialog; it stays empty until the commission request returns.
     */
    public String commission_info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_card_add_balance);
        this.context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Private preferences file from which deviceID is read for each Api call on this screen.
        SP = getApplicationContext().getSharedPreferences("KeyPair", MasterMainAddBalance.MODE_PRIVATE);
        SPE = SP.edit();

        balance = getIntent().getStringExtra("balance");
        // The profile is only held so it can be forwarded to the bank-instruction screen.
        if (getIntent().getExtras()!=null){
            profileMC = getIntent().getParcelableExtra("profile");
        }

        ValueSelector vs = (ValueSelector) findViewById(R.id.valueSelector);
        // Registers this activity as the selector's listener, so each amount change reaches
        // callback below.
        vs.al = this;
        balance_avialable = (TextView) findViewById(R.id.availableAmount);
        commision = (TextView) findViewById(R.id.commissionAmount);
        fakeButton = (LinearLayout) findViewById(R.id.fakeButton);

        infoCommission = (ImageView) findViewById(R.id.info_commission);
        infoAmount = (ImageView) findViewById(R.id.info_amount);

        balance_avialable.setText(balance+" RSD");
        vs.setMinValue(minBalnace);
        // The upper bound is the balance truncated toward zero, e.g. "1234.56" gives 1234.
        vs.setMaxValue(new Double(balance).intValue());

        // getInstance may return a NumberFormat that is not a DecimalFormat, so the pattern is
        // applied only when it is one; the German separators are kept either way.
        if (f instanceof DecimalFormat) {
            ((DecimalFormat) f).applyPattern("###,###.##");
        }

        infoCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows commission_info, which is blank if the commission request has not yet
                // succeeded.
                final PrettyDialog pDialog = new PrettyDialog(MasterMainAddBalance.this);

                pDialog.setTitle(getString(R.string.info))
                        .setMessage(commission_info)
                        .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                            @Override
                            public void onClick() {}
                        })
                        .addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                            }
                        })
                .show();


            }
        });


        infoAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final PrettyDialog pDialog = new PrettyDialog(MasterMainAddBalance.this);

                pDialog.setTitle(getString(R.string.info))
                        .setMessage(getString(R.string.globaltel_mastercard_topup_info_amount))
                        .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                            @Override
                            public void onClick() {}
                        })
                        .addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                            }
                        })
                .show();


            }
        });

        fakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values stay 0 until parsed; any parse failure below ends the click after
                // printing the stack trace, with no message to the user.
                double currentBalance = 0;
                double topUp = 0;

                try{
                    currentBalance = Double.parseDouble(balance);
                    // Reads the fee back from the label: "20 RSD" splits to "20", which the German
                    // formatter parses to 20.0.
                    double commission = f.parse(commision.getText().toString().split(" ")[0]).doubleValue();

                    // The total debit is the chosen amount plus the fee.
                    topUp = (vs.getValue()) + commission;

                }catch(Exception e){
                    e.printStackTrace();
                    return;
                }


                try {

                    // The total must stay strictly below the balance: balance 1000, amount 980 and
                    // fee 20 give 1000 <= 1000, so this branch refuses it.
                    if (currentBalance <= topUp) {

                        final PrettyDialog pDialog = new PrettyDialog(MasterMainAddBalance.this);

                        pDialog.setTitle(getString(R.string.ipay_error_no_money))
                                .setMessage(getString(R.string.globaltel_mastercard_topup_no_money))
                                .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                                .addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();
                                    }
                                })
                                .show();

                    }else if (vs.getValue() < minBalnace){

                            // The amount is under the minimum payment: show the error, then reset
                            // the selector.
                            final PrettyDialog pDialog = new PrettyDialog(MasterMainAddBalance.this);

                            pDialog.setTitle(getString(R.string.error))
                                    .setMessage(getString(R.string.globaltel_mastercard_min_pay))
                                    .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                        }
                                    })
                                    .addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .show();

                            // Snaps the selector back to its lower bound once the error dialog is
                            // shown.
                            vs.setValue(vs.getMinValue());

                    }else {

                        final PrettyDialog pDialog = new PrettyDialog(MasterMainAddBalance.this);

                        String topUpStr = "";

                        try{
                            // Appending a double to a String uses Java's default rendering, so
                            // amount 1000 plus fee 20 reads "1020.0", not the German format the
                            // label uses.
                            topUpStr += (vs.getValue()) + f.parse(commision.getText().toString().split(" ")[0]).doubleValue();
                        }catch (Exception e){
                            e.printStackTrace();
                            return;
                        }

                        pDialog.setTitle(getString(R.string.globaltel_mastercard_pay))
                                .setMessage(String.format(getString(R.string.globaltel_mastercard_topup_ask_text), topUpStr, commision.getText()))
                                .setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                                .addButton(getString(R.string.yes), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {

                                        pDialog.dismiss();

                                        showProgressDialog();

                                        // Only the selected amount is sent; the fee is not part of
                                        // the request.
                                        Api.getInstance().transferMoneyMC(String.valueOf(vs.getValue()), SP.getString("deviceID", ""), new RequestListener<transferMoneyMC>() {
                                            @Override
                                            public void onRequestSuccess(transferMoneyMC response) {

                                                // A null response, or any result other than
                                                // Boolean.TRUE (including null), counts as a refusal
                                                // and keeps the screen open.
                                                if (response == null || !Boolean.TRUE.equals(response.result)) {
                                                    dismissProgressDialog();
                                                    Toast.makeText(getApplicationContext(), getString(R.string.master_topup_refused), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                Toast.makeText(getApplicationContext(), getString(R.string.transaction_successful), Toast.LENGTH_LONG).show();
                                                // finish only schedules the activity's end, so the
                                                // dismissal after it still runs.
                                                finish();

                                                dismissProgressDialog();

                                            }

                                            @Override
                                            public void onRequestFailure(VolleyErrorPlus exception) {

                                                dismissProgressDialog();
                                                // On a network failure the toast shows the error's
                                                // own message rather than a fixed string.
                                                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();

                                            }
                                        });


                                    }
                                })
                                .addButton(getString(R.string.no), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();

                                    }
                                })
                                .show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        payByBank = (PercentRelativeLayout) findViewById(R.id.payByBank);
        payByBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress dialog stays up until the instruction request answers.
                showProgressDialog();

                //GET PAYMENT INSTRUCTION
                Api.getInstance().getPaymentInstructionsMC(SP.getString("deviceID",""), new RequestListener<getPaymentInstructionMC>() {
                    @Override
                    public void onRequestSuccess(getPaymentInstructionMC paymentInstructionMC) {

                        try {
                            Intent intent = new Intent(MasterMainAddBalance.this, MasterMainAddBalanceByBank.class);

                            Bundle bundle = new Bundle();

                            // MasterMainAddBalanceByBank reads fields of both extras in its
                            // onCreate, so both must be put here.
                            bundle.putParcelable("profile", profileMC);
                            bundle.putParcelable("paymentInstruction", paymentInstructionMC);
                            intent.putExtras(bundle);

                            startActivity(intent);

                            dismissProgressDialog();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus exception) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.common_error), Toast.LENGTH_LONG).show();
                        Log.d("VESA", "CREATE exception" + exception);
                    }
                });

            }
        });

        //GET COMMISSION
        Api.getInstance().getCommissionMC(SP.getString("deviceID",""), new RequestListener<getCommissionMC>() {
            @Override
            public void onRequestSuccess(getCommissionMC commissionMC) {

                // The server values replace the defaults: commission becomes the percentage rate
                // and minimal_payment the new minimum.
                commissionAmount = commissionMC.commission;
                commission_info = commissionMC.commission_description;
                minBalnace = commissionMC.minimal_payment;



                // The first label shows the fee on the minimum payment: minimum 500 and rate 2
                // give 500/100*2 = 10, written "10 RSD".
                commision.setText(f.format((minBalnace / 100f)*commissionAmount) + " RSD");
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                // On failure the fee label, rate and minimum keep their earlier values.
                Log.d("VESA", "CREATE exception" + exception);
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.globaltel_mastercard_balance));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Recomputes the fee label for each new amount: 1234 at rate 2 gives 24.68, shown as "24,68
     * RSD". Dividing by 100f keeps the cents that integer division would drop.
     */
    @Override
    public void callback(View v, Long value) {

        Log.d("VESA", "_________" + value);
        commision.setText(f.format((value / 100f)*commissionAmount) + " RSD");
    }

}
