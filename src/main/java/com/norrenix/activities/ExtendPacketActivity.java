/*
 * Shows one stored data packet and lets the user renew it or change its auto-renew setting.
 * onCreate reads the packet as JSON from the default SharedPreferences under "packet" plus the
 * intent's packet_id. It fills a circular gauge from element 0, a second value from element 1, and
 * the title, end time, price and two switches. Renewing goes through a confirm dialog to
 * Api.activatePacket, which sends the current state of both switches; on "SUCCESS" the screen
 * closes after 1.5 seconds. A hand-made flip of the auto-renew switch calls setPacketAutoRenew. On
 * success the changed object is written back to the same preference key; on a non-success result
 * the switch is flipped back.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.google.gson.Gson;
import com.norrenix.R;
import com.norrenix.models.ActivePacketItem;
import com.norrenix.models.AutoRenewResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class ExtendPacketActivity extends BaseActivity {

    /**
     * Auto-renew toggle. Its checked state is also sent with a renewal request, so the user's
     * choice here travels with the purchase.
     */
    private SwitchCompat switchCompat = null;
    /**
     * Packet loaded in onCreate and shared by the renew dialog and the toggle listener. The
     * listener changes auto_renew on it and persists it.
     */
    public ActivePacketItem obj = null;
    private SwitchCompat cardPaymentSwitch = null;
    private TextView cardPayment_text = null;
    private View cardPayment_line = null;
    static Boolean isTouched = false;
    private Context context;
    public Gson gson = null;
    /**
     * The same store is read in onCreate and written by the auto-renew listener, so both use the
     * "packet" + id key format.
     */
    public SharedPreferences prefs = null;
    /**
     * Made visible while a renewal request runs and also handed to the Api call.
     */
    public ProgressBar materialProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extend_packet_layout);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Precondition: the launching intent must carry extras with a packet_id; getExtras() is
        // used without a null check.
        String packet_id = getIntent().getExtras().getString("packet_id");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        gson = new Gson();
        // The packet must already be stored under this key. With the empty default, Gson returns
        // null and obj is null.
        String json = prefs.getString("packet" + packet_id, "");
        Log.d("RADE", "ActivePacketItem json" + json);
        obj = gson.fromJson(json, ActivePacketItem.class);

        final CircleProgressView progressView = (CircleProgressView) findViewById(R.id.circleViewData);

        progressView.setUnitScale(1f);
        progressView.setTextScale(1f);
        // Element 0 drives the gauge. Its max and current are strings parsed as floats, so a
        // non-numeric value throws NumberFormatException; the value animates over 1000 ms.
        progressView.setMaxValue(Float.parseFloat(obj.elements.get(0).max));
        progressView.setValueAnimated(Float.parseFloat(obj.elements.get(0).current), 1000);

        materialProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        materialProgressBar.setVisibility(View.GONE);
        TextView isticeValue = (TextView) findViewById(R.id.isticeValue);
        int end = Integer.parseInt(obj.elements.get(1).max);
        // Element 1 current is parsed as an int before display. For example, "5" with units "days"
        // shows "5 days", and a decimal string would throw.
        isticeValue.setText(Integer.parseInt(obj.elements.get(1).current) + " " + obj.elements.get(1).units);
        TextView title = (TextView) findViewById(R.id.title);

        // Unlimited packets show the localized "unlimited" word plus units; the others show usage,
        // for example "3 / 10 GB".
        if (obj.unlimited == true) {
            title.setText(context.getResources().getString(R.string.unlimited) + " " + obj.elements.get(0).units);
        } else {
            title.setText(obj.elements.get(0).current + " / " + obj.elements.get(0).max + " " + obj.elements.get(0).units);
        }
        switchCompat = (SwitchCompat) findViewById(R.id.toggleSwitch);
        cardPayment_text = (TextView) findViewById(R.id.cardPayment_text);
        cardPaymentSwitch = (SwitchCompat) findViewById(R.id.cardPaymentSwitch);
        cardPayment_line = findViewById(R.id.cardPayment_line);
        Log.d("RADE", "ActivePacketItem obj.renewable " + obj.renewable);
        switchCompat.setEnabled(obj.renewable);
        // The listener is attached before setChecked below. It only reacts when the switch is
        // pressed, so the programmatic initial state sends no request.
        switchCompat.setOnCheckedChangeListener(onCheckedChanged(obj.packet_id));

        if (obj.renewable == true) {
            switchCompat.setEnabled(true);
        } else {
            // A disabled switch that is on gets its thumb tinted in the primary color, so the on
            // state stays visible while disabled.
            if (obj.auto_renew == true) {
                setSwitchColor(switchCompat);
            }
            switchCompat.setEnabled(false);
        }
        switchCompat.setChecked(obj.auto_renew);

        // The card payment switch follows the same pattern: card_payment_state sets its position,
        // and card_payment_enabled decides whether the user can change it.
        if(obj.card_payment_state == true){
            cardPaymentSwitch.setChecked(true);
        }else{
            cardPaymentSwitch.setChecked(false);
        }

        if (obj.card_payment_enabled == true) {
            cardPaymentSwitch.setEnabled(true);
        } else {
            if (obj.card_payment_state == true) {
                setSwitchColor(cardPaymentSwitch);
            }
            cardPaymentSwitch.setEnabled(false);

        }

        // Only the views are hidden. cardPaymentSwitch.isChecked() is still read and sent when
        // renewing.
        if (obj.show_card_payment_toggle == false) {
            cardPaymentSwitch.setVisibility(View.GONE);
            cardPayment_text.setVisibility(View.GONE);
            cardPayment_line.setVisibility(View.GONE);
        }
        TextView endDate = (TextView) findViewById(R.id.endDate);
        // end_time is parsed as a long and given to the Calendar as milliseconds. It is then
        // formatted in the device's default time zone as two-digit day, unpadded month, four-digit
        // year and 24-hour time.
        long unixSeconds = Long.parseLong(obj.end_time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixSeconds);
        SimpleDateFormat dateformat = new SimpleDateFormat("dd.M.yyyy H:mm:ss");
		String normalDate = dateformat.format(calendar.getTime());
        endDate.setText(normalDate);

        TextView priceValue = (TextView) findViewById(R.id.priceValue);
        // When showPrice is false, "---" stands in for the price; otherwise the formatted price
        // gets an "RSD" suffix.
        if (obj.showPrice == true) {
            priceValue.setText(StringHelper.formatPrice(obj.price) + " RSD");
        } else {
            priceValue.setText("---");
        }
        TextView descText = (TextView) findViewById(R.id.desc);
        descText.setText(obj.desc);

        Button extendButton = (Button) findViewById(R.id.renewButton);

        extendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the activity's current obj, which includes any auto_renew
                // change saved by the toggle listener.
                callRenew(obj);
            }
        });

        // The renew button is hidden for non-renewable packets, so callRenew is only reachable for
        // renewable ones.
        if (obj.renewable == false) {
            extendButton.setVisibility(View.GONE);
        }



        getSupportActionBar().setTitle(obj.group_name + " " + obj.packet_name);


    }

    /**
     * Builds the confirmation text and, on approval, sends the activation request. Bundled packets
     * are named by bundle_name with an empty second part; the others by group name and packet
     * name. Both go into the renew_packet_text format together with the formatted price in RSD.
     */
    private void callRenew(final ActivePacketItem obj) {
        String title, message;
        if (obj != null && obj.is_from_bundle != null && obj.is_from_bundle) {
            title = obj.bundle_name;
            message = "";
        } else {
            title = obj.group_name;
            message = obj.packet_name;
        }
        showConfirmDialog(
                getString(R.string.renew_packet_title),
                String.format(getString(R.string.renew_packet_text), title + " " + message, StringHelper.formatPrice(obj.price) + " RSD"),
                getString(R.string.approve),
                getString(R.string.cancel),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        int packetId = obj.packet_id;
                        // Bundled packets are activated by bundle_id and the others by their own
                        // packet_id; the auto-renew listener uses the same rule.
                        int id = (obj != null && obj.is_from_bundle != null && obj.is_from_bundle) ? obj.bundle_id : packetId;
                        materialProgressBar.setVisibility(View.VISIBLE);
                        // The on-screen states of both switches are sent with the activation,
                        // along with the progress bar.
                        Api.getInstance().activatePacket(id, switchCompat.isChecked(), cardPaymentSwitch.isChecked(), "", materialProgressBar, new RequestListener<AutoRenewResponse>() {
                            @Override
                            public void onRequestFailure(VolleyErrorPlus error) {
                                Log.w("Mira", "activatePacket - onRequestFailure");
                            }

                            @Override
                            public void onRequestSuccess(AutoRenewResponse payload) {
                                materialProgressBar.setVisibility(View.GONE);
                                if (payload != null) {
                                    // Any result other than "SUCCESS" is shown to the user as the
                                    // raw result text.
                                    if (!payload.result.equals("SUCCESS")) {
                                        Toast.makeText(getApplicationContext(), payload.result, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The Handler is created in the response callback. The
                                        // success toast and finish() run 1500 ms later.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_success), Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }, 1500);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                    }
                }
        );
    }

    /**
     * Returns a listener bound to packetId. The isPressed() check filters out programmatic
     * changes, including the revert below, so the revert does not start another request.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChanged(final int packetId) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (buttonView.isPressed()) {
                    switch (buttonView.getId()) {
                        case R.id.toggleSwitch:
                            // When the packet asks for it, the server-provided auto_renew_message
                            // is shown in an info dialog. The request below is sent either way.
                            if (obj.react_to_auto_renew_state_change) {
                                final PrettyDialog pDialog;
                                pDialog = new PrettyDialog(ExtendPacketActivity.this);
                                pDialog.setTitle(obj.auto_renew_message)
                                        .setMessage("")
                                        .setIcon(
                                                R.drawable.pdlg_icon_info,
                                                R.color.primary,
                                                new PrettyDialogCallback() {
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
                            // The same bundle-or-packet id rule as in callRenew.
                            int id = (obj != null && obj.is_from_bundle != null && obj.is_from_bundle) ? obj.bundle_id : packetId;

                            Api.getInstance().setPacketAutoRenew(id, isChecked, new RequestListener<AutoRenewResponse>() {
                                @Override
                                public void onRequestFailure(VolleyErrorPlus error) {

                                }

                                @Override
                                public void onRequestSuccess(AutoRenewResponse payload) {
                                    if (payload != null) {
                                        if (payload.result.equals("SUCCESS")) {
                                            // Only a "SUCCESS" result updates obj and rewrites the
                                            // stored JSON, so reopening the screen shows the new
                                            // state. commit() writes synchronously.
                                            obj.auto_renew = isChecked;

                                            SharedPreferences.Editor prefsEditor = prefs.edit();
                                            Gson gson = new Gson();
                                            String json = gson.toJson(obj);
                                            Log.d("RADE", "obj:" + obj);
                                            prefsEditor.putString("packet" + packetId, json);
                                            prefsEditor.commit();
                                        } else {
                                            // On any other result the switch is flipped back. The
                                            // switch is not pressed at that moment, so the
                                            // listener ignores this change.
                                            buttonView.setChecked(!isChecked);
                                            Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes the screen.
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
     * Tints the switch thumb: the primary color when checked and opaque white otherwise. It is
     * used for disabled switches that are on.
     */
    public void setSwitchColor(final SwitchCompat switchCompat) {
        //SETTING SWITCH COLOR & ALPHA
        int switchColor = getResources().getColor(R.color.primary);
        int nightSwitchAlfa = 77;
        Color.argb(nightSwitchAlfa, Color.red(switchColor), Color.green(switchColor), Color.blue(switchColor));

        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{
                        switchColor,
                        0xFFFFFFFF
                }
        ));
    }

}
