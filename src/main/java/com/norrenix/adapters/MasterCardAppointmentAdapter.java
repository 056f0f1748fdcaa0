/*
 * Shows a list of appointment slots and binds each slot's date, time and formatted duration into a
 * row. Taps on a row's confirm button are reported to a listener together with the row's adapter
 * position.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.R;
import com.norrenix.models.ipay.IpayEventAppointment;

import java.util.List;

public class MasterCardAppointmentAdapter extends RecyclerView.Adapter<MasterCardAppointmentAdapter.EventViewHolder> {

    /**
     * Held by reference, not copied; callers who change this list need to notify the adapter
     * themselves.
     */
    private List<IpayEventAppointment> appointments;
    private final LayoutInflater inflater;
    private Context context;
    public MasterCardAppointmentAdapterListener onClickListener;

    public interface MasterCardAppointmentAdapterListener {
        public void makeAppointmentOnClick(View v, int position);
    }


    public MasterCardAppointmentAdapter(Context context, List<IpayEventAppointment> appointments, MasterCardAppointmentAdapterListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.appointments = appointments;
        this.onClickListener = onClickListener;
    }

    @Override
    public MasterCardAppointmentAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mastercard_appointment_item, parent, false);
        return new MasterCardAppointmentAdapter.EventViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MasterCardAppointmentAdapter.EventViewHolder holder, int position) {
        holder.date.setText(appointments.get(position).getDate());
        holder.time.setText(appointments.get(position).getTime());
        // The duration is substituted into the appointment_duration_content string resource with
        // String.format.
        holder.duration.setText(String.format(context.getString(R.string.appointment_duration_content), appointments.get(position).getDuration()));
        // Keeps the appointment id on the holder so getEventId can return it for the bound row.
        holder.id = appointments.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, duration;
        Button confirmAppointment;
        int id;

        public EventViewHolder(View itemView) {
            super(itemView);
            // The date goes into the view with id appointment_start_content and the time into
            // appointment_end_content.
            date = (TextView) itemView.findViewById(R.id.appointment_start_content);
            time = (TextView) itemView.findViewById(R.id.appointment_end_content);
            duration = (TextView) itemView.findViewById(R.id.appointment_duration_content);
            confirmAppointment = (Button) itemView.findViewById(R.id.confirm_appointment_btn);
            // The listener is attached once per holder. getAdapterPosition is read at click time,
            // so a recycled holder reports its current position, or RecyclerView.NO_POSITION while
            // a layout is pending.
            confirmAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.makeAppointmentOnClick(v, getAdapterPosition());
                }
            });
        }

        public int getEventId() {
            return id;
        }

    }
}
