/*
 * Shows one payment card account: it puts the card number, expiry, holder name and an
 * RSA-decrypted CVV2 on a two-sided card view, lists available and blocked balances in RSD and
 * EUR, and links to a top-up screen and a transaction list. onCreate reads the account from the
 * launching intent and shows a one-time showcase screen, flagged in the "KeyPair" preferences.
 * Then, based on identification_type, it offers or requires identification through
 * MasterRegisterActivity, or finishes. onResume resizes the card, fetches the account again
 * through Api with the stored deviceID and refills every view. The card turns either by a
 * tap-driven scaleX flip on HUAWEI devices or by a drag that starts near a screen edge on other
 * devices.
 */
package com.norrenix.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.devspark.robototextview.widget.RobotoTextView;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.balanceDetails;
import com.norrenix.models.getAccountMC;
import com.norrenix.models.lastTransactionMC;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class MasterMainActivity extends BaseActivity
{
    /**
     * Text views on the card faces; lastTr shows the amount of the most recent transaction.
     */
    private TextView accNO, valid, owner, cvv, lastTr;

    private RelativeLayout lastTransaction;
    private TextView balance, balanceEUR, reservedAmount, reservedAmountEUR;
    private RelativeLayout balanceLayout;

    private RelativeLayout card;
    private FrameLayout card_back;
    private FrameLayout card_front;

    /**
     * Animator sets inflated in loadAnimations; flipCard retargets mSetRightOut and mSetLeftIn on
     * each call, and mIsBackVisible records which face flipCard last brought forward.
     */
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    private AnimatorSet mSetRightOutBounce;
    private AnimatorSet mSetLeftInBounce;
    private boolean mIsBackVisible = false;
    private View mCardFrontLayout;
    private View mCardBackLayout;
    /**
     * Account being displayed, first taken from the "accountMC" intent extra and replaced by each
     * successful fetch in onResume.
     */
    private getAccountMC targetMC;
    /**
     * Preferences named "KeyPair", which hold the showCase flag, the deviceID sent with every Api
     * request, and the Base64 private key used by decryptCCV.
     */
    SharedPreferences SP = null;
    SharedPreferences.Editor SPE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_main);
        Log.i("VESA", "___" + getResources().getDisplayMetrics().density + "----" + getResources().getDisplayMetrics());
        // findViews must run before changeCameraDistance, which sets camera distance on the two
        // layouts it assigns.
        findViews();
        loadAnimations();
        changeCameraDistance();

        SP = getApplicationContext().getSharedPreferences("KeyPair", MODE_PRIVATE);
        SPE = SP.edit();

        // The steps below read fields of targetMC without checks, so the activity needs the
        // "accountMC" extra to start.
        if (getIntent().getExtras() != null)
        {
            targetMC = getIntent().getParcelableExtra("accountMC");
        }

        Log.i("VESA", "__GET__"+ SP.getBoolean("showCase", false) + targetMC);

        // The showcase screen opens only on the first launch; commit writes the flag
        // synchronously, so the next onCreate finds it set and skips the screen.
        if(!SP.getBoolean("showCase", false)){
            startMasterShowCaseActivity(targetMC.is_active);
            SPE.putBoolean("showCase", true);
            SPE.commit();
        }

        accNO = (TextView) findViewById(R.id.accNo);
        valid = (TextView) findViewById(R.id.validDate);
        owner = (TextView) findViewById(R.id.holderName);
        cvv = (TextView) findViewById(R.id.cvv);

        card_back = (FrameLayout) findViewById(R.id.card_back);
        card_front = (FrameLayout) findViewById(R.id.card_front);
        card = (RelativeLayout) findViewById(R.id.cardSection);
        RobotoTextView number = (RobotoTextView) findViewById(R.id.number);

        // Only the front face starts visible; both touch handlers rely on exactly one face being
        // visible at a time.
        card_back.setVisibility(View.INVISIBLE);

        final Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Integer division gives the divisor that maps a drag distance in pixels to degrees. For
        // example, width 1080 gives 6, so a raw X of 540 becomes 90 degrees; width 720 gives 4.
        scale = (width / 180);
        Log.i("VESA","************+++*" + Build.MANUFACTURER + width);

        // Must follow the findViewById calls above, because fillContent writes into accNO, valid,
        // owner and cvv.
        fillContent(targetMC);

        // Stays empty if the date cannot be parsed, so the type "1" message then shows no date.
        String register_before = "";

        Log.d("VESA","is_active:" + targetMC.register_before + "--" + (Integer.valueOf(0).equals(targetMC.identification_type) + "---" + (Integer.valueOf(1).equals(targetMC.identification_type))));
        try {
            // Converts a "yyyy-MM-ddThh:mm:ss" timestamp into day.month.year for the dialog text;
            // any parse failure is caught and only printed.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
            register_before = sdf.format(sdf2.parse(targetMC.register_before));
        }
        catch (Exception ex) {
            // Could not be parsed!
            ex.printStackTrace();
        }
        // identification_type is boxed, so a null value becomes the text "null" and matches none
        // of the branches below.
        type = String.valueOf(targetMC.identification_type);
        // A null step leaves the field at its default of 0, which is then passed to the register
        // screen.
        if (targetMC.identification_step != null) identification_step = targetMC.identification_step;
        Log.d("VESA", "-stavljam :" + type);
        Log.d("VESA", "-stavljam :" + type);
        // Type "1" offers identification as optional: Cancel only dismisses the dialog, and the
        // card screen stays usable.
        if(type.equals("1"))
        {
            Log.d("VESA", "-stavljam usao:" + type);
            final PrettyDialog pDialog = new PrettyDialog(this);
            pDialog
                    .setTitle(getString(R.string.master_ident_title_opt));

            // The dialog's own title view is looked up to shrink its text; the null check keeps
            // the code working if that id is not present.
            TextView title  = ((TextView) pDialog.findViewById(R.id.tv_title));
            if (title != null) {
                title.setTextSize(10);
            }

            // The parsed deadline is placed into the localized format string.
            pDialog.setMessage(String.format(getString(R.string.master_ident_opt), register_before));

            TextView message  = ((TextView) pDialog.findViewById(R.id.tv_message));
            if (message != null) {
                message.setTextSize(10);
            }

            pDialog
                    .setIcon(
                            R.drawable.pdlg_icon_info,
                            R.color.primary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                }
                            })
                    .addButton(
                            getString(R.string.cancel),
                            R.color.pdlg_color_white,
                            R.color.primary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    pDialog.dismiss();
                                }
                            })
                    .addButton(
                            getString(R.string.ok),
                            R.color.pdlg_color_white,
                            R.color.primary,
                            new PrettyDialogCallback() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(getApplicationContext(), MasterRegisterActivity.class);
                                    Bundle b = new Bundle();
                                    // The register screen receives the type, the user's id data
                                    // and the step to resume from.
                                    b.putString("identification_type", type);
                                    b.putParcelable("user_id_data", targetMC.user_id_data);
                                    b.putInt("identification_step", identification_step);


                                    Log.d("VESA", "stavljam type:" + type);
                                    Log.d("VESA", "stavljam identification_step:" + targetMC.identification_step);

                                    intent.putExtras(b);
                                    // Request code 1 is what onActivityResult checks; a cancelled
                                    // result there also closes this activity.
                                    startActivityForResult(intent, 1);
                                    pDialog.dismiss();
                                }
                            }
                    )

                    .show();

            }
        else if(type.equals("2"))
            {
                Log.d("VESA", "-stavljam usao:" + type);
                final PrettyDialog pDialog = new PrettyDialog(this);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);

                pDialog
                        .setTitle(getString(R.string.master_ident_title));
                TextView title  = ((TextView) pDialog.findViewById(R.id.tv_title));
                if (title != null) {
                    title.setTextSize(10);
                }

                pDialog.setMessage(getString(R.string.master_ident));

                TextView message  = ((TextView) pDialog.findViewById(R.id.tv_message));
                if (message != null) {
                    message.setTextSize(10);
                }

                pDialog
                        .setIcon(
                                R.drawable.pdlg_icon_info,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                        .addButton(
                                getString(R.string.no),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();
                                        close();
                                    }
                                })
                        .addButton(
                                getString(R.string.ok),
                                R.color.pdlg_color_white,
                                R.color.primary,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(getApplicationContext(), MasterRegisterActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString("identification_type", type);
                                        b.putParcelable("user_id_data", targetMC.user_id_data);
                                        b.putInt("identification_step", targetMC.identification_step);


                                        Log.d("VESA", "stavljam type:" + type);
                                        Log.d("VESA", "stavljam identification_step:" + targetMC.identification_step);

                                        intent.putExtras(b);
                                        startActivityForResult(intent, 1);
                                        pDialog.dismiss();
                                    }
                                }
                        )

                        .show();
            }
        else if(type.equals("3"))
        {
            finish();
            Log.i("VESA", "ELSE stavljam  " +type);
        }

        Log.i("VESA", "__android.os.Build.MANUFACTURER " + android.os.Build.MANUFACTURER + card.isHardwareAccelerated());
        // On HUAWEI devices the card flips on tap instead of tracking a drag, and the number field
        // shows a touch hint.
        if(Build.MANUFACTURER.equals("HUAWEI")) {
            number.setText(getResources().getText(R.string.globaltel_mastercard_touch_text));

            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Makes sure exactly one face is visible before the flip starts; the face is
                    // actually swapped halfway, in oa1's end listener.
                    if (card_front.getVisibility() == View.VISIBLE){
                        card_front.setVisibility(View.VISIBLE);
                        card_back.setVisibility(View.INVISIBLE);
                    }
                    else {
                        card_front.setVisibility(View.INVISIBLE);
                        card_back.setVisibility(View.VISIBLE);
                    }

                    // The card squeezes to zero width, the faces swap while it is edge-on, and
                    // then it widens again. Both animators use the default duration.
                    final ObjectAnimator oa1 = ObjectAnimator.ofFloat(card, "scaleX", 1f, 0f);
                    final ObjectAnimator oa2 = ObjectAnimator.ofFloat(card, "scaleX", 0f, 1f);
                    oa1.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (card_front.getVisibility() == View.VISIBLE){
                                card_front.setVisibility(View.INVISIBLE);
                                card_back.setVisibility(View.VISIBLE);
                            }
                            else {
                                card_front.setVisibility(View.VISIBLE);
                                card_back.setVisibility(View.INVISIBLE);
                            }
                            // Started only after the swap, so the other face is what appears as
                            // the card widens.
                            oa2.start();
                        }
                    });
                    oa1.start();

                }
            });
        }
        else {
            // Rotates the visible card side while dragging from near a screen edge
            card.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    double dRotation = Math.toDegrees(Math.atan2(event.getX() - (display.getWidth() / 2), (display.getWidth() / 2) - event.getX()));

                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {


                        // Crossing the screen's vertical midline during a drag toggles frontSide.
                        // For example, with width 1080, a previous X of 560 followed by a raw X of
                        // 530 counts as a leftward crossing.
                        case MotionEvent.ACTION_MOVE:
                            if (enableRotation) {
                                if (event.getRawX() < mPreviousX && mPreviousX >= display.getWidth() / 2 && event.getRawX() < display.getWidth() / 2) {
                                    Log.d("VESA","Levoooo");
                                    frontSide = !frontSide;

                                } else if (event.getRawX() > mPreviousX && mPreviousX <= display.getWidth() / 2 && event.getRawX() > display.getWidth() / 2) {
                                    Log.d("VESA","DESNO");
                                    frontSide = !frontSide;

                                }



                                // In the left half the angle is rawX/scale, which is positive and
                                // runs from 0 at the edge to 90 at the midline. In the right half
                                // it is (rawX-width)/scale, which is negative and runs from -90 to
                                // 0. With width 1080 and scale 6, X 270 gives 45 and X 810 gives
                                // -45.
                                if (event.getRawX() < display.getWidth() / 2) {

                                    if (frontSide) {
                                        card_front.setVisibility(View.VISIBLE);
                                        card_back.setVisibility(View.INVISIBLE);
                                        card_front.setRotationY((int) (event.getRawX()) / scale);
                                    } else {
                                        card_back.setVisibility(View.VISIBLE);
                                        card_front.setVisibility(View.INVISIBLE);
                                        card_back.setRotationY((int) (event.getRawX()) / scale);
                                    }


                                } else {

                                    if (frontSide) {
                                        card_front.setVisibility(View.VISIBLE);
                                        card_back.setVisibility(View.INVISIBLE);


                                        card_front.setRotationY((int) (event.getRawX() - display.getWidth()) / scale);

                                    } else {
                                        card_back.setVisibility(View.VISIBLE);
                                        card_front.setVisibility(View.INVISIBLE);

                                        card_back.setRotationY((int) (event.getRawX() - display.getWidth()) / scale);

                                    }
                                }


                            }
                            break;

                        // Rotation is enabled only when the touch starts in the outer fifth on
                        // either side. With width 1080 that means X below 216 or above 864. Every
                        // new touch recomputes this.
                        case MotionEvent.ACTION_DOWN:

                            if (event.getRawX() < display.getWidth() / 2)
                                enableRotation = event.getRawX() * 5 < display.getWidth();
                            else {
                                enableRotation = event.getRawX() > display.getWidth() * 0.80;
                            }
                            break;

                        // On release both faces spring back to 0 degrees over 200 ms, whichever of
                        // them was rotated.
                        case MotionEvent.ACTION_UP:
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(card_front, "rotationY",
                                    card_front.getRotationY(), 0);
                            animator1.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator1.setDuration(200);
                            animator1.start();

                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(card_back, "rotationY",
                                    card_back.getRotationY(), 0);
                            animator2.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator2.setDuration(200);
                            animator2.start();
                            break;
                    }

                    // Saved after every event so the next move can tell which way the finger went
                    // relative to the midline.
                    mPreviousX = x;
                    mPreviousY = y;
                    // Consuming every event keeps the move and up events of the gesture coming to
                    // this listener.
                    return true;
                }
            });
        }

        android.util.Log.d("VESA","MasterMainActivity" +targetMC);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    /**
     * Stays empty until onCreate sets it; onPrepareOptionsMenu reads it to decide whether the edit
     * item is visible.
     */
    public String type = "";
    public int identification_step = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the register screen started with request code 1: OK keeps this screen, after
        // which onResume fetches the account again, while a cancel also finishes this screen.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                Log.d("VESA","MasterMainActivity  onActivityResult -1");
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("VESA","MasterMainActivity  onActivityResult 0");
                finish();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For identification type "0" the profile edit entry (item1) is hidden.
        if(type.equals("0"))
            menu.findItem(R.id.item1).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mastercard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills every account view from the given account. It runs once from onCreate and again after
     * each successful fetch in onResume, so it sets all values and listeners again on each call.
     */
    public void fillContent(getAccountMC targetMC) {
        String card_number = targetMC.mastercard_details.secret_data.card_number;
        List<String> list = new ArrayList<String>();
        // Cuts the card number into groups of four characters. Because of list.get(3) below, the
        // number needs at least 13 characters; only the first four groups are shown, and anything
        // past 16 characters is left out.
        for (int i = 0; i < card_number.length(); i += 4) {
            list.add(card_number.substring(i, Math.min(card_number.length(), i + 4)));
        }

        accNO.setText(list.get(0) + " " + list.get(1) + " " + list.get(2) + " " + list.get(3));
        String formatted = "";
        try {

            // The expiry timestamp is parsed with a 24-hour pattern and shown as MM/yy; if parsing
            // fails the field shows "--/--".
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatted = sdf.format(sdf2.parse(targetMC.mastercard_details.secret_data.expiry_date));
        }
        catch (Exception ex) {
            // Could not be parsed!
            ex.printStackTrace();
            formatted =  "--/--";
        }
        valid.setText(formatted);
        owner.setText(targetMC.profile.first_name + " " + targetMC.profile.last_name);
        // Shows an empty string whenever decryption fails.
        cvv.setText(decryptCCV(targetMC));

        // Looked up on each call; the views are the same ones each time, so repeated calls just
        // overwrite their text.
        reservedAmount = (TextView)findViewById(R.id.reservedAmount);
        reservedAmountEUR = (TextView)findViewById(R.id.reservedAmountEUR);
        balance = (TextView)findViewById(R.id.balanceAmountRSD);
        balanceEUR = (TextView)findViewById(R.id.balanceAmountEUR);
        lastTr = (TextView)findViewById(R.id.lastAmount);

        // Each entry is matched on currency and kind. Entries that are neither RSD available, EUR
        // available nor RSD blocked all fall into the last branch and write reservedAmountEUR. A
        // later entry for the same slot overwrites an earlier one.
        for(balanceDetails it : targetMC.balance_details){
            if(it.currency.equals("RSD") && it.balanceKind.equals("available")){
                balance.setText(it.amount.toString() + " RSD");
            }else  if(it.currency.equals("EUR") && it.balanceKind.equals("available")){
                balanceEUR.setText(it.amount.toString()+ " EUR");
            }else  if(it.currency.equals("RSD") && it.balanceKind.equals("blocked")){
                reservedAmount.setText(it.amount.toString()+ " RSD");
            }else {
                reservedAmountEUR.setText(it.amount.toString()+ " EUR");
            }
        }

        balanceLayout = (RelativeLayout) findViewById(R.id.balance);
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The top-up screen gets the profile and the current credit from the App's
                    // balance; any exception while building the intent is only printed.
                    Intent intent = new Intent(getApplicationContext(), MasterMainAddBalance.class);
                    Bundle b = new Bundle();
                    b.putParcelable("profile", targetMC.profile);
                    b.putString("balance", String.valueOf(App.getApp().getCurrBalance().credit));
                    intent.putExtras(b);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        lastTransaction = (RelativeLayout) findViewById(R.id.lastTransaction);
        // Only the first transaction's local amount is shown, and the click listener is attached
        // only when at least one transaction exists.
        if(targetMC.last_transaction != null && targetMC.last_transaction.transactions != null && !targetMC.last_transaction.transactions.isEmpty()) {
            lastTr.setText(targetMC.last_transaction.transactions.get(0).amount_local + " RSD");
            lastTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // The full list is fetched by deviceID. The progress dialog is dismissed in
                    // both callbacks, and a failure only logs, leaving the user on this screen.
                    Api.getInstance().getTransactions(SP.getString("deviceID", ""), new RequestListener<lastTransactionMC>() {
                        @Override
                        public void onRequestFailure(VolleyErrorPlus error) {
                            dismissProgressDialog();
                            Log.d("VESA", "registerDeviceAndStart getAccountMC onRequestFailure" + error.getMessage());

                        }

                        @Override
                        public void onRequestSuccess(lastTransactionMC transactionList) {
                            dismissProgressDialog();
                            Log.d("VESA", "registerDeviceAndStart getAccountMC onRequestSuccess" + transactionList);
                            try {
                                Intent intent = new Intent(getApplicationContext(), MasterMainList.class);
                                Bundle b = new Bundle();
                                b.putParcelable("transactionList", transactionList);
                                intent.putExtras(b);
                                startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                }
            });
        }
        else {
            lastTr.setText("---");
        }
        android.util.Log.d("VESA"," check onRequestSuccess getAccountMC onRequestFailure " + targetMC.mastercard_details);

        // Closes any progress dialog left from the caller, then runs the short wobble on the front
        // face.
        dismissProgressDialog();
        flipCardBounce(card);
    }

    /**
     * Runs after onCreate too, so on first launch the views are filled from the intent extra and
     * then again from the network.
     */
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d("VESA","resume " +targetMC);


        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        ViewGroup.LayoutParams mParams = card.getLayoutParams();
        // Card height is 0.68 of the screen width and is truncated to an int; for example, width
        // 1080 gives 734.
        mParams.height = new Double(width * 0.68).intValue();
        card.setLayoutParams(mParams);
        // A failed fetch only logs and keeps whatever content is already shown.
        Api.getInstance().getAccountMC(SP.getString("deviceID", ""), new RequestListener<getAccountMC>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                Log.d("VESA","check onRequestSuccess getAccountMC onRequestFailure" + error.getMessage());
            }

            @Override
            public void onRequestSuccess(getAccountMC call) {
                targetMC = call;
                fillContent(targetMC);
            }
        });
    }

    /**
     * Decrypts the CVV2 with RSA/ECB/PKCS1Padding through the "BC" provider. It uses the private
     * key stored as Base64 under "PrivateKey", and the ciphertext is Base64 too. The plaintext
     * bytes are read as UTF-16LE, so each character takes two bytes. Any failure in lookup,
     * decoding or decryption is logged, and the empty default is returned.
     */
    public String decryptCCV(getAccountMC target){
        String retVal = "";
        final Cipher cipher;
        byte[] decrypted;
        try {

            android.util.Log.e("VESA", "RSA decryptAndStart " + target);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            PrivateKey PRIVATE_KEY   = loadPrivateKey(SP.getString("PrivateKey", ""));
            cipher.init(Cipher.DECRYPT_MODE, PRIVATE_KEY);
            decrypted = cipher.doFinal(Base64.decode(target.mastercard_details.secret_data.cvv2, Base64.DEFAULT));
            retVal = new String(decrypted, StandardCharsets.UTF_16LE);
        } catch (Exception e) {
            android.util.Log.e("VESA", "RSA decryption error");
        }

        return retVal;
    }

    /**
     * Turns a Base64 PKCS#8 string into an RSA private key. Invalid key data makes KeyFactory
     * throw a GeneralSecurityException to the caller. The decoded bytes are zero-filled once the
     * key object has been built.
     */
    public static PrivateKey loadPrivateKey(String key64) throws GeneralSecurityException {
        byte[] clear = android.util.Base64.decode(key64, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(clear);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        PrivateKey priv = fact.generatePrivate(keySpec);
        Arrays.fill(clear, (byte) 0);
        return priv;
    }

    /**
     * The showcase screen is told whether the account is active.
     */
    private void startMasterShowCaseActivity(boolean is_active) {
        Intent intent = new Intent(getApplicationContext(), MasterShowCaseActivity.class);

        Bundle b = new Bundle();
        b.putBoolean("is_active", is_active);
        intent.putExtras(b);

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; item1 opens profile editing with the current account, which
        // may already be the version refreshed by onResume.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if(item.getItemId() == R.id.item1) {
            Intent intent = new Intent(getApplicationContext(), ProfileMasterEditActivity.class);
            Log.d("VESA","edit " +targetMC);
            Bundle b = new Bundle();
            b.putParcelable("accountMC", targetMC);
            intent.putExtras(b);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drag state shared by the touch listener: the last X, the pixels-per-degree divisor set in
     * onCreate, whether the current touch started in an edge zone, and which face the drag is
     * showing.
     */
    private float mPreviousX;
    private float mPreviousY;
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    private float scale;
    private boolean enableRotation = false;
    private boolean frontSide = true;
    private int mActivePointerId = -1;

    private void changeCameraDistance() {
        try {
            Log.d("VESA",getResources().getDisplayMetrics().density + "----" + getResources().getDisplayMetrics());
            // Camera distance is scaled by density, for example 3.0 times 11000 gives 33000, which
            // keeps the Y rotation from looking too deep; any exception is only printed.
            final float distance = getResources().getDisplayMetrics().density*11000;
            mCardFrontLayout.setCameraDistance(distance);
            mCardBackLayout.setCameraDistance(distance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each animator resource is cast to AnimatorSet, so each must have a set as its root element.
     */
    private void loadAnimations() {
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
        mSetRightOutBounce = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation_bounce);
        mSetLeftInBounce = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation_bounce);
    }

    private void findViews() {
        mCardBackLayout = findViewById(R.id.card_back);
        mCardFrontLayout = findViewById(R.id.card_front);
    }

    /**
     * Runs a wobble on the front face: 0 to 3 degrees over 500 ms, then 3 to -3 and -3 to 0 at 200
     * ms each, chained through end listeners, for 900 ms in total. The target argument is used
     * only for logging.
     */
    public void flipCardBounce(View target) {
        Log.i("VESA", " view.getCameraDistance() " +  target.getCameraDistance());
        Log.i("VESA", " view.getCameraDistance() 2 " +  target.getCameraDistance());
        final ObjectAnimator oAnimator1 = ObjectAnimator.ofFloat(card_front, "rotationY", 0f, 3f);
        final ObjectAnimator oAnimator2 = ObjectAnimator.ofFloat(card_front, "rotationY", 3f, -3f);
        final ObjectAnimator oAnimator3 = ObjectAnimator.ofFloat(card_front, "rotationY", -3f, 0f);

        oAnimator1.setTarget(card_front);
        oAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        oAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        oAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());
        oAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                oAnimator2.setDuration(200);
                oAnimator2.start();



            }
        });

        oAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                oAnimator3.setDuration(200);
                oAnimator3.start();
            }
        });

        oAnimator1.setDuration(500);
        oAnimator1.start();
    }
    /**
     * Called by the "No" button of the mandatory identification dialog.
     */
    public void close(){
        finish();
    }
    /**
     * The "out" set animates the face now in front and the "in" set the hidden one, then the flag
     * flips, so the next call swaps the targets. The argument is not read.
     */
    public void flipCard(View view) {
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

}
