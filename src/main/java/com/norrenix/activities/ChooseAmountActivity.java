/*
 * Lets the user pick a top-up for the purchase option passed in the launching intent. Options 0
 * and 2 show a fixed list of three credit items. Option 4 hides that list and shows an amount
 * field, a dash-grouped PIN field, a secret field and a submit button. Tapping a list item hands
 * it to the inherited startBuyCreditTransaction, and for option 2 also opens WebviewActivity. The
 * form path runs submit, integer check, confirmation dialog, then pay, which calls Api.iPay and
 * reports the outcome in dialogs. purchaseOption is read in onCreate and must be set before
 * onResume rebuilds the list.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.util.Log;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.R;
import com.norrenix.adapters.CreditItemsAdapter;
import com.norrenix.models.CreditItem;
import com.norrenix.models.CreditItemList;
import com.norrenix.models.PurchaseOption;
import com.norrenix.models.iPay;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.StringHelper;

public class ChooseAmountActivity extends PayableActivity {

  private ListView listView;
  /**
   * Read from the "purchaseOption" extra; its id decides both what setItems puts in the list and
   * which branch an item click takes.
   */
  private PurchaseOption purchaseOption;

  private CreditItemsAdapter creditItemsAdapter;

  /**
   * Same object as this, kept so the anonymous listeners and setItems can reach resources and
   * start activities.
   */
  private Context context;

  private int pass = 0;
  /**
   * Hidden until setItems sees option 4; its text is parsed as an int on submit and then sent
   * unchanged as the amount to iPay.
   */
  private EditText amount_intput;
  private EditText emoney_pin_input;
  private EditText emoney_pin_secret_input;
  private Button amount_submit_btn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.choose_amount_layout);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    listView = (ListView) findViewById(R.id.list);
    amount_intput = (EditText) findViewById(R.id.amount_input);
    emoney_pin_input = (EditText) findViewById(R.id.emoney_pin_input);
    emoney_pin_secret_input = (EditText) findViewById(R.id.emoney_pin_secret_input);
    amount_submit_btn = (Button) findViewById(R.id.amount_submit_btn);
    // All form widgets start hidden so options 0 and 2 show only the list; setItems reveals them
    // for option 4.
    amount_intput.setVisibility(View.INVISIBLE);
    emoney_pin_input.setVisibility(View.INVISIBLE);
    emoney_pin_secret_input.setVisibility(View.INVISIBLE);
    amount_submit_btn.setVisibility(View.INVISIBLE);

    // Groups the PIN digits with dashes as the user types
    emoney_pin_input.addTextChangedListener(new TextWatcher() {

      private static final char space = '-';

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Runs after every edit, including the ones it makes itself. Each of its edits re-enters it
      // once, but the new length is then no longer a multiple of five, so it stops.
      @Override
      public void afterTextChanged(Editable s) {
        // Remove spacing char
        if (s.length() > 0 && (s.length() % 5) == 0) {
          // When the length reaches a multiple of five and the last char is a dash, the dash is
          // dropped. For example, backspacing "1234-5" to "1234-" leaves "1234", so the user never
          // ends up behind a lone separator.
          final char c = s.charAt(s.length() - 1);
          if (space == c) {
            s.delete(s.length() - 1, s.length());
          }
        }
        // Insert char where needed.
        if (s.length() > 0 && (s.length() % 5) == 0) {
          // Typing a fifth digit into "1234" gives "12345": the last char is a digit and splitting
          // on dashes gives one part, so a dash goes before it, giving "1234-5". The same happens
          // at lengths 10 and 15. At length 20 the split already has four parts, so at most three
          // dashes and four groups of four digits are formed.
          char c = s.charAt(s.length() - 1);
          // Only if its a digit where there should be a space we insert a space
          if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
            s.insert(s.length() - 1, String.valueOf(space));
          }
        }
      }
    });

    // Must run before onResume, which calls setItems and dereferences this value; a missing extra
    // leaves it null.
    purchaseOption = getIntent().getParcelableExtra("purchaseOption");
    creditItemsAdapter = new CreditItemsAdapter(this);
    listView.setAdapter(creditItemsAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only option 2 opens the web view for the tapped item; any other option just logs the
        // position.
        if (purchaseOption.getId() == 2) {
          Log.d("VESA", "launchPuchaseWithCreditCardActivity1" + position);
          launchPuchaseWithCreditCardActivity(creditItemsAdapter.getItem(position));
        } else {
          Log.d("VESA", "launchPuchaseWithCreditCardActivity2" + position);
        }
        // Runs for every option, so option 2 both opens the web view and starts the inherited
        // transaction, with null as the second argument.
        startBuyCreditTransaction(purchaseOption.getId(), null, creditItemsAdapter.getItem(position));
      }
    });

    amount_submit_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          // Empty or non-numeric text throws NumberFormatException, which the catch below turns
          // into the integer alert. 200 and above go on to confirmation, while 199 shows the
          // minimum-amount alert.
          int amount = Integer.parseInt(amount_intput.getText().toString());
          if (amount > 199) {
            confirmPay();
          } else {
            showAlert(getString(R.string.ipay_min_amount), "");
          }
        } catch (Exception e) {
          showAlert(getString(R.string.ipay_int), "");
        }


      }
    });
  }

  /**
   * Asks the user to confirm, showing the amount formatted by StringHelper.formatBalance together
   * with the PIN text. Only the positive button leads to pay; "no" just closes the dialog.
   */
  private void confirmPay(){

    new MaterialDialog.Builder(this)
            .title(R.string.payable_title)
            .content(String.format(getString(R.string.payable_desc), StringHelper.formatBalance(amount_intput.getText().toString()), emoney_pin_input.getText().toString()))
            .positiveText(R.string.yes)
            .negativeText(R.string.no)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
    public void onPositive(MaterialDialog dialog) {

                // The fields are read again when the button is tapped. The secret field is passed
                // as client_code and the PIN field as emoney_pin, so the argument order matters.
                pay(amount_intput.getText().toString(), emoney_pin_secret_input.getText().toString(), emoney_pin_input.getText().toString());
              }
            })
            .show();
  }

