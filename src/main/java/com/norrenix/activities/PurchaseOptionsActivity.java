/*
 * Builds a fixed list of four top-up options in code and shows it in a ListView created without a
 * layout file. On a tap it opens the amount screen for that option, passing the chosen
 * PurchaseOption along as the extra "purchaseOption".
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrenix.R;
import com.norrenix.adapters.PurchaseOptionsAdapter;
import com.norrenix.models.PurchaseOption;
import com.norrenix.models.PurchaseOptionList;

/**
 * Ways to top up the balance (from the balance card of the profile): app store, payment card and
 * iPay go on to ChooseAmountActivity, the voucher to ChooseAmountActivityHuawai.
 */
public class PurchaseOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_buy_credit_title);

        // The ids are not consecutive (0, 2, 4, 5), and only id 5 is checked below, so changing
        // that id changes which screen the voucher opens.
        PurchaseOptionList options = new PurchaseOptionList();
        options.add(new PurchaseOption(0, getString(R.string.purchase_option_store),
                getString(R.string.purchase_option_store_desc), R.drawable.purchase_store));
        options.add(new PurchaseOption(2, getString(R.string.purchase_option_card),
                getString(R.string.purchase_option_card_desc), R.drawable.purchase_card));
        options.add(new PurchaseOption(4, getString(R.string.purchase_option_ipay),
                getString(R.string.purchase_option_ipay_desc), R.drawable.purchase_ipay));
        options.add(new PurchaseOption(5, getString(R.string.purchase_option_voucher),
                getString(R.string.purchase_option_voucher_desc), R.drawable.purchase_voucher));

        // Final so the click listener can read the tapped item from it.
        final PurchaseOptionsAdapter adapter = new PurchaseOptionsAdapter(this);
        adapter.setList(options);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to the adapter's list. Tapping the fourth row gives the
                // option with id 5 and opens ChooseAmountActivityHuawai; every other id goes to
                // ChooseAmountActivity.
                PurchaseOption option = adapter.getItem(position);
                Intent intent = new Intent(PurchaseOptionsActivity.this,
                        option.getId() == 5 ? ChooseAmountActivityHuawai.class : ChooseAmountActivity.class);
                intent.putExtra("purchaseOption", option);
                startActivity(intent);
            }
        });
        // The list is the whole content view and is set after the adapter and listener are
        // attached.
        setContentView(listView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of navigating to a declared parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
