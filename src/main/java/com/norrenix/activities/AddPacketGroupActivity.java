package com.norrenix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.R;
import com.norrenix.adapters.RoamingCountriesAdapter;
import com.norrenix.models.ActiveGroupOffer;
import com.norrenix.models.ActiveGroupOffers;
import com.norrenix.models.ActiveOfferRoaming;
import com.norrenix.models.ActiveOffers;
import com.norrenix.models.AutoRenewResponse;
import com.norrenix.models.RoamingCountryItem;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The packet shop (the "add" row under the profile's packets): the packet groups on offer; a group's
 * packets are picked from a list and activated after a confirmation.
 */
public class AddPacketGroupActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_packet_group_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadPackets((RoamingCountryItem) parent.getItemAtPosition(position));
            }
        });
        loadGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadGroups() {
        progressBar.setVisibility(View.VISIBLE);
        Api.getInstance().getActivePacketGroupOffer(new RequestListener<ActiveGroupOffers>() {
            @Override
            public void onRequestSuccess(ActiveGroupOffers offers) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                List<RoamingCountryItem> groups = new ArrayList<>();
                if (offers != null && offers.root_group_list != null) {
                    for (ActiveGroupOffer group : offers.root_group_list) {
                        if (group.promoGroupDb != null && group.promoGroupDb.visible) {
                            groups.add(new RoamingCountryItem(group.name != null ? group.name : "", group.promoGroupDb.id));
                        }
                    }
                }
                listView.setAdapter(new RoamingCountriesAdapter(groups, AddPacketGroupActivity.this));
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                handleError(error);
            }
        });
    }

    private void loadPackets(final RoamingCountryItem group) {
        progressBar.setVisibility(View.VISIBLE);
        Api.getInstance().getActivePacketOffer(String.valueOf(group.getGroupId()), new RequestListener<ActiveOffers>() {
            @Override
            public void onRequestSuccess(ActiveOffers offers) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                final List<ActiveOfferRoaming> packets = new ArrayList<>();
                List<String> names = new ArrayList<>();
                if (offers != null && offers.package_list != null) {
                    for (ActiveOfferRoaming packet : offers.package_list) {
                        if (packet.promotionDb != null) {
                            packets.add(packet);
                            names.add(packet.name + (TextUtils.isEmpty(packet.promotionDb.price) ? ""
                                    : " - " + StringHelper.formatPrice(packet.promotionDb.price) + " RSD"));
                        }
                    }
                }
                if (packets.isEmpty()) {
                    showAlertDialog(group.getItemName(), getString(R.string.no_packets));
                    return;
                }
                new MaterialDialog.Builder(AddPacketGroupActivity.this)
                        .title(group.getItemName())
                        .items(names)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                confirmActivation(packets.get(position));
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                handleError(error);
            }
        });
    }

    private void confirmActivation(final ActiveOfferRoaming packet) {
        String price = TextUtils.isEmpty(packet.promotionDb.price) ? "" : StringHelper.formatPrice(packet.promotionDb.price) + " RSD";
        showConfirmDialog(
                getString(R.string.activate_packet_title),
                String.format(getString(R.string.activate_packet_text), packet.name, price),
                getString(R.string.approve),
                getString(R.string.cancel),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        activate(packet);
                    }

                    @Override
                    public void onCanceled() {
                    }
                });
    }

    private void activate(ActiveOfferRoaming packet) {
        progressBar.setVisibility(View.VISIBLE);
        boolean autoRenew = packet.autoRenewState != null && packet.autoRenewState;
        boolean fromCard = packet.cardPaymentState != null && packet.cardPaymentState;
        Api.getInstance().activatePacket(packet.promotionDb.id, autoRenew, fromCard, "", progressBar, new RequestListener<AutoRenewResponse>() {
            @Override
            public void onRequestSuccess(AutoRenewResponse payload) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (payload == null) {
                    return;
                }
                if (!"SUCCESS".equals(payload.result)) {
                    Toast.makeText(getApplicationContext(), payload.result, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.purchase_success, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
