/*
 * Shows HOS log events in a RecyclerView, one row per Event, with its time in the active driver's
 * time zone, a status label, its location and its remark. Each row has three actions. Edit opens
 * VsAddEditStatusActivity with the event. Delete asks for confirmation, and assign opens a remark
 * dialog. Delete and assign only report back through the observer given to setObserver, and they
 * do nothing until one is set. setEvents swaps the backing list without any notify call, so the
 * caller must refresh the adapter itself.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import interfaces.IDelegateLogListOnclick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;

import utils.MySingleton;
import utils.Utils;

import vs.hos.ui.activity.VsAddEditStatusActivity;

/**
 * This class help to show a list of log events in a recyclerview
 */
public class VsLogEventsAdapter extends RecyclerView.Adapter<VsLogEventsAdapter.ViewHolder> {

    private List<Event> events;
    private Context context;
    private IDelegateLogListOnclick observer;
    /**
     * One formatter is shared by all rows, and onBindViewHolder resets its time zone on each bind.
     * The pattern is a 12-hour clock with seconds, such as "03:07:45 PM", and the AM/PM marker
     * follows the default locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");

    public VsLogEventsAdapter(List<Event> events, Context context) {
        this.events = events;
        this.context = context;
    }

    /**
     * Maps an event's status code to a localized label, for example "ON-WT" to the waiting-time
     * string.
     */
    private String getStatus(final String status) {
        switch (status) {
            case "D":
                return context.getString(R.string.driving);
            case "ON":
                return context.getString(R.string.on_duty2);
            case "OFF":
                return context.getString(R.string.off_duty2);
            case "SB":
                return context.getString(R.string.sleeper);
            case "PU":
                return context.getString(R.string.pu);
            case "YM":
                return context.getString(R.string.yard_moves);
            case "PS":
                return context.getString(R.string.passenger);
            case "ON-WT":
                return context.getString(R.string.waiting_time);
        }
        // Any code not matched above, such as "XYZ", falls back to the off-duty label instead of
        // failing.
        return context.getString(R.string.off_duty2);
    }

