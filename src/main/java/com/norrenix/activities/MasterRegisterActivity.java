/*
 * Runs the ID-photo step of a card registration flow on a two-page pager that the user cannot
 * swipe, with the ID front at index 0 and the back at index 1. Intent extras pick the start: step
 * 0 asks the server to initialize registration, step 1 opens on the back page, step 3 hands the
 * user data to a confirm screen and closes, and any other step closes with a toast. Each picked
 * image is uploaded using the current page index as the side. A successful upload advances from
 * front to back, or from back to the appointment screen. Every server or parse error goes through
 * one modal dialog that ends the activity as cancelled.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrenix.R;
import com.norrenix.fragments.MasterFragmentRegister;
import com.norrenix.models.ipay.IpayInitializeRegistrationResponse;
import com.norrenix.models.user_id_data;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.CustomViewPager;
import com.norrenix.utils.StringHelper;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterRegisterActivity extends BaseActivity {
    MyPageAdapter pageAdapter;
    public Boolean showFirst = false;
    private ViewPagerIndicator circlePageIndicator;
    public CustomViewPager pager = null;
    /**
     * Page index on which the dot indicator is hidden; with two pages, index 1 is the back page,
     * so the dots show only on the front page.
     */
    public int last_page_pos = 1;
    /**
     * Replaced in onCreate by the intent extra; the close button calls equals on it, so the extra
     * must be present by the time the button is pressed.
     */
    public String identification_type = "";
    /**
     * Defaults to 0 when the extra is missing, which selects the server-initialization path in
     * onCreate.
     */
    public int identification_step = 0;
    /**
     * Passed through unchanged to the confirm screen when the step is 3.
     */
    public user_id_data ud;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_register_page_view);
        // The adapter is built before the extras are read, so both pages exist whatever step the
        // activity starts on.
        List<Fragment> fragments = getFragments();
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        getSupportActionBar().hide();
        identification_type = getIntent().getStringExtra("identification_type");
        identification_step = getIntent().getIntExtra("identification_step",0);
        ud = getIntent().getParcelableExtra("user_id_data");
        pager = (CustomViewPager) findViewById(R.id.pager_register);
        // Paging is disabled and every touch is consumed, so pages change only through
        // setCurrentItem calls made by this class.
        pager.setPagingEnabled(false);
        pager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ImageButton x_button = (ImageButton) findViewById(R.id.x_button_register);
        Log.d("TOMA","1identification_type "+identification_type);
        Log.d("TOMA","user_id_data MRA "+ud);
        x_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("TOMA","2identification_type "+identification_type);
                // Types "1" and "2" close the screen as cancelled; any other type closes it as OK.
                if(identification_type.equals("2") || identification_type.equals("1")) {
                    setResult(RESULT_CANCELED, new Intent());
                }else {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        });
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Fires on page changes made by setCurrentItem; the listener can reference the
                // indicator before it is assigned below, because it only runs once a page is
                // selected.
                if (position == last_page_pos) {
                    circlePageIndicator.setVisibility(View.GONE);
                } else {
                    circlePageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        circlePageIndicator = (ViewPagerIndicator) findViewById(R.id.pager_title);
        circlePageIndicator.initWithViewPager(pager);
        // Touches on the dots are consumed as well, so tapping them cannot move the pager.
        circlePageIndicator.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Log.d("TOMA", "onCreate - identification_step: " + identification_step);
        //set initial page
        switch (identification_step) {
            case 0:
                initializeMastercardRegistrationProcess();
                break;
            case 1:
                pager.setCurrentItem(identification_step);
                break;
            case 3:
                Intent mrc = new Intent(getApplicationContext(), MasterRegisterConfirmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user_id_data", ud);
                com.activeandroid.util.Log.d("TOMA","stavljam user_id_data :"+ud);
                mrc.putExtras(bundle);
                // The confirm screen is started for a result, and this activity finishes right
                // after, on the same call path.
                startActivityForResult(mrc, 1);
                finish();
                break;
            default:
                Log.e("Petra", "POGRESAN identification_step: " + identification_step);
                Toast.makeText(getApplicationContext(), "Došlo je do nepravilnosti u procesu registracije", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<Fragment>();
        // Index 0 shows the front of the ID and index 1 the back; the upload below sends this
        // index as the side.
        fList.add(MasterFragmentRegister.newInstance(R.drawable.mastercard_verification_id_front, getString(R.string.master_register_front_head), getString(R.string.master_register_front), 1));
        fList.add(MasterFragmentRegister.newInstance(R.drawable.mastercard_verification_id_back, getString(R.string.master_register_back_head), getString(R.string.master_register_back), 2));
        return fList;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TOMA", "onActivityResult 1 -"+requestCode+"--"+resultCode);
        // the captured ID image, uploaded for the current page's side of the ID
        if (requestCode==ImagePicker.IMAGE_PICKER_REQUEST_CODE && data != null) {
            try {
                showProgressDialog();
                ArrayList<String> filePaths = data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH);
                // Only the first returned path is used; the file is turned into a Uri and back
                // into an absolute path for the upload.
                Uri uri = Uri.fromFile(new File(filePaths.get(0)));
                Log.d("TOMA", "Page: " + pager.getCurrentItem() + " onActivityResult 2 -" + new File(uri.getPath()).getAbsolutePath());
                // The side is the page index as a string, e.g. "0" while the front page is showing
                // and "1" on the back page.
                Api.getInstance().sendMasterCardID(String.valueOf(pager.getCurrentItem()), new File(uri.getPath()).getAbsolutePath(),
                        new RequestListener<String>() {
                            @Override
                            public void onRequestSuccess(final String response) {
                                Log.d("Petra", " --- onRequestSuccess: " + response);
                                if(StringHelper.isJSONValid(response)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A missing or non-boolean "result" key throws
                                        // JSONException, which leads to the generic upload-failed
                                        // dialog.
                                        if(jsonObject.getBoolean("result")) {
                                            dismissProgressDialog();
                                            // Example: an upload from page 0 moves the pager to
                                            // page 1; an upload from page 1 opens the appointment
                                            // screen at step 0, returns OK and closes.
                                            if (pager.getCurrentItem() < 1) {
                                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(),MastercardAppointmentActivity.class);
                                                intent.putExtra("step",0);
                                                startActivity(intent);
                                                MasterRegisterActivity.this.setResult(RESULT_OK,new Intent());
                                                MasterRegisterActivity.this.finish();
                                            }
                                        }else{
                                            Log.w("Petra","Upload pic unsuccessful");
                                            // The server's error_code becomes the dialog title and
                                            // error_message becomes its body.
                                            showErrorHandlerDialog(jsonObject.getString("error_code"), jsonObject.getString("error_message"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("Petra","Upload pic - json exception: " + e);
                                        showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_pic_upload_failed));
                                    }
                                }else{
                                    Log.w("Petra","Upload pic failed - bad json");
                                    showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_pic_upload_failed));
                                }
                            }

                            @Override
                            public void onRequestFailure(final VolleyErrorPlus error) {
                                dismissProgressDialog();
                                Log.d("TOMA", "onRequestFailure ds " + error.getMessage());
                                try {
                                    // Server error bodies that parse as JSON supply the dialog
                                    // text; a null or non-JSON message falls back to the generic
                                    // upload-failed text.
                                    if (error.getMessage() != null &&
                                            StringHelper.isJSONValid(error.getMessage())) {
                                        JSONObject jsonObject = new JSONObject(error.getMessage());
                                        Log.d("TOMA", jsonObject.getString("error_code"));
                                        Log.d("TOMA", jsonObject.getString("error_message"));
                                        showErrorHandlerDialog(jsonObject.getString("error_code"),
                                                jsonObject.getString("error_message"));
                                    }else{
                                        showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_pic_upload_failed));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dismissProgressDialog();
                                    Log.e("Petra","Greska: " + e);
                                    showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_pic_upload_failed));
                                }
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Results from other screens, such as the appointment or confirm screens, are handled
        // here: a cancel returns the pager to the front page.
        if (resultCode == RESULT_CANCELED && requestCode != ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            pager.setCurrentItem(0);
        }
        // OK from any other screen is passed up to this activity's caller and the activity closes;
        // other result codes are ignored.
        if (resultCode == RESULT_OK && requestCode != ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Called only for step 0. A successful response with result true changes nothing on screen,
     * and the user stays on the front page.
     */
    private void initializeMastercardRegistrationProcess() {
        Api.getInstance().initMasterCardRegistration(new RequestListener<IpayInitializeRegistrationResponse>() {
            @Override
            public void onRequestSuccess(final IpayInitializeRegistrationResponse response) {
                Log.d("Petra", " InitMasterCardReg - onRequestSuccess: " + response);
                if(!response.result) {
                    // With result false, the server's error fields become the dialog title and
                    // body, and pressing OK then closes the screen.
                    showErrorHandlerDialog(response.error_code, response.error_message);
                }
            }

            @Override
            public void onRequestFailure(final VolleyErrorPlus error) {
                // Failure handling mirrors the upload failure, but the fallback text says
                // registration is unavailable instead of that the upload failed.
                dismissProgressDialog();
                Log.d("Petra", " InitMasterCardReg - onRequestFailure: " + error.getMessage());
                try {
                    if (error.getMessage() != null &&
                            StringHelper.isJSONValid(error.getMessage())) {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        Log.d("Petra", jsonObject.getString("error_code"));
                        Log.d("Petra", jsonObject.getString("error_message"));
                        showErrorHandlerDialog(jsonObject.getString("error_code"),
                                jsonObject.getString("error_message"));
                    }else{
                        showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_unavailable));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    Log.e("Petra","Greska: " + e);
                    showErrorHandlerDialog(getString(R.string.error), getString(R.string.master_register_unavailable));
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its icon callback does nothing, so the OK button is the
     * only way out. That button always dismisses the dialog, sets RESULT_CANCELED and finishes the
     * activity. The returned dialog is not used by any caller here.
     */
    private PrettyDialog showErrorHandlerDialog(String errorTitle, String errorMessage) {
        final PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle(errorTitle).
                setMessage(errorMessage).
                setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                    }
                }).
                addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        pDialog.dismiss();
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                }).show();
        return pDialog;
    }
}
