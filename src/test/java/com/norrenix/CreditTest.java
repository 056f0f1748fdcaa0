/*
 * Drives a logged-in user's purchases end to end: credit through the deep-link offer, card, iPay
 * and voucher top-ups, a phone number bought from the shop, and data packets that are activated,
 * renewed and set to auto-renew. Each test starts from a fresh backend and login in logIn and
 * tears both down in stop, so no credit or purchase carries over between tests. A test moves
 * through screens with the shared AppHost, waits on the app with until, confirmMaterial or
 * shopList, and reads the resulting balance or packets straight from the Api singleton. The paid
 * flag decides every payment the backend is asked to accept, so a test sets it before the purchase
 * it affects.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.activities.AddPacketGroupActivity;
import com.norrenix.activities.AliasesActivity;
import com.norrenix.activities.BuyNumberActivity;
import com.norrenix.activities.ChooseAmountActivity;
import com.norrenix.activities.ChooseAmountActivityHuawai;
import com.norrenix.activities.ExtendPacketActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.adapters.ProfileAdapterGlobaltel;
import com.norrenix.models.ActivePacketItem;
import com.norrenix.models.ActivePackets;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.Balance;
import com.norrenix.models.PurchaseOption;
import com.norrenix.network.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Buying credit, numbers and packets of a logged-in user; payments answer unpaid unless the test says paid. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    /**
     * Replaced for each test in logIn; its base URL is where the payment pages are expected and
     * fetched.
     */
    private BackendStandIn backend;
    /**
     * Volatile because a test writes it while paymentAccepted, inside the backend, reads it and
     * may run on another thread.
     */
    private volatile boolean paid;
    /**
     * Id of the logged-in user, read after login so setBalance in the tests charges the same user
     * the app is logged in as.
     */
    private long account;
    /**
     * Created with each test instance, so no test starts with another test's screen in
     * host.current.
     */
    private final AppHost host = new AppHost();

    @Before
    public void logIn() throws Exception {
        // The anonymous subclass overrides only the payment decision; everything else is the
        // backend's own behaviour.
        backend = BackendStandIn.start(new BackendStandIn(0) {
            @Override
            protected boolean paymentAccepted(long account, String method, String reference, double amount) {
                // False by default, so each payment is refused unless the test set paid first.
                return paid;
            }
        });
        // Stores the login in the app as its login screens would, before any screen is opened.
        AppHost.logIn(backend, "buyer@example.com", "02:00:00:00:00:02", "Ana");
        // Read back from the app so it matches the account the backend created for this login.
        account = App.getApp().getAccount();
    }

    @After
    public void stop() {
        // Shuts down the backend and the app state set up by logIn.
        AppHost.stop(backend);
    }

    /**
     * Asks the API for the balance and blocks in AppTest.await until the callback has filled the
     * array; the Balance sits in slot 0, so a failed request ends in a cast or null-pointer error
     * rather than a number.
     */
    private double credit() throws InterruptedException {
        Object[] result = new Object[2];
        Api.getInstance().getBalance(AppTest.<Balance>into(result));
        return ((Balance) AppTest.await(result)[0]).credit;
    }

    /**
     * Reads the whole response body as UTF-8, because the shadowed WebView only records the URL it
     * was given and never loads the page text.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The AlertDialog of the newest message/confirm dialog fragment on the current screen. */
    private AlertDialog messageDialog() {
        // Stays null when no dialog fragment with an AlertDialog is present; confirm and message
        // would then throw, which is why callers first wait for a non-null result.
        AlertDialog found = null;
        // No break, so the last matching fragment in the manager's list wins.
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog)
                found = (AlertDialog) ((DialogFragment) f).getDialog();
        return found;
    }

    private void confirm() {
        // Clicks the positive button as a user would, so the dialog's own listener runs.
        messageDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets the app run until the condition holds (at most 5 s); the assertions after it tell if it never did. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; on timeout the method simply returns, unlike the assert-at-end
        // helper in LoginTest.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(50);
    }

    /** Confirms the MaterialDialog on top and waits for the next dialog. */
    private MaterialDialog confirmMaterial() throws InterruptedException {
        // Taken at once, so the caller's click must already have shown the dialog to confirm; the
        // wait below then needs a different dialog that is also a MaterialDialog.
        final Dialog asked = ShadowDialog.getLatestDialog();
        ((MaterialDialog) asked).getActionButton(DialogAction.POSITIVE).performClick();
        // Checking for a different object keeps the dialog just confirmed from being returned
        // again.
        until(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String content(MaterialDialog dialog) {
        // Title and content joined with ": ", for example a title "Payment refused" and content
        // "Not enough credit" give "Payment refused: Not enough credit".
        return dialog.getTitleView().getText() + ": " + dialog.getContentView().getText();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view from the adapter because the list has not been laid out;
        // performItemClick then calls the list's item-click listener with that view, position and
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** A product picked in the buy-credit dialog (vsim://buycredit) orders it and ends on the order's payment page, unpaid. */
    @Test
    public void creditProductEndsOnTheUnpaidPaymentPage() throws Exception {
        // Built directly rather than through host.start so the controller stays at hand for
        // newIntent; host.current is therefore set by hand.
        ActivityController<LinphoneActivity> screen = Robolectric.buildActivity(LinphoneActivity.class).setup();
        host.current = screen.get();
        // Delivered to the running screen as a new intent, which is how the buy-credit link
        // reaches an open home screen.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vsim://buycredit")));
        // Waits for an AlertDialog that has a list, the product offer, rather than any other
        // dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is the second product in the offer.
        clickRow(offer.getListView(), 1);
        host.runUntil(WebviewActivity.class, 5000);

        assertTrue(host.current instanceof WebviewActivity);
        assertFalse(host.current.isFinishing());
        WebView web = (WebView) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked because the order id is made by the backend.
        assertTrue(page, page.startsWith(backend.baseUrl() + "payment.php?order_id="));
        // paid is still false here, so the backend reports the payment as not completed.
        assertTrue(fetch(page).contains("The payment was not completed. No credit was added."));
        // Credit stays at the 0 the user starts with, because the refused payment added nothing.
        assertEquals(0, credit(), 0);
    }

    /** The card option shows the card payment page of the chosen item (WebviewActivity action 5), then the order's page. */
    @Test
    public void cardOptionShowsTheItemsCardPaymentPage() throws Exception {
        // Opens the amount chooser for the card option directly; the number and empty text in
        // PurchaseOption are passed as they are.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAmountActivity.class)
                .putExtra("purchaseOption", new PurchaseOption(2, "Card", "", 0));
        host.start(ChooseAmountActivity.class, intent);
        // Row 0 is the first amount, which the URL below shows as the 500 credit product.
        clickRow((ListView) host.current.findViewById(R.id.list), 0);
        host.start(WebviewActivity.class, shadowOf(host.current).getNextStartedActivity()); // the first screen it starts

        assertFalse(host.current.isFinishing());
        WebView web = (WebView) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // The exact URL proves the product of the chosen row was passed on, not only the payment
        // page.
        assertEquals(backend.baseUrl() + "cardpayment.php?product=globaltel_credit_500", page);
        assertTrue(fetch(page).contains("500 credit for 500 RSD"));
    }

    /** iPay and voucher top-ups are refused by the stand-in (no payment goes through) with the app's message for each. */
    @Test
    public void iPayAndVoucherAreRefusedWithTheirMessages() throws Exception {
        // iPay needs an amount, a number and a secret; all three are typed before submitting.
        host.start(ChooseAmountActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChooseAmountActivity.class)
                .putExtra("purchaseOption", new PurchaseOption(4, "iPay", "", 0)));
        ((EditText) host.current.findViewById(R.id.amount_input)).setText("500");
        ((EditText) host.current.findViewById(R.id.emoney_pin_input)).setText("1234567890123456");
        ((EditText) host.current.findViewById(R.id.emoney_pin_secret_input)).setText("4321");
        // The submit shows the MaterialDialog that confirmMaterial confirms before the result
        // dialog follows.
        host.current.findViewById(R.id.amount_submit_btn).performClick();
        // paid is false, so the refusal text comes from the backend's answer.
        assertEquals("Payment refused: Not enough credit", content(confirmMaterial()));

        // Checked in the same test so the voucher refusal is seen with the iPay screen already
        // used.
        assertEquals("Payment refused: The voucher code is not valid.", content(redeemVoucher("1111-2222-3333")));
        // Neither refused top-up changed the credit.
        assertEquals(0, credit(), 0);
    }

    /**
     * Opens ChooseAmountActivityHuawai with the voucher option, types the code, submits and
     * confirms; returns the dialog that follows the confirmation.
     */
    private MaterialDialog redeemVoucher(String code) throws InterruptedException {
        host.start(ChooseAmountActivityHuawai.class, new Intent(RuntimeEnvironment.getApplication(), ChooseAmountActivityHuawai.class)
                .putExtra("purchaseOption", new PurchaseOption(5, "Voucher", "", 0)));
        ((EditText) host.current.findViewById(R.id.emoney_pin_input)).setText(code);
        host.current.findViewById(R.id.amount_submit_btn).performClick();
        return confirmMaterial();
    }

    /** With the stand-in set to paid by the test, a voucher tops up the credit once, and the keypad shows the new balance. */
    @Test
    public void voucherPaidAtTheTestsSayTopsUpTheShownBalance() throws Exception {
        // Every payment from here on is accepted by the backend.
        paid = true;
        assertEquals("Transaction successful.", redeemVoucher("1111-2222-3333").getTitleView().getText().toString());
        // One accepted voucher raises the credit from 0 to 500.
        assertEquals(500, credit(), 0);
        // The same code a second time is refused, so the credit stays at 500 and the voucher is
        // counted only once.
        assertEquals("Payment refused: The voucher has already been used.", content(redeemVoucher("1111-2222-3333")));

        // A new home screen loads the balance itself; the wait below allows for the request to
        // finish.
        host.start(LinphoneActivity.class, null);
        final TextView balance = host.current.findViewById(R.id.credit_text);
        // The balance is shown with two decimals after "Credit: ".
        until(() -> "Credit: 500.00".equals(balance.getText().toString()));
        assertEquals("Credit: 500.00", balance.getText().toString());
    }

    /**
     * Polls every 100 ms for up to 5 s until the list exists and holds rows plus two entries, a
     * header and a footer; shopList(10) waits for 12. On timeout it returns the list as it is,
     * possibly null or short.
     */
    private ListView shopList(int rows) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        ListView list;
        do {
            // Running the app first lets a newly started screen load before its list is looked up.
            host.run(100);
            // Looked up again each time because each click in the shop opens a new screen with its
            // own list.
            list = host.current.findViewById(R.id.list);
        } while ((list == null || list.getCount() < rows + 2) && System.currentTimeMillis() < end);
        return list;
    }

    /** Country, city and number in the shop; buying is refused for too little credit, then the number is bought and listed. */
    @Test
    public void numberIsBoughtOnceTheCreditCoversIt() throws Exception {
        host.start(BuyNumberActivity.class, null);
        // Needs at least three countries besides the header and footer.
        ListView countries = shopList(3);
        // Row 0 is the header, so row 1 is the first country.
        assertEquals("Serbia", ((TextView) countries.getAdapter().getView(1, null, countries).findViewById(R.id.text1)).getText());
        clickRow(countries, 1);
        // The same list id on the city screen; row 1 picks the first city.
        clickRow(shopList(3), 1);
        ListView numbers = shopList(10);
        assertEquals(12, numbers.getCount()); // first page of 25: header, 10 numbers, footer
        // Row 1 is the first number after the header.
        clickRow(numbers, 1);
        until(() -> host.texts().contains("+38111700000"));
        assertTrue(host.texts().toString(), host.texts().contains("+38111700000"));
        assertTrue(host.texts().contains("Buy for 300.00"));

        // The credit is still 0, so the purchase is refused with the error dialog.
        host.current.findViewById(R.id.submit_btn).performClick();
        until(() -> host.dialog("ERROR_DIALOG") != null);
        assertEquals("Not enough credit: the number costs 300.00, your credit is 0.00. Please top up your credit.",
                host.dialog("ERROR_DIALOG").requireArguments().getString("message"));
        // Dismissed so the error dialog does not cover the screen for the second purchase.
        host.dialog("ERROR_DIALOG").dismiss();
        // With 1000 credit the 300 price is covered: 1000 - 300 leaves the 700 checked below.
        backend.setBalance(account, 1000, 0, null);
        host.current.findViewById(R.id.submit_btn).performClick();
        until(() -> host.texts().contains("The number is yours. You will find it under your numbers."));
        assertTrue(host.texts().contains("The number is yours. You will find it under your numbers."));
        assertEquals(700, credit(), 0);

        // The owned numbers come from the API, where they are stored without the leading "+".
        Object[] result = new Object[2];
        Api.getInstance().getAliases(AppTest.<AliasResponse>into(result));
        List<String> numbersOwned = new ArrayList<>();
        for (Alias alias : ((AliasResponse) AppTest.await(result)[0]).getAliases()) numbersOwned.add(alias.getNumber());
        assertTrue(numbersOwned.toString(), numbersOwned.contains("38111700000"));
        // Also checks the numbers screen lists the bought number.
        host.start(AliasesActivity.class, null);
        until(() -> host.texts().toString().contains("38111700000"));
        assertTrue(host.texts().toString(), host.texts().toString().contains("38111700000"));
    }

    /**
     * The message text of the newest AlertDialog fragment, read from the platform's message view
     * id.
     */
    private String message() {
        return ((TextView) messageDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the packet shop and picks the first group's first packet, up to the confirmation; gives the number of groups. */
    private int askToActivateTheFirstPacket() throws InterruptedException {
        // Waits for groups from the backend before clicking, since the list fills after a request.
        host.start(AddPacketGroupActivity.class, null);
        final ListView groups = host.current.findViewById(R.id.list);
        until(() -> groups.getCount() > 0);
        clickRow(groups, 0);
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog offers = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView has no size yet, so it is measured and laid out by hand;
        // without that no view holder exists for position 0.
        offers.getRecyclerView().measure(0, 0);
        offers.getRecyclerView().layout(0, 0, 500, 1000);
        offers.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The confirmation is a dialog fragment, so it is found with messageDialog.
        until(() -> messageDialog() != null);
        // Read after the clicks, from the group list still on the current screen.
        return ((ListView) host.current.findViewById(R.id.list)).getCount();
    }

    /** A packet activated in the shop is listed, renewed from its page (charged, end moved on) and its auto-renew switched at the stand-in. */
    @Test
    public void packetIsRenewedAndItsAutoRenewToggled() throws Exception {
        // Enough credit for the 300 packet; the later checks follow from 1000.
        backend.setBalance(account, 1000, 0, null);
        assertEquals(3, askToActivateTheFirstPacket());
        assertEquals("Activate 1 GB for 300 RSD?", message());
        confirm();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The purchase was successful.", ShadowToast.getTextOfLatestToast());
        // 1000 - 300 = 700 after the activation.
        assertEquals(700, credit(), 0);

        // Built off-screen and filled by the profile adapter, which loads the active packets
        // itself; the wait allows for that load.
        final TableLayout table = new TableLayout(host.current);
        new ProfileAdapterGlobaltel(host.current).setPromotionView(table);
        until(() -> table.getChildCount() > 0);
        assertEquals(2, table.getChildCount()); // the packet, then the "add" row
        // Clicking the packet's row opens its own page.
        table.getChildAt(0).performClick();
        host.runUntil(ExtendPacketActivity.class, 2000);
        // Snapshot of the packet before renewal so the end-time change can be measured.
        ActivePacketItem before = packet();
        // The packet shows its full 1024 MB unused.
        assertTrue(host.texts().toString(), host.texts().contains("1024 / 1024 MB"));

        // Marked pressed before the click, as a touch leaves it, then toggled.
        View toggle = host.current.findViewById(R.id.toggleSwitch);
        toggle.setPressed(true);
        toggle.performClick();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.current);
        // Waits until the app has stored the packet again with auto_renew true under its
        // preferences key.
        until(() -> prefs.getString("packet101", "").contains("\"auto_renew\":true"));
        // The backend reports the switch too, not only the app's stored copy.
        assertTrue(packet().auto_renew);
        host.current.findViewById(R.id.renewButton).performClick();
        until(() -> messageDialog() != null);
        // Confirms the renewal prompt; the page finishes once the renewal is done.
        confirm();
        until(() -> host.current.isFinishing());
        // Renewal charges another 300: 700 - 300 = 400.
        assertEquals(400, credit(), 0);
        // The long literals keep the arithmetic in long: 30 x 86400000 = 2592000000 ms, more than
        // an int can hold.
        assertEquals(30L * 86400000L, Long.parseLong(packet().end_time) - Long.parseLong(before.end_time));
        // Renewing does not reset the auto-renew switch.
        assertTrue(packet().auto_renew);
    }

    /** The packet shop stops its spinner when the server can't be reached while activating, and reports it when listing. */
    @Test
    public void packetShopReportsAnUnreachableServer() throws Exception {
        // Stops at the confirmation, with the backend still running for the listing.
        askToActivateTheFirstPacket();
        // Stopped before the confirm, so the activation request cannot reach the server.
        backend.stop();
        confirm();
        final View progress = host.current.findViewById(R.id.progressBar);
        until(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());

        // A new shop screen now cannot list the groups, so it shows the error dialog instead.
        host.start(AddPacketGroupActivity.class, null);
        until(() -> host.dialog("ERROR_DIALOG") != null);
        assertNotNull(host.dialog("ERROR_DIALOG"));
        assertEquals(View.GONE, host.current.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Active packets from the API; get(0) fails if none exist, and here the one activated packet
     * is the first.
     */
    private ActivePacketItem packet() throws InterruptedException {
        Object[] result = new Object[2];
        Api.getInstance().getActivePackets(AppTest.<ActivePackets>into(result));
        return ((ActivePackets) AppTest.await(result)[0]).packets.get(0);
    }
}
