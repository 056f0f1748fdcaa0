/*
 * Builds the shop as a stack of fragments in the activity's content area, one transaction per
 * level, so back steps up one level at a time. loadNumberItem passes the tapped item down to the
 * next fragment, and buyNumber sends the chosen item's request. When that reply is valid, the
 * aliases are refreshed and confirming the message closes the whole shop.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.norrenix.R;
import com.norrenix.fragments.BuyNumberFragment;
import com.norrenix.fragments.OrderListFragment;
import com.norrenix.models.BuyNumberItem;
import com.norrenix.models.BuyNumberResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;

/**
 * The number shop. Each level (countries, cities, numbers) is an OrderListFragment; every item names
 * the request (url, phase) that leads on from it. An item of phase END is a number for sale: it is shown
 * in a BuyNumberFragment, and buying it sends that item's request.
 */
public class BuyNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_buy_numbers_title);
        // On recreation the fragment manager restores the back stack itself, so adding the root
        // list again would stack a duplicate over it.
        if (savedInstanceState == null) {
            // The root list gets empty arguments, with no "number_item", unlike every level opened
            // by loadNumberItem.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, OrderListFragment.newInstance(new Bundle())).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, popping one level off the stack, and finishes the activity
        // only at the root list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the level below the item, or the number's purchase page. */
    public void loadNumberItem(BuyNumberItem item) {
        Bundle args = new Bundle();
        args.putParcelable("number_item", item);
        // The phase is compared ignoring case, so "end" or "End" also opens the purchase page.
        Fragment fragment = "END".equalsIgnoreCase(item.phase)
                ? BuyNumberFragment.newInstance(args) : OrderListFragment.newInstance(args);
        // addToBackStack lets back return to the list that held the tapped item.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    public void buyNumber(BuyNumberItem item) {
        showProgressDialog();
        Api.getInstance().addNumber(item.url, item.phase, new RequestListener<BuyNumberResponse>() {
            @Override
            public void onRequestSuccess(BuyNumberResponse response) {
                // The reply can arrive after the activity has started finishing, and no dialog
                // should be shown on it then.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // A reply without order_details is treated as a failed purchase, even though the
                // request itself succeeded.
                if (response == null || response.order_details == null) {
                    showAlertDialog(getString(R.string.error_title), getString(R.string.common_error));
                    return;
                }
                // The aliases are refreshed before the confirmation, so the new number is already
                // fetched when the user leaves.
                updateAliases();
                showAlertDialog(null, getString(R.string.number_bought), false, new AlertDialogListener() {
                    @Override
                    public void onConfirmed() {
                        finish();
                    }
                }, null);
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }
        });
    }
}
