package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrenix.activities.MasterMainActivity;
import com.norrenix.activities.MasterMainAddBalance;
import com.norrenix.activities.MasterMainAddBalanceByBank;
import com.norrenix.activities.MasterMainList;
import com.norrenix.activities.MasterRegisterActivity;
import com.norrenix.activities.MasterRegisterConfirmActivity;
import com.norrenix.activities.ProfileMasterEditActivity;
import com.norrenix.activities.MasterRegistrationOverviewActivity;
import com.norrenix.activities.MasterShowCaseActivity;
import com.norrenix.activities.MastercardAppointmentActivity;
import com.norrenix.activities.ProfileMasterActivity;
import com.norrenix.fragments.MasterFragmentShowCase;
import com.norrenix.models.Balance;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.models.checkAccountMC;
import com.norrenix.models.getAccountMC;
import com.norrenix.models.getPaymentInstructionMC;
import com.norrenix.network.Api;
import com.norrenix.utils.CustomViewPager;
import com.norrenix.utils.ValueSelector;

import net.alhazmy13.mediapicker.Image.ImageActivity;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendStandIn;
import backend.WalletEndpoints;

/** The card wallet screens, each started with the extras its code reads (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    private BackendStandIn backend;
    private WalletEndpoints wallet;
    /**
     * The auth_id of the device registered in logIn, used as the key for wallet and backend calls
     * about this user.
     */
    private long account;
    /**
     * Assigned by each test; awaitSaid runs it, so a test must set it before calling awaitSaid.
     */
    private AppHost host;
    /**
     * The "KeyPair" preferences, where openAccount writes "PrivateKey", "deviceID" and "showCase"
     * and where account reads the device id.
     */
    private SharedPreferences keys;

    @Before
    public void logIn() throws Exception {
        // The check keeps a provider named BC from being added a second time when the JVM already
        // has one.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider()); // Android's own "BC"
        backend = BackendStandIn.start(0);
        wallet = backend.area(WalletEndpoints.class);
        AppHost.useBackend(backend.baseUrl());
        App app = App.getApp();
        app.setApiUrl(backend.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The registration id pairs the Firebase token with the installed versionCode read from
        // the package manager.
        app.setRegId(FirebaseInstanceId.getInstance().getToken(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        // A two-slot array that AppTest.into's callback fills and AppTest.await waits for; index 0
        // is read as the response.
        Object[] result = new Object[2];
        Api.getInstance().registerDevice("card@example.com", null, "02:00:00:00:00:02", AppTest.<UserRegisterResponse>into(result));
        // auth_id arrives as a string; it is parsed once and kept both in the field and as the
        // app's account.
        app.setAccount(account = Long.parseLong(((UserRegisterResponse) AppTest.await(result)[0]).auth_id));
        app.setIsLogedIn(true);
        keys = context.getSharedPreferences("KeyPair", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The account as ProfileMasterActivity opens it, the card screen's first run already past. */
    private getAccountMC openAccount() throws Exception {
        // A fresh 2048-bit RSA pair per call: the public half goes to createAccountMC as PEM and
        // the private half is saved for the screens.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Object[] created = new Object[2];
        Api.getInstance().createAccountMC("device-1", MasterFragmentShowCase.x509CertificateToPem(pair.getPublic()), "Ana", "Ilic",
                "ana@example.com", "Njegoseva 5", "Beograd", "Serbia", "11000", AppTest.<checkAccountMC>into(created));
        assertTrue(((checkAccountMC) AppTest.await(created)[0]).result);
        // "showCase" true marks the show case as already seen, which is why tests using
        // openAccount skip it.
        keys.edit().putString("PrivateKey", MasterFragmentShowCase.savePrivateKey(pair.getPrivate()))
                .putString("deviceID", "device-1").putBoolean("showCase", true).commit();
        return account();
    }

    private getAccountMC account() throws Exception {
        Object[] result = new Object[2];
        // Falls back to an empty device id when nothing has been stored under "deviceID".
        Api.getInstance().getAccountMC(keys.getString("deviceID", ""), AppTest.<getAccountMC>into(result));
        return (getAccountMC) AppTest.await(result)[0];
    }

    /**
     * Casts element 0 to the type the caller picks with this.<T>await.
     */
    private <T> T await(Object[] result) throws Exception {
        @SuppressWarnings("unchecked") T value = (T) AppTest.await(result)[0];
        return value;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Button button(Dialog dialog, String label) {
        List<View> all = new ArrayList<>();
        all(dialog.getWindow().getDecorView(), all);
        // Returns the first Button, in depth-first order, whose text equals the label; a missing
        // label fails the test.
        for (View v : all) if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        throw new AssertionError("no button " + label);
    }

    private static void all(View v, List<View> out) {
        out.add(v);
        // Pre-order walk: each view is added before its children, recursing through every
        // ViewGroup.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }

    /** A server that no longer answers. */
    private static String gone() {
        // Started and stopped at once, so requests to its URL fail.
        BackendStandIn gone = BackendStandIn.start(0);
        gone.stop();
        return gone.baseUrl();
    }

    /** Waits until the latest dialog says the text. */
    private void awaitSaid(String text) throws InterruptedException {
        List<String> said = new ArrayList<>();
        // Up to 100 rounds of 30 ms (about 3 s); each round rereads the latest dialog from
        // scratch, since a new dialog may have replaced the old one.
        for (int i = 0; i < 100 && !said.contains(text); i++) {
            host.run(30);
            said.clear();
            AppHost.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), said);
        }
        // The failure message lists every text the latest dialog showed.
        assertTrue(said.toString(), said.contains(text));
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        // A new BufferedImage is all black, so this writes a plain black JPEG of the given size
        // over the file and returns it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void newAccountThenCardShowsTheCvvEncryptedForThisDevice() throws Exception {
        // First pass with a dead URL: the overview screen must show the common error toast and
        // finish.
        App.getApp().setApiUrl(gone());
        host = new AppHost().start(MasterRegistrationOverviewActivity.class, null).run(500);
        assertEquals(host.current.getString(R.string.common_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current.isFinishing());
        App.getApp().setApiUrl(backend.baseUrl());
        host = new AppHost().start(MasterRegistrationOverviewActivity.class, null).run(500);
        assertTrue(host.texts().contains("Your prepaid card"));
        host.current.findViewById(R.id.master_next_button).performClick();
        host.runUntil(ProfileMasterActivity.class, 3000);
        Activity profile = host.current;
        int[] fields = {R.id.first_name, R.id.last_name, R.id.email, R.id.street, R.id.place, R.id.postal_code, R.id.country};
        String[] values = {"Ana", "Ilic", "ana@example.com", "Njegoseva 5", "Beograd", "11000", "Serbia"};
        // Fields and values are paired by index, so both arrays must stay in the same order.
        for (int i = 0; i < fields.length; i++) ((EditText) profile.findViewById(fields[i])).setText(values[i]);
        profile.findViewById(R.id.save_button).performClick();
        // Up to 300 runs of 50 ms for saving to finish the profile screen; a non-empty stored key
        // shows the account was made with this device's pair.
        for (int i = 0; i < 300 && !profile.isFinishing(); i++) host.run(50);
        assertTrue(profile.isFinishing());
        assertFalse(keys.getString("PrivateKey", "").isEmpty());

        Intent open = new Intent().putExtra("accountMC", account());
        Activity card = host.start(MasterMainActivity.class, open).current;
        // Here nothing set "showCase", so the card screen goes on to the show case; card keeps the
        // card screen for reading its views.
        host.runUntil(MasterShowCaseActivity.class, 3000);
        assertTrue("first run shows the show case", host.current instanceof MasterShowCaseActivity);
        String cvv = text(card, R.id.cvv);
        assertEquals(wallet.cvv2(account), cvv);
        assertTrue(cvv.matches("[0-9]{3}"));
        // Card number: a 5 then fifteen digits in groups of four; expiry: a month starting with 0
        // or 1, a slash, and two digits.
        assertTrue(text(card, R.id.accNo).matches("5[0-9]{3} [0-9]{4} [0-9]{4} [0-9]{4}"));
        assertTrue(text(card, R.id.validDate).matches("[01][0-9]/[0-9]{2}"));
        assertEquals("Ana Ilic", text(card, R.id.holderName));
        // A new account shows a zero balance and "---" for the missing last transaction.
        assertEquals("0.0 RSD", text(card, R.id.balanceAmountRSD));
        assertEquals("---", text(card, R.id.lastAmount));
    }

    @Test
    public void lastTransactionOpensTheTransactionList() throws Exception {
        openAccount();
        Object[] slip = new Object[2];
        Api.getInstance().getPaymentInstructionsMC("device-1", AppTest.<getPaymentInstructionMC>into(slip));
        // The creditor reference from the payment instructions ties the 5000 RSD bank payment to
        // this account; a 20 EUR purchase follows.
        wallet.bankPayment(account, 5000, this.<getPaymentInstructionMC>await(slip).template.instruction.creditor_reference);
        wallet.cardPurchase(account, 20, "EUR", "Book shop");

        host = new AppHost();
        Activity card = host.start(MasterMainActivity.class, new Intent().putExtra("accountMC", account())).run(500).current;
        // 5000 − 2344 = 2656: the 20 EUR purchase is booked as 2344 RSD, a rate of 117.2 RSD per
        // EUR.
        assertEquals("2656.0 RSD", text(card, R.id.balanceAmountRSD));
        assertEquals("2344.00 RSD", text(card, R.id.lastAmount));
        card.findViewById(R.id.lastTransaction).performClick();
        host.runUntil(MasterMainList.class, 3000);
        ListView list = host.current.findViewById(R.id.list_view);
        // Two rows: the bank payment and the purchase.
        assertEquals(2, list.getAdapter().getCount());
        // The extra run lets the rows be laid out before their texts are read.
        host.run(200);
        assertTrue(host.texts().contains("-2344.0 RSD ~ -20.0 EUR"));
        assertTrue(host.texts().contains("Book shop"));
        assertTrue(host.texts().contains("5000.0 RSD"));
    }

    @Test
    public void topUpFromCreditIsRefusedWithBothBalancesKeptAndTheCommissionTotalRight() throws Exception {
        getAccountMC opened = openAccount();
        // The checks below read these back as 60000 of phone credit and 0 on the card.
        backend.setBalance(account, 60000, 0, null);
        // The top-up screen reads the profile and the current balance, passed as a string.
        Intent open = new Intent().putExtra("profile", opened.profile).putExtra("balance", "60000.0");
        host = new AppHost();
        Activity topUp = host.start(MasterMainAddBalance.class, open).run(500).current;
        ((ValueSelector) topUp.findViewById(R.id.valueSelector)).setValue(55000);
        // 55000 at 2 % gives 1100, shown with a dot as thousands separator; the dialog below adds
        // it to a total of 56100.
        assertEquals("1.100 RSD", text(topUp, R.id.commissionAmount));
        topUp.findViewById(R.id.fakeButton).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        AppHost.collect(ask.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("56100.0 RSD will be taken from your phone credit, commission of 1.100 RSD included. Continue?"));
        button(ask, "Yes").performClick();
        // Waits up to 100 runs of 30 ms for a toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) host.run(30);

        // A refused top-up keeps the screen open and leaves both balances unchanged.
        assertEquals(topUp.getString(R.string.master_topup_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
        Object[] credit = new Object[2];
        Api.getInstance().getBalance(AppTest.<Balance>into(credit));
        assertEquals(60000, this.<Balance>await(credit).credit, 0.001);
        assertEquals(0, wallet.cardBalance(account), 0.001);

        topUp.findViewById(R.id.payByBank).performClick();
        host.runUntil(MasterMainAddBalanceByBank.class, 3000);
        assertTrue(host.texts().contains("160-0000000000001-00"));
        assertTrue(host.texts().contains("97"));
        // The Up item finishes the bank screen, and no progress dialog may stay behind.
        shadowOf(host.current).clickMenuItem(android.R.id.home);
        host.run(300);
        assertTrue(host.current.isFinishing());
        assertNull(host.dialog("progress"));

        // Set back by hand, since the bank screen became current.
        host.current = topUp;
        // With a dead URL, pay by bank must end in the common error toast with the progress dialog
        // gone.
        App.getApp().setApiUrl(gone());
        topUp.findViewById(R.id.payByBank).performClick();
        host.run(500);
        assertEquals(topUp.getString(R.string.common_error), ShadowToast.getTextOfLatestToast());
        assertNull(host.dialog("progress"));
    }

    @Test
    public void appointmentIsReservedThenCancelled() throws Exception {
        openAccount();
        // The ID photos are sent before booking.
        sendIdPhotos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host = new AppHost().start(MastercardAppointmentActivity.class, new Intent().putExtra("step", 0)).run(800);
        RecyclerView slots = host.current.findViewById(R.id.appointment_item_recycler);
        assertEquals(9, slots.getAdapter().getItemCount());
        slots.getChildAt(0).findViewById(R.id.confirm_appointment_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(800);

        Dialog booked = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) booked.findViewById(R.id.appointmentDateInfo)).getText().toString().startsWith("Your video call is on "));
        // Booking one slot leaves eight free on the backend.
        assertEquals(8, freeSlots());
        booked.findViewById(R.id.cancelEventBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not yet
        // After "not yet" the booking stays, so the latest dialog is the booked one again.
        host.run(300);
        booked = ShadowDialog.getLatestDialog();
        booked.findViewById(R.id.cancelEventBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(800);
        // Cancelling frees the slot on the backend, and the list still shows nine rows.
        assertEquals(9, freeSlots());
        assertEquals(9, slots.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3)); // past the cancelled slot's start
        // Three days later no activity has been started, so nothing is launched for the cancelled
        // slot.
        assertNull(shadowOf(host.current).getNextStartedActivity());
    }

    /** Both sides of the ID, as MasterRegisterActivity's pages send them after the check has begun. */
    private void sendIdPhotos() throws Exception {
        // A 1200×800 JPEG in the cache dir is used for both sides, "0" and "1", after the
        // registration is begun; each reply must contain "true".
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg"), 1200, 800);
        Object[] init = new Object[2];
        Api.getInstance().initMasterCardRegistration(AppTest.into(init));
        AppTest.await(init);
        for (String side : new String[] {"0", "1"}) {
            Object[] sent = new Object[2];
            Api.getInstance().sendMasterCardID(side, photo.getPath(), AppTest.<String>into(sent));
            assertTrue(this.<String>await(sent).contains("true"));
        }
    }

    /**
     * Counts free appointment events straight from the Api, without any screen.
     */
    private int freeSlots() throws Exception {
        Object[] free = new Object[2];
        Api.getInstance().getMCFreeRegistrationEvents(AppTest.<com.norrenix.models.ipay.IpayAvailableEvents>into(free));
        return this.<com.norrenix.models.ipay.IpayAvailableEvents>await(free).getAvailable_events().size();
    }

    @Test
    public void acceptedIdPhotoFromTheCameraMovesToTheBackPage() throws Exception {
        openAccount();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The identification type goes as the string "1" and the step as the int 0.
        Intent open = new Intent().putExtra("identification_type", "1").putExtra("identification_step", 0);
        host = new AppHost().start(MasterRegisterActivity.class, open).run(500);
        MasterRegisterActivity register = (MasterRegisterActivity) host.current;
        assertEquals(0, register.pager.getCurrentItem());
        register.findViewById(R.id.fragment_image_camera).performClick();
        host.run(300);
        Activity picker = host.current;
        // Tapping the camera option opens the media picker.
        assertTrue(picker instanceof ImageActivity);
        // listFiles()[0] expects the picker's file to be the only one in the Pictures dir; it is
        // overwritten with a 1600×1000 JPEG.
        jpeg(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0], 1600, 1000); // the camera app's photo
        // An OK camera result makes the picker finish with its own result.
        shadowOf(picker).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed on as if ImageActivity returned to the
        // register screen.
        shadowOf(register).receiveResult(new Intent(register, ImageActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits up to 100 runs of 30 ms for the pager to leave the front page.
        for (int i = 0; i < 100 && register.pager.getCurrentItem() == 0; i++) host.run(30);

        assertEquals(1, register.pager.getCurrentItem());
        assertFalse(register.isFinishing());
    }

    @Test
    public void editedAccountAndConfirmedIdDataReachTheAccount() throws Exception {
        getAccountMC opened = openAccount();
        host = new AppHost().start(ProfileMasterEditActivity.class, new Intent().putExtra("accountMC", opened)).run(300);
        Activity edit = host.current;
        // The edit screen is filled from the account extra.
        assertEquals("Beograd", text(edit, R.id.place));
        ((EditText) edit.findViewById(R.id.place)).setText("Novi Sad");
        edit.findViewById(R.id.save_button).performClick();
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) host.run(30);
        assertTrue(edit.isFinishing());
        // The new place is read back from the backend, not from the screen.
        assertEquals("Novi Sad", account().profile.address_place);

        sendIdPhotos();
        // user_id_data is read from the account after the photos are sent.
        host = new AppHost().start(MasterRegisterConfirmActivity.class, new Intent().putExtra("user_id_data", account().user_id_data)).run(300);
        Activity confirm = host.current;
        assertEquals("Ana", text(confirm, R.id.name_content));
        // Accepts the legal checkbox, confirms, takes OK in the first dialog, then waits for the
        // success text.
        confirm.findViewById(R.id.checkbox_legal).performClick();
        confirm.findViewById(R.id.button).performClick();
        button(ShadowDialog.getLatestDialog(), "OK").performClick();
        awaitSaid("Completed successfully.");
        button(ShadowDialog.getLatestDialog(), "OK").performClick();

        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The confirmed data reach the account: identification type 0 and the account active.
        assertEquals(0, (int) account().identification_type);
        assertTrue(account().is_active);

        // A second confirmation with the same data must fail with the generic error and leave no
        // progress dialog.
        confirm = host.start(MasterRegisterConfirmActivity.class, new Intent().putExtra("user_id_data", account().user_id_data)).run(300).current;
        confirm.findViewById(R.id.checkbox_legal).performClick();
        confirm.findViewById(R.id.button).performClick();
        button(ShadowDialog.getLatestDialog(), "OK").performClick();
        awaitSaid(confirm.getString(R.string.something_went_wrong)); // confirmed already
        assertNull(host.dialog("progress"));
    }
}
