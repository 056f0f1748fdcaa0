package com.norrenix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norrenix.R;
import com.norrenix.models.CreditItem;
import com.norrenix.models.CreditItemList;
import com.norrenix.models.Product;
import com.norrenix.models.ProductResponse;
import com.norrenix.models.StartTransactionResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.StringHelper;

/**
 * A screen that can buy credit: picks a credit product, starts its transaction on the server and opens the
 * payment page for the order.
 */
public class PayableActivity extends BaseActivity {

    private static final int CARD_PAYMENT_ACTION = 5;

    /** The credit items offered by the last buy-credit dialog. */
    protected CreditItemList creditItems = new CreditItemList();

    /** Loads the credit products from the server and offers them; the chosen one is bought. */
    public void showBuyCreditDialog() {
        showProgressDialog();
        Api.getInstance().getPaypalProducts(new RequestListener<ProductResponse>() {
            @Override
            public void onRequestSuccess(final ProductResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                creditItems.clear();
                if (response != null && response.products != null) {
                    for (Product product : response.products) {
                        creditItems.add(new CreditItem(product.name + " (" + StringHelper.formatBalance(product.price) + ")",
                                product.sku, 0, (int) product.price));
                    }
                }
                if (creditItems.isEmpty()) {
                    showAlertDialog(getString(R.string.error_title), getString(R.string.common_error));
                    return;
                }
                String[] labels = new String[creditItems.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = creditItems.get(i).label;
                }
                new AlertDialog.Builder(PayableActivity.this)
                        .setTitle(R.string.buy_credit)
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startBuyCreditTransaction(0, response.products.get(which), creditItems.get(which));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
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

    /**
     * Starts the order of the credit item on the server, then opens its payment page.
     *
     * @param optionId   the purchase option the item belongs to
     * @param product    the server's product, or null to order the item by its SKU
     * @param creditItem the credit bought
     */
    public void startBuyCreditTransaction(int optionId, Product product, final CreditItem creditItem) {
        String productId = product != null ? Long.toString(product.id) : creditItem.sku;
        showProgressDialog();
        Api.getInstance().startTransaction(productId, new RequestListener<StartTransactionResponse>() {
            @Override
            public void onRequestSuccess(StartTransactionResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (response == null || TextUtils.isEmpty(response.ORDER_ID)) {
                    showAlertDialog(getString(R.string.error_title), getString(R.string.common_error));
                    return;
                }
                Intent intent = new Intent(PayableActivity.this, WebviewActivity.class);
                intent.putExtra("action", CARD_PAYMENT_ACTION);
                intent.putExtra("item", creditItem);
                intent.putExtra("order_id", response.ORDER_ID);
                startActivity(intent);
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