/**
 * Shows the progress dialog, then sends the request; both callbacks dismiss it unless the activity
 * is already finishing.
 */
private void pay(String amount, String client_code, String emoney_pin){
    showProgressDialog();
  Api.getInstance().iPay(amount, client_code, emoney_pin, new RequestListener<iPay>() {
    @Override
    public void onRequestSuccess(iPay response) {
      // When the screen is closing, nothing is dismissed or shown, so no dialog is built on a
      // finishing activity.
      if (isFinishing()) {
        return;
      }
      dismissProgressDialog();
      if(response != null) {
          Log.d("VESA", "-------ipay response:" + response.toString());
          // A result of "0" counts as success: the returned balance is formatted into the message,
          // and pressing OK leaves the screen through onBackPressed.
          if(response.result.equals("0")){
            new MaterialDialog.Builder(ChooseAmountActivity.this)
                    .title(getString(R.string.transaction_successful))
                    .content(String.format(getString(R.string.remaining_amount), response.balance))
                    .positiveText(getString(R.string.ok))
                    .contentColorRes(R.color.solid_black)
                    .positiveColorRes(R.color.solid_black)
                    .neutralColorRes(R.color.solid_black)
                    .negativeColorRes(R.color.solid_black)
                    .callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                      }

                      @Override
                      public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        onBackPressed();
                      }
                    }).show();
          }else{
            // Maps three known error codes to localized messages; any other code is shown as the
            // raw errorCode text.
            String errorMessage = (response!=null && response.errorCode!= null && response.errorCode.equals("ERROR_CODE_ACCOUNT_BALANCE_TOO_LOW")) ? getString(R.string.ipay_error_no_money) : ((response!=null && response.errorCode!= null && response.errorCode.equals("ERROR_CODE_ACCOUNT_UNKNOWN")) ? getString(R.string.ipay_error_acc) : ((response!=null && response.errorCode!= null && response.errorCode.equals("ERROR_CODE_PIN_NOT_VALID")) ? getString(R.string.ipay_error_pin) : response.errorCode));
            showAlert(getString(R.string.error_ipay_data), errorMessage);
          }

      }else{
        // A null response body gets a generic error title with an empty message.
        showAlert(getString(R.string.error_ipay), "");
      }


    }

    @Override
    public void onRequestFailure(VolleyErrorPlus volleyError) {
      if (isFinishing()) {
        return;
      }
      dismissProgressDialog();
      // Network-level failures are handed to the inherited handleError rather than shown here.
      handleError(volleyError);
    }
  });
}
  /**
   * Single-button alert used for validation and server errors; both button callbacks only call
   * through, so tapping just closes it.
   */
  public void showAlert(String title, String message) {

            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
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
                      }
                    })
                    .show();

  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Opens WebviewActivity with the tapped item and an "action" extra of 5; the item travels as an
   * extra, so CreditItem must be storable in an Intent.
   */
  private void launchPuchaseWithCreditCardActivity(CreditItem creditItem) {
    Log.d("VESA", "launchPuchaseWithCreditCardActivity" + creditItem.toString());
    Intent intent = new Intent(context, WebviewActivity.class);
    intent.putExtra("action", 5);
    intent.putExtra("item", creditItem);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow closes this screen directly instead of navigating to a parent.
    switch (item.getItemId()) {

      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The list is rebuilt from scratch on every resume, so returning from the web view resets it
    // to the same three items.
    setItems();
  }

  /**
   * Builds a fresh list for the current option and hands it to the adapter. Each CreditItem gets
   * its label, an id string, the option number, the credit amount, an icon and its position 0 to
   * 2.
   */
  private void setItems() {
    CreditItemList creditItems = new CreditItemList();
    if (purchaseOption.getId() == 0) {
      // Option 0 labels use credit_more with a second value of 5.0, 10.0 or 20.0 beside 450, 900
      // and 1800.
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more), "450", "5.0"),
          "globaltel_credit_450", 0, 450, R.drawable.credit_450, 0));
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more), "900", "10.0"),
          "globaltel_credit_900", 0, 900, R.drawable.credit_900, 1));
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more), "1800", "20.0"),
          "globaltel_credit_1800", 0, 1800, R.drawable.credit_1800, 2));
    } else if (purchaseOption.getId() == 2) {
      // Option 2 uses the credit_more_rsd label, with the same number in both slots.
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more_rsd), "500", "500"),
          "globaltel_credit_500", 2, 500, R.drawable.credit_500, 0));
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more_rsd), "1000", "1000"),
          "globaltel_credit_1000", 2, 1000, R.drawable.credit_1000, 1));
      creditItems.add(new CreditItem(
          String.format(context.getString(R.string.credit_more_rsd), "2000", "2000"),
          "globaltel_credit_2000", 2, 2000, R.drawable.credit_2000, 2));
    } else if (purchaseOption.getId() == 4) {
      // Option 4 swaps the list for the amount form; the items below still fill the adapter even
      // though the list is gone.
      listView.setVisibility(View.GONE);
      amount_intput.setVisibility(View.VISIBLE);
      emoney_pin_input.setVisibility(View.VISIBLE);
      emoney_pin_secret_input.setVisibility(View.VISIBLE);
      amount_submit_btn.setVisibility(View.VISIBLE);

      creditItems.add(new CreditItem(
              String.format(context.getString(R.string.credit_more_rsd), "500", "500"),
              "globaltel_credit_500", 2, 500, R.drawable.credit_500, 0));
      creditItems.add(new CreditItem(
              String.format(context.getString(R.string.credit_more_rsd), "1000", "1000"),
              "globaltel_credit_1000", 2, 1000, R.drawable.credit_1000, 1));
      creditItems.add(new CreditItem(
              String.format(context.getString(R.string.credit_more_rsd), "2000", "2000"),
              "globaltel_credit_2000", 2, 2000, R.drawable.credit_2000, 2));
    }
    // Any other option id leaves the list empty, so the adapter shows no rows.
    creditItemsAdapter.setList(creditItems);
  }
}
