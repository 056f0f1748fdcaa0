package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.adapters.AliasesAdapter;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;

/** The user's numbers (aliases, without the hidden caller id); a click opens the number's details. */
public class AliasesActivity extends BaseActivity {

    private AliasesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_alias_title);

        adapter = new AliasesAdapter(this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startNumberActivity(adapter.getItem(position));
            }
        });
        setContentView(listView);
        updateAliases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAliases();
    }

    @Override
    public void onAliasLoaded(String message) {
        setAliases();
    }

    private void setAliases() {
        AliasList list = new AliasList();
        if (App.getApp().getAliases() != null) {
            for (Alias alias : App.getApp().getAliases()) {
                if (!"hide".equalsIgnoreCase(alias.getNumber())) {
                    list.add(alias);
                }
            }
        }
        adapter.setList(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
