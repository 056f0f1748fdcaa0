/*
 * Displays the card transactions passed in the intent as a lastTransactionMC extra under
 * "transactionList". Each transaction is copied into the list that backs a
 * MasterCardTrasactionAdapter. The ListView starts invisible and turns visible only after a
 * transaction is added, so an empty list leaves it hidden. The extra must be present, since its
 * transactions are iterated directly.
 */
package com.norrenix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import com.norrenix.R;
import com.norrenix.adapters.MasterCardTrasactionAdapter;
import com.norrenix.models.lastTransactionMC;
import com.norrenix.models.transactionsMC;

import java.util.ArrayList;
import java.util.HashMap;

public class MasterMainList extends BaseActivity {

    private Context context;

    private static final int ADD_PACKET_DATA = 54321;
    ArrayList<transactionsMC> list = new ArrayList<transactionsMC>();

    ArrayList<HashMap<String, String>> productList;
    private ListView                   lv;
    /**
     * Static, so every instance of this screen shares one adapter; each onCreate replaces it.
     */
    private static MasterCardTrasactionAdapter adapter;

    EditText inputSearch;

    public ScrollView            rl;
    public ProgressBar progress_holder;

    private SwitchCompat switchCompat = null;
    public ProgressBar materialProgressBar;

    private lastTransactionMC transactionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_card_transaction_list);
        this.context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv = (ListView) findViewById(R.id.list_view);

        if (getIntent().getExtras()!=null){
            transactionList = getIntent().getParcelableExtra("transactionList");
        }

        // The adapter wraps list itself, so items added in the loop show up after
        // notifyDataSetChanged.
        adapter = new MasterCardTrasactionAdapter(list, getApplicationContext());
        lv.setAdapter(adapter);
        lv.setVisibility(View.INVISIBLE);
        // The ListView becomes visible on the first iteration; with no transactions it stays
        // invisible.
        for(transactionsMC trans : transactionList.transactions) {
            list.add(trans);
            lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.globaltel_mastercard_transactions));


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

}
