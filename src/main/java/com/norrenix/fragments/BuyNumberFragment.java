/*
 * Shows the purchase details for one number passed in under the argument key "number_item" and
 * hands the purchase to the host BuyNumberActivity when the button is pressed. onCreate reads the
 * item, onViewCreated fills the header, description, the number with a leading plus, the price
 * label and the line type, and onActivityCreated attaches the click handler to the button found
 * earlier. A screen view is sent on each resume.
 */
package com.norrenix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.activities.BuyNumberActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.models.BuyNumberItem;
import com.norrenix.utils.StringHelper;

public class BuyNumberFragment extends BaseFragment {

    /**
     * Read in onCreate and used by onViewCreated and buyNumber; its header, desc, name, price and
     * sms_support are dereferenced, so the argument must be present.
     */
    private BuyNumberItem item;

    private TextView terms_link;
    private TextView privacy_link;
    private TextView transaction_number;
    private Button submit_btn;
    private TextView order_info;
    private TextView header;
    private TextView descriptionNumber;

    private ImageView number_view;

    public static BuyNumberFragment newInstance(Bundle data) {
        BuyNumberFragment fragment = new BuyNumberFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = getArguments().getParcelable("number_item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_number, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        header = (TextView) getView().findViewById(R.id.header);
        header.setText(item.header);

        descriptionNumber = (TextView) getView().findViewById(R.id.descriptionNumber);
        descriptionNumber.setText(item.desc);

        transaction_number = (TextView) getView().findViewById(R.id.transaction_number);
        number_view = (ImageView) getView().findViewById(R.id.info_service);

        // Ensures exactly one leading plus: a name "4420" is shown as "+4420", while "+4420" is
        // shown unchanged.
        String numberName = item.name;
        String number;
        if (numberName.startsWith("+")) {
            number = numberName;
        } else {
            number = "+" + numberName;
        }
        transaction_number.setText(number);

        submit_btn = (Button) getView().findViewById(R.id.submit_btn);
        // The buy string is a format whose single placeholder receives the price as formatted by
        // StringHelper.formatBalance.
        submit_btn.setText(String.format(getString(R.string.buy),StringHelper.formatBalance(item.price)));

        order_info = (TextView) getView().findViewById(R.id.order_info);

        // Only the exact value "f" selects the landline text; any other value selects the mobile
        // text, and a null sms_support would throw here.
        if (item.sms_support.equals("f")) {
            order_info.setText(getString(R.string.number_landline));
        } else {
            order_info.setText(getString(R.string.number_mobile));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // submit_btn is assigned in onViewCreated, which runs before onActivityCreated, so the
        // button is never null at this point.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyNumber();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("BuyNumberFragment");
    }

    /**
     * The purchase goes through the host activity; under any other host a tap does nothing.
     */
    private void buyNumber() {
        if (getActivity() instanceof BuyNumberActivity)
            ((BuyNumberActivity) getActivity()).buyNumber(item);
    }

    private void startPrivacyActivity() {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("action", 1);
        startActivity(intent);
    }

    private void startTermsActivity() {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("action", 2);
        startActivity(intent);
    }
}
