/*
 * Lets the user book, view, cancel and join a timed video appointment, first making sure camera
 * and microphone permissions are granted. After the permission check, executeActivityInit either
 * asks the server for an existing booking or loads the free slots into the shared appointmentList
 * that backs the RecyclerView adapter. Booking a slot, or finding an existing booking, stores it
 * in selected_appointment and opens a non-cancelable dialog whose CountDownTimer enables joining
 * in the last 15 minutes. Joining opens WebviewActivity with the booking URL. Every network or
 * parsing error shows an alert whose confirmation closes the screen.
 */
package com.norrenix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrenix.R;
import com.norrenix.adapters.MasterCardAppointmentAdapter;
import com.norrenix.models.JsonResponseTemplate;
import com.norrenix.models.MasterCardReservationResponse;
import com.norrenix.models.ipay.IpayAvailableEvents;
import com.norrenix.models.ipay.IpayEventAppointment;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.utils.PermissionHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class MastercardAppointmentActivity extends BaseActivity {

    /**
     * The same list instance is handed to the adapter, so it is filled and cleared in place and
     * then refreshed with notifyDataSetChanged rather than replaced.
     */
    List<IpayEventAppointment> appointmentList = new ArrayList<>();
    MasterCardAppointmentAdapter appointmentAdapter;
    RecyclerView recyclerView;
    /**
     * Mirrors the server's result flag from the last status or booking call, and is reset to false
     * after a cancellation.
     */
    boolean appointmentIsActive = false;
    /**
     * The booked appointment currently shown in the dialog. It is set when an existing booking is
     * found or a new one succeeds, read by goToAppointment and cancelAppointment, and cleared
     * after cancelling.
     */
    IpayEventAppointment selected_appointment;

    /**
     * Stays null until displayAppointmentDialog builds a countdown, and is replaced each time the
     * dialog is rebuilt.
     */
    CountDownTimer timer = null;
    /**
     * Toggled by onResume and onPause so the countdown's onFinish only opens the video screen
     * while this activity is in the foreground.
     */
    boolean activityVisible = true;

    /**
     * Request code for the WebviewActivity launch, although onActivityResult reacts to the result
     * code alone.
     */
    public static final int APPOINTMENT_REQ_CODE = 4123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog stays up through the permission flow and the first network call, and
        // is dismissed by the success handlers.
        showProgressDialog();
        setContentView(R.layout.activity_mastercard_appointment);
        getSupportActionBar().setTitle(R.string.appointment_activity_title);

        recyclerView = findViewById(R.id.appointment_item_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The click callback reports only an adapter position, which is mapped back to the item in
        // appointmentList.
        appointmentAdapter = new MasterCardAppointmentAdapter(this, appointmentList, new MasterCardAppointmentAdapter.MasterCardAppointmentAdapterListener() {
                @Override
                public void makeAppointmentOnClick(View v, int position) {
                    makeAppointment(appointmentList.get(position));
                }
            });

        recyclerView.setAdapter(appointmentAdapter);

        // On devices below API 23 permissions are granted at install time, so initialisation runs
        // straight away there even when the check returns false.
        if (!haveRequiredPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Bulk ask permission
            handleVideoCallPermissionsRequest();
        }
        else {
            executeActivityInit();
        }
    }

    /**
     * Chooses the start-up path from the "step" extra. A missing key reads as 0 and leads to the
     * slot list, while any non-zero value checks for an existing booking first.
     */
    private void executeActivityInit() {
        try {
            int step = getIntent().getExtras().getInt("step");
            if (step != 0) {
                checkAppointmentStatus();
            }
            else {
                getAppointmentEvents();
            }
        }
        catch (NullPointerException ex) {
            Log.e("Dana", "No extras key and value for 'code': " + ex.toString());
            showAlertDialog("Servis trenutno nije dosupan", "Tehnička greška prilikom kreiranja zahteva",
                null, false, getAlertDialogListener(), null);
        }
    }

    /**
     * Asks the server whether the user already holds a booking and branches on the reply's result
     * flag.
     */
    private void checkAppointmentStatus() {

        Api.getInstance().checkMCRegistrationStatus(new RequestListener<MasterCardReservationResponse>() {

            @Override
            public void onRequestFailure(VolleyErrorPlus err) {
                showAlertDialog("Servis trenutno nije dosupan", "Nepoznat status zakazivanja",
                        null, false, getAlertDialogListener(), null);
            }

            @Override
            public void onRequestSuccess(MasterCardReservationResponse reservationResponse) {
                appointmentIsActive = reservationResponse.result;

                if (!appointmentIsActive) {
                    // We have no active appointment, lets fetch available ones
                    getAppointmentEvents();
                }
                else {
                    // We have an active appointment we need to show
                    JsonObject appointment = reservationResponse.reserved_event;
                    // The booked event arrives as raw JSON with id, start_date and end_date
                    // fields, and the join URL comes from the top level of the response.
                    selected_appointment = new IpayEventAppointment(appointment.get("id").getAsInt(), appointment.get("start_date").getAsString(), appointment.get("end_date").getAsString(), reservationResponse.url);
                    Log.d("Dana", "Appointment: " + selected_appointment.toString());
                    dismissProgressDialog();
                    displayAppointmentDialog(selected_appointment);
                }
            }
        });
    }

    /**
     * Fetches free slots and appends each one to appointmentList. The list is not cleared here, so
     * callers that reload (cancelAppointment) must clear it first.
     */
    private void getAppointmentEvents() {

        Api.getInstance().getMCFreeRegistrationEvents(new RequestListener<IpayAvailableEvents>() {

            @Override
            public void onRequestFailure(VolleyErrorPlus err) {
                showAlertDialog("Servis trenutno nije dosupan", "Podaci o terminima nisu dostupni. Pokušaj kasnije.",
                        null, false, getAlertDialogListener(), null);
            }

            @Override
            public void onRequestSuccess(IpayAvailableEvents ipayAppointments) {

                for (int i = 0; i < ipayAppointments.getAvailable_events().size(); i++) {
                    // Each element is cast to JsonObject, so a non-object entry would throw
                    // ClassCastException inside the callback.
                    JsonObject current = (JsonObject) ipayAppointments.getAvailable_events().get(i);
                    appointmentList.add(new IpayEventAppointment(current.get("id").getAsInt(), current.get("start_date").getAsString(), current.get("end_date").getAsString()));
                }

                dismissProgressDialog();
                appointmentAdapter.notifyDataSetChanged();
                TextView noAppointmentsInfo = findViewById(R.id.no_available_appointment_desc);

                // With an empty result the "no available appointments" text is shown. Otherwise it
                // becomes INVISIBLE and keeps its layout space.
                if (appointmentList.size() == 0) {
                    noAppointmentsInfo.setVisibility(View.VISIBLE);
                }
                else {
                    noAppointmentsInfo.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Public because the adapter's click listener calls it. It asks for confirmation, then books
     * the slot through the API.
     */
    public void makeAppointment(IpayEventAppointment appointment) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The confirmation title is a format string filled with the slot's date and time, in that
        // order.
        alertDialog.setTitle(String.format(getString(R.string.confirm_making_appointment), appointment.getDate(), appointment.getTime()))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog();

                    // The id is sent as a string through toString().
                    Api.getInstance().makeMCEventAppointment(appointment.getId().toString(), new RequestListener<MasterCardReservationResponse>() {

                        @Override
                        public void onRequestFailure(VolleyErrorPlus err) {
                            showAlertDialog("Servis trenutno nije dosupan", "Trenutno ne postoji mogućnost zakazivanja termina",
                                    null, false, getAlertDialogListener(), null);
                        }

                        @Override
                        public void onRequestSuccess(MasterCardReservationResponse response) {
                            dismissProgressDialog();
                            appointmentIsActive = response.result;

                            // A successful HTTP reply can still carry result false, which only
                            // shows a short toast and leaves the list on screen.
                            if (appointmentIsActive) {
                                // The list item itself is given the URL and becomes
                                // selected_appointment, so the dialog and goToAppointment read
                                // from the same object.
                                appointment.setUrl(response.url);
                                selected_appointment = appointment;
                                displayAppointmentDialog(selected_appointment);
                            }
                            else {
                                Toast.makeText(MastercardAppointmentActivity.this, "Neuspešno zakazivanje", Toast.LENGTH_SHORT).show();
                            }

                        }

                    });

                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                }
            })
            .setCancelable(false);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Builds the booking dialog and starts a countdown to the event start. If two seconds or less
     * remain, including an already past start clamped to 0, it skips the dialog and opens the
     * video screen at once.
     */
    private void displayAppointmentDialog(IpayEventAppointment appointment) {

        // Change toolbar title
        getSupportActionBar().setTitle(R.string.appointment_activity_dialog_title);

        // Dialog setup
        final Dialog appointmentDialog = new Dialog(this, R.style.Theme_MaterialComponents_Dialog);
        appointmentDialog.setContentView(R.layout.mastercard_appointment_dialog);
        // Not cancelable, so the dialog can only be left through its three buttons.
        appointmentDialog.setCancelable(false);

        // Cancel appointment
        final Button cancelEventBtn = appointmentDialog.findViewById(R.id.cancelEventBtn);
        cancelEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentDialog.dismiss();
                // The countdown is stopped before the confirmation, and choosing "no" there
                // rebuilds the dialog with a fresh timer.
                timer.cancel();
                cancelAppointment();
            }
        });

        // Go to appointment
        final Button goToEventBtn = appointmentDialog.findViewById(R.id.goToEventBtn);
        // Joining starts disabled and faded to 10% opacity until onTick finds less than 15 minutes
        // left.
        goToEventBtn.setEnabled(false);
        goToEventBtn.setAlpha(0.1f);
        goToEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentDialog.dismiss();
                goToAppointment();
            }
        });

        // Close the dialog and the screen
        final Button closeEventDialogBtn = appointmentDialog.findViewById(R.id.closeEventDialogBtn);
        closeEventDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentDialog.dismiss();
                finish();
            }
        });

        try {
            // A null or unparsable start date is caught below and ends in the closing error alert,
            // without showing the dialog.
            final long eventStart = IpayEventAppointment.convertStringDateToEpoch(appointment.getStartDate());
            long now = System.currentTimeMillis();
            long eventTimeLeft = (eventStart > now) ? eventStart - now : 0;
            if (eventTimeLeft <= 2000) {
                goToAppointment();
                return;
            }
            else {

                // The countdown runs for the full time left with one-second ticks, and onFinish
                // fires at the event start.
                timer = new CountDownTimer(eventTimeLeft, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long now = System.currentTimeMillis();
                        // Remaining time is worked out again from the wall clock instead of
                        // millisUntilFinished. toMinutes truncates, so with 15 min 30 s left it
                        // yields 15 and nothing changes, while at 14 min 59 s it yields 14 and the
                        // buttons switch.
                        long eventTimeLeft = (eventStart > now) ? eventStart - now : 0;
                        // Once inside the 15-minute window, cancelling is disabled and joining is
                        // enabled. The switch only goes one way because the remaining time only
                        // shrinks.
                        if (TimeUnit.MILLISECONDS.toMinutes(eventTimeLeft) < 15) {
                            cancelEventBtn.setEnabled(false);
                            cancelEventBtn.setAlpha(0.1f);
                            goToEventBtn.setEnabled(true);
                            goToEventBtn.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d("Dana", "TIME'S UP... GOING TO APPOINTMENT!");
                        // If the activity is paused when time runs out, the video screen is not
                        // opened automatically and the dialog stays open.
                        if (isActivityVisible()) {
                            appointmentDialog.dismiss();
                            goToAppointment();
                        }
                    }
                };
            }

        } catch (ParseException | NullPointerException ex) {
            Log.e("Dana", "Exception: " + ex.toString() + "Cannot open the appointment dialog");
            showAlertDialog("Servis trenutno nije dosupan", "Greška prilikom obrade zahteva termina. Pogrešan format datuma.",
                    null, false, getAlertDialogListener(), null);
            return;
        }

        TextView appointmentAt = appointmentDialog.findViewById(R.id.appointmentDateInfo);
        // Reads selected_appointment rather than the parameter. Every caller passes
        // selected_appointment, so both refer to the same booking.
        appointmentAt.setText(String.format(getString(R.string.appointment_start_info),
                selected_appointment.getDate(), selected_appointment.getTime()));
        appointmentDialog.show();
        // Started only after the dialog is shown. The early-return paths above never reach this
        // line.
        timer.start();
    }

    /**
     * Confirms the cancellation. On success it resets the booking state and reloads the free slots
     * in the list.
     */
    private void cancelAppointment() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.confirm_cancelling_appointment)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog();
                    Api.getInstance().cancelMCEventAppointment(selected_appointment.getId().toString(), new RequestListener<JsonResponseTemplate>() {

                        @Override
                        public void onRequestFailure(VolleyErrorPlus err) {
                            showAlertDialog("Servis trenutno nije dosupan", "Trenutno ne postoji mogućnost da se otkaže termin",
                                null, false, getAlertDialogListener(), null);
                        }

                        @Override
                        public void onRequestSuccess(JsonResponseTemplate response) {
                            dismissProgressDialog();

                            timer.cancel();
                            selected_appointment = null;
                            appointmentIsActive = false;
                            // Cleared before getAppointmentEvents, which only appends, so the old
                            // slots are not listed twice.
                            appointmentList.clear();
                            getSupportActionBar().setTitle(R.string.appointment_activity_title);
                            getAppointmentEvents();
                        }

                    });
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Show the appointment dialog again
                    displayAppointmentDialog(selected_appointment);
                }
            })
            .setCancelable(false);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Opens the video session in WebviewActivity with the booking URL and action 8, and waits for
     * a result.
     */
    private void goToAppointment() {

        Intent appointmentLauncherIntent = new Intent(this, WebviewActivity.class);
        appointmentLauncherIntent.putExtra("url", selected_appointment.getUrl());
        appointmentLauncherIntent.putExtra("action", 8);

        startActivityForResult(appointmentLauncherIntent, APPOINTMENT_REQ_CODE);
    }

    /**
     * Shared by every error alert here: confirming the alert closes this activity.
     */
    private AlertDialogListener getAlertDialogListener() {
        return new AlertDialogListener() {
            @Override
            public void onConfirmed() {
                finish();
            }
        };
    }

    /**
     * Explains why camera and microphone are needed. OK starts the system request, while Cancel
     * shows a warning whose confirmation closes the screen.
     */
    private PrettyDialog handleVideoCallPermissionsRequest() {

        final PrettyDialog permissionInfoDialog = new PrettyDialog(this);
        permissionInfoDialog.setCancelable(false);
        permissionInfoDialog.setIcon(R.drawable.pdlg_icon_info)
                .setIconTint(R.color.primary)
                .setTitle(getString(R.string.info))
                .setMessage(getString(R.string.appointment_video_permissions_info))
                .addButton(
                        getString(R.string.ok),
                        R.color.pdlg_color_white,
                        R.color.primary,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                requestVideoCallPermissions();
                                permissionInfoDialog.dismiss();
                            }
                        }
                )
                .addButton(
                        getString(R.string.cancel),
                        R.color.pdlg_color_white,
                        R.color.primary,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                showAlertDialog(getString(R.string.info),
                                        getString(R.string.appointment_video_permissions_warning),
                                        null, false, new AlertDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        permissionInfoDialog.dismiss();
                                        finish();
                                    }
                                }, null);
                            }
                        }
                )
                .show();

        return permissionInfoDialog;
    }

    private boolean haveRequiredPermissions() {
        // Both permissions must be granted for this to return true.
        return PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private void requestVideoCallPermissions() {
        PermissionHelper.hasPermissionsAskApproveBulk(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DANA", "MCAA - onActivityResult: " + resultCode);

        // Only RESULT_OK from the launched screen closes this activity. Any other result leaves
        // the booking dialog state as it was.
        if (resultCode == RESULT_OK)
        {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (haveRequiredPermissions()) {
            executeActivityInit();
        } else {
            handleVideoCallPermissionsRequest();
        }
    }

    private boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks cannot fire after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