    public Event getItem(int i) {
        return events.get(i);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids do not follow an event when the list changes.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every position its own type, so
        // RecyclerView only reuses a holder for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VsLogEventsAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Event e1 = events.get(position);

        // Event timestamps are in seconds and are multiplied by 1000 below, so 3,600 becomes
        // 3,600,000 ms.
        Long timeStamp = e1.getTimestamp();
        GregorianCalendar cal;
        // The zone ID comes from the active driver, and TimeZone.getTimeZone falls back to GMT for
        // an ID it does not recognize.
        cal = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        cal.setTimeInMillis(timeStamp * 1000L);
        // The zone must be set before every format call, because the formatter is shared across
        // rows and binds.
        dateFormat.setTimeZone(cal.getTimeZone());
        holder.getMtvTime().setText(dateFormat.format(cal.getTime()));

        holder.getMtvStatus().setText(getStatus(e1.getNewDriverStatus()));
        holder.getMtvLocation().setText(e1.getLocation());
        holder.getMtvRemark().setText(e1.getRemark());

        // The assign icon only appears for automatic driving events that have a positive co-driver
        // id. It becomes INVISIBLE, keeping its space, when the flavor check passes and
        // isDriverLoggedInThisELD returns 0. Every other event gets GONE, which removes it from
        // the layout.
        if(EventBL.isEventDrivingAutomatic(e1) && e1.getHosCoDriverId() > 0){
            holder.getAcivAssign().setVisibility(View.VISIBLE);
            if(Utils.isFlavorAllowToUseAllPermission() && DriverBL.isDriverLoggedInThisELD(e1.getHosCoDriverId(),-1) == 0){
                holder.getAcivAssign().setVisibility(View.INVISIBLE);
            }
        } else {
            holder.getAcivAssign().setVisibility(View.GONE);
        }

        // The listener is attached on every bind whatever the icon's visibility, and it captures
        // this bind's event and position.
        holder.getAcivAssign().setOnClickListener(view -> {
            // The co-driver is looked up before the observer check, and its name feeds the dialog
            // title.
            Driver driver = DriverBL.GetCoDriver(e1);
            if(observer != null) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View dialogXML = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);

                    MaterialTextView titleRemarkDialog = dialogXML.findViewById(R.id.titleRemarkDialog);
                    TextInputLayout textInputLayout = dialogXML.findViewById(R.id.tilRemark);
                    MaterialButton mbSave = dialogXML.findViewById(R.id.mbSave);
                    MaterialButton mbCancel = dialogXML.findViewById(R.id.mbCancel);

                    // The edit box is prefilled with the event's current remark, and the cursor is
                    // put at the end.
                    Objects.requireNonNull(textInputLayout.getEditText()).setText(e1.getRemark());
                    textInputLayout.getEditText().setSelection(textInputLayout.getEditText().getText().length());

                    // With a non-empty first name, the title formats last name then first name
                    // into title_assing_log. Otherwise the generic title_assing_log_2 is used.
                    titleRemarkDialog.setText(driver.getFirstName() != null && driver.getFirstName().length() > 0 ?
                            String.format(context.getString(R.string.title_assing_log), driver.getLastName(), driver.getFirstName()) :
                            context.getString(R.string.title_assing_log_2));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                    // The dialog is not cancelable, so only Cancel or a valid Save closes it.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setView(dialogXML);

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    mbCancel.setOnClickListener(v -> alertDialog.dismiss());
                    mbSave.setOnClickListener(v -> {
                        String bRemark = textInputLayout.getEditText().getText().toString().trim();

                        // The trimmed remark must be 4 to 60 characters inclusive. For example,
                        // "ok " trims to length 2, which shows the error and keeps the dialog
                        // open.
                        if (bRemark.length() < 4 || bRemark.length() > 60) {
                            textInputLayout.setError(context.getString(R.string.remark_validation));
                        } else {
                            // The observer receives the bound position, the event, the co-driver
                            // and the remark. Applying the assignment is left to it.
                            observer.eventOnAssignClick(position, e1, driver, bRemark);
                            alertDialog.dismiss();
                        }
                    });
            }
        });

        holder.getAcivEdit().setOnClickListener(v -> {

            Intent mi = new Intent(context, VsAddEditStatusActivity.class)
                    .putExtra("EVENT", e1);
            // The event goes in the "EVENT" extra. The cast below requires context to be an
            // Activity, because the transition animation is applied there.
            context.startActivity(mi);
            ((Activity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });
        // Confirming only passes the position to the observer. Removing the row and refreshing the
        // list are up to it.
        holder.getAcivDelete().setOnClickListener(v -> {
            if(observer != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                builder.setTitle(context.getString(R.string.delete_log));
                builder.setMessage(context.getString(R.string.delete_log_content));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.delete), (dialog, whichButton) -> {
                    observer.eventOnRemoveClick(position);
                });
                builder.setNegativeButton(context.getString(R.string.cancel), (dialog, whichButton) -> {
                    dialog.cancel();
                });
                builder.show();
            }
        });
    }

    @NonNull
    @Override
    public VsLogEventsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params, but not attached, as
        // RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_log_events, parent, false);
        return new VsLogEventsAdapter.ViewHolder(view);
    }

    /**
     * Only the reference is replaced here, and no notify call is made.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

    /**
     * Looks up every row view once when the holder is created, so binding only reads the cached
     * references. llContainer is exposed but not used by this adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView mtvTime;
        private final MaterialTextView mtvStatus;
        private final MaterialTextView mtvLocation;
        private final MaterialTextView mtvRemark;
        private final AppCompatImageView acivAssign;
        private final AppCompatImageView acivEdit;
        private final AppCompatImageView acivDelete;
        private final LinearLayoutCompat llContainer;


        public ViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.llContainer);
            mtvTime = itemView.findViewById(R.id.mtvTime);
            mtvStatus = itemView.findViewById(R.id.mtvStatus);
            mtvLocation = itemView.findViewById(R.id.mtvLocation);
            mtvRemark = itemView.findViewById(R.id.mtvRemark);
            acivAssign = itemView.findViewById(R.id.acivAssign);
            acivEdit = itemView.findViewById(R.id.acivEdit);
            acivDelete = itemView.findViewById(R.id.acivDelete);
        }

        public AppCompatImageView getAcivAssign() {
            return acivAssign;
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivEdit() {
            return acivEdit;
        }

        public LinearLayoutCompat getLlContainer() {
            return llContainer;
        }

        public MaterialTextView getMtvLocation() {
            return mtvLocation;
        }

        public MaterialTextView getMtvRemark() {
            return mtvRemark;
        }

        public MaterialTextView getMtvStatus() {
            return mtvStatus;
        }

        public MaterialTextView getMtvTime() {
            return mtvTime;
        }

    }
}
