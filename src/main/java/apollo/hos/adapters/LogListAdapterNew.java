/*
 * Shows a driver's duty-status events as rows of a RecyclerView, with row 0 used as a column
 * header instead of an event. The adapter holds the event list and the driver. Each view holder
 * formats times in the driver's time zone and looks up the neighbouring events to get each row's
 * end time and elapsed time. It also decides which action buttons a row shows and colors the
 * status by event type and code. Clicks are passed to an observer with the row position; removal
 * and co-driver assignment first ask for confirmation in a dialog.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import interfaces.IDelegateLogListOnclick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Binds each Event to a row built from list_item_log_new; the observer gets the row position, so
 * it must read the same list this adapter shows.
 */
public class LogListAdapterNew extends RecyclerView.Adapter<LogListAdapterNew.LogsViewHolder> {

    private Context context;
    /**
     * Rows in display order, header placeholder at index 0. bind reads the elements before and
     * after a row by index, and treats the next element's timestamp as the current event's end.
     */
    private List<Event> duties;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private Driver driver;
    private IDelegateLogListOnclick observer;
    private DriverAcum driverAcum;

    /**
     * driver may be null; then no time zone is set on the formatters, and the distance label is
     * left as the layout gives it.
     */
    public LogListAdapterNew(Context context, List<Event> duties, Driver driver) {
        this.context = context;
        this.duties = duties;
        this.driver = driver;

        if (this.driver != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        }

    }

    @Override
    public int getItemCount() {
        // The count includes the header row, so a list holding only the placeholder shows just the
        // header; duties must not be null.
        return this.duties.size();
    }

    @Override
    public void onBindViewHolder(LogsViewHolder holder, int position) {
        holder.bind(this.duties.get(position), position, holder);
    }

    @Override
    public LogsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_log_new, parent, false);
        return new LogsViewHolder(view);
    }

    //----- Custom Methods -----

    public void setDataNotify(List<Event> duties) {
        // Inserts an empty Event at index 0 as the header row and then redraws. The caller's list
        // is changed in place, so it must be mutable, and each call with the same list adds one
        // more placeholder at index 0.
        this.duties = duties;
        Event addEvent = new Event();// for header of log list
        this.duties.add(0, addEvent);
        notifyDataSetChanged();
    }

    public void setDuties(List<Event> duties) {
        // Unlike setDataNotify, this adds no header placeholder and does not notify, so the caller
        // must refresh the adapter itself.
        this.duties = duties;
    }

    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

    //----- ViewHolder -----

    class LogsViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private TextView tvPosition;
        private TextView tvStatus;
        private TextView tvStart;
        private TextView tvEnd;
        private TextView tvTimeElapsed;
        private TextView tvLocation;
        private TextView tvRemark;
        private TextView tvDrivenMilesLabel;
        private TextView tvDrivenMiles;
        private TextView tvCertified;
        private ImageButton btnEditLog;
        private ImageButton btnAddAnnotation;
        private ImageButton btnRemoveEvent;
        private ImageButton btnAssignLog;
        private LinearLayout llBackgroundStatus;
        private LinearLayout llContainer;
        private SimpleDateFormat dateFormat;

        /**
         * Each holder builds its own formatter in the driver's zone and sets the distance label
         * once from the unit code; bind may later relabel it per row.
         */
        LogsViewHolder(View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            if (driver != null) {
                dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            }

            this.tvPosition = (TextView) itemView.findViewById(R.id.tvPosition);
            this.tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            this.tvStart = (TextView) itemView.findViewById(R.id.tvStartTime);
            this.tvEnd = (TextView) itemView.findViewById(R.id.tvEndTime);
            this.tvTimeElapsed = (TextView) itemView.findViewById(R.id.tvTimeElapsed);
            this.tvLocation = (TextView) itemView.findViewById(R.id.tvLocation);
            this.tvRemark = (TextView) itemView.findViewById(R.id.tvRemark);
            this.tvDrivenMilesLabel = (TextView) itemView.findViewById(R.id.textView6);
            this.tvDrivenMiles = (TextView) itemView.findViewById(R.id.tvDrivenMiles);
            this.tvCertified = (TextView) itemView.findViewById(R.id.tvCertified);

            this.btnEditLog = (ImageButton) itemView.findViewById(R.id.ivEditLog);
            this.btnAddAnnotation = (ImageButton) itemView.findViewById(R.id.ivAddAnnotation);
            this.btnRemoveEvent = (ImageButton) itemView.findViewById(R.id.ivRemoveLog);
            this.btnAssignLog = (ImageButton) itemView.findViewById(R.id.ivAssignLog);
            this.llBackgroundStatus = (LinearLayout) itemView.findViewById(R.id.llBackgroundStatus);
            this.llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);

            // Hidden by default; bind shows it only for D or PU events from device origins, or
            // under the all-config setting, and only when the event has a co-driver id.
            btnAssignLog.setVisibility(View.INVISIBLE);

            if (driver != null) {
                // distance unit code 2 is kilometers
                if (2 == driver.getDistanceUnitCode())
                    tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.kilometers)));
                else
                    tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.miles)));
            }
        }

        /**
         * position is the adapter position and is also what the click handlers report. A null duty
         * leaves the recycled view as it was last bound.
         */
        void bind(final Event duty, final int position, final LogListAdapterNew.LogsViewHolder holder) {
            String timeStart;
            String timeEnd;
            String timeElapsed;

            if (duty != null) {
                // Position 0 is always drawn as the header, whatever event sits there. Its
                // captions replace event values, and the status style is reset because the view
                // may have shown an event before.
                if (position == 0) {
                    this.tvPosition.setVisibility(View.INVISIBLE);
                    this.tvStart.setText(this.context.getString(R.string.start_time));
                    this.tvEnd.setText(this.context.getString(R.string.end_time));
                    this.tvStatus.setText(this.context.getString(R.string.status));
                    this.tvLocation.setText(this.context.getString(R.string.location));
                    this.tvRemark.setText(this.context.getString(R.string.remark));
                    this.tvTimeElapsed.setText(this.context.getString(R.string.time_elapsed));
                    this.tvCertified.setText(this.context.getString(R.string.certified));

                    this.llContainer.setBackground(this.context.getResources().getDrawable(R.color.statusDisabledColorStart));
                    this.tvStatus.setBackground(null);
                    this.tvStatus.setTypeface(null, Typeface.NORMAL);
                    this.llBackgroundStatus.setVisibility(View.VISIBLE);

                } else {
                    this.tvPosition.setVisibility(View.VISIBLE);
                    // Because the header takes index 0, the first event shows "1", the second "2",
                    // and so on.
                    this.tvPosition.setText(String.valueOf(position));
                    this.llContainer.setBackground(null);

                    String currentDutyStatus = EventBL.GetNewDutyStatus(duty);

                    // Timestamps are in seconds; multiplying by the long 1000L gives milliseconds
                    // in long arithmetic for Date.
                    timeStart = this.dateFormat.format(new Date(duty.getTimestamp() * 1000L));
                    // Views are recycled, so visibility is reset here before the rules below hide
                    // buttons again for this event.
                    btnRemoveEvent.setVisibility(View.VISIBLE);
                    btnEditLog.setVisibility(View.VISIBLE);
                    this.tvDrivenMilesLabel.setVisibility(View.VISIBLE);
                    this.tvDrivenMiles.setVisibility(View.VISIBLE);

                    Event prevDuty;
                    // For position 1 the element before is the header, so the previous event is
                    // looked up by driver and timestamp with EventBL.GetBefore. It is null when no
                    // earlier event exists.
                    prevDuty = position <= 1 ? EventBL.GetBefore(duty.getHosDriverId(), duty.getTimestamp()) : duties.get(position - 1);

                    String prevDutyStatus = EventBL.GetNewDutyStatus(prevDuty);


                    Event nextDuty;
                    // For the last row, the following event comes from EventBL.GetAfter. A null
                    // result means this event has no end yet.
                    nextDuty = position < duties.size() - 1 ? duties.get(position + 1) : EventBL.GetAfter(duty.getHosDriverId(), duty.getTimestamp());
                    String nextDutyStatus = EventBL.GetNewDutyStatus(nextDuty);


                    if (nextDuty != null) {

                        // The end time is the start of the next event. The elapsed text comes from
                        // the two timestamps, with "h " and "m" as unit suffixes.
                        timeEnd = this.dateFormat.format(new Date(nextDuty.getTimestamp() * 1000L));
                        timeElapsed = Utils.FormatDateToString(duty.getTimestamp(), nextDuty.getTimestamp(), "h ", "m");

                        // For a driving row, the distance is read from the next event's driven
                        // miles; zero or negative values skip the distance text.
                        if (currentDutyStatus.equals("D") && nextDuty.getDrivenMiles() > 0) {

                            double miles = nextDuty.getDrivenMiles();

                            // get distance unit configure in settings or acount.
                            if (driver == null || driver.getDistanceUnitCode() != 2) {
                                tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.miles)));

                            } else {
                                tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.kilometers)));
                                // Only unit code 2 converts; any other code, or no driver, keeps
                                // the value in miles.
                                miles = Utils.ConvertMilesToKm(miles);
                            }

                            // Math.round rounds half up to a long, so 12.5 becomes 13 and 12.49
                            // becomes 12.
                            long roundedValue = Math.round(miles);

                            this.tvDrivenMilesLabel.setVisibility(View.GONE);
                            this.tvDrivenMiles.setText(String.valueOf(roundedValue));

                        } else {
                            this.tvDrivenMilesLabel.setVisibility(View.GONE);
                        }

                        this.tvDrivenMiles.setVisibility(View.GONE);

                        // This rule needs a previous event. The next event is known to be non-null
                        // on this branch.
                        if (prevDuty != null) {

                            if (("ON-WT".equals(prevDutyStatus) && "ON".equals(nextDutyStatus)) || (("ON".equals(prevDutyStatus) && ("ON-WT".equals(currentDutyStatus))))) {
                                // The driver cannot delete in this special cases ON waiting time.
                                btnRemoveEvent.setVisibility(View.INVISIBLE);
                            }

                        }



                    } else {
                        // Open event (no next event): end and elapsed are left blank.
                        this.tvDrivenMilesLabel.setVisibility(View.GONE);
                        this.tvDrivenMiles.setVisibility(View.GONE);
                        timeEnd = "";
                        timeElapsed = "";
                        // unallowed to delete when is a only event.
                        if (prevDuty == null) {
                            btnRemoveEvent.setVisibility(View.INVISIBLE);
                        }
                    }

                    this.tvStatus.setText(currentDutyStatus);
                    this.tvStart.setText(timeStart);
                    this.tvEnd.setText(timeEnd);
                    this.tvTimeElapsed.setText(timeElapsed);
                    this.tvLocation.setText(duty.getLocation());

                    // isOnDevice reads a global configuration, so the same rule applies to every
                    // row in the list.
                    boolean isOnDevice = Utils.isAllFleetillaConfig();

                    // Driving (D) and personal conveyance (PU) rows are the ones this deletion
                    // rule covers.
                    boolean isON_PUD = "D".equals(EventBL.GetNewDutyStatus(duty)) || "PU".equals(EventBL.GetNewDutyStatus(duty));

                    // Origins 1 and 4 are the ones counted as device events here; other origin
                    // values do not trigger the rule.
                    boolean isDeviceEvent = duty.getEventOrigin() == 1 || duty.getEventOrigin() == 4;

                    // Example: a PU event with origin 4 hides delete. It shows the assign button
                    // only if getHosCoDriverId() is above 0.
                    if (isON_PUD && (isDeviceEvent || isOnDevice)) {
                        btnRemoveEvent.setVisibility(View.INVISIBLE);

                        /* Allow driver's assigned logs to co-driver from ELD */
                        if (duty.getHosCoDriverId() > 0) {
                            btnAssignLog.setVisibility(View.VISIBLE);
                        }

                    }

                    /* With the AllFleetilla configuration, do not allow to delete events following a Driving event */
                    if (isOnDevice && "D".equals(prevDutyStatus))
                        btnRemoveEvent.setVisibility(View.INVISIBLE);


                    // Duty Status integration with ADVANCED DRIVE SAFE module.
                    if (duty.getEventType() == Core.EventType.ALLOWED_CONDITIONS.getCode() && duty.getEventCode() == 0) {

                        // An allowed-conditions event with code 0 is shown as its status plus
                        // "-CLR". Its end time equals its start time, and edit, annotate and
                        // remove are hidden.
                        this.tvStatus.setText(currentDutyStatus + "-CLR");
                        this.tvEnd.setText(timeStart);
                        btnEditLog.setVisibility(View.INVISIBLE);
                        btnAddAnnotation.setVisibility(View.INVISIBLE);
                        btnRemoveEvent.setVisibility(View.INVISIBLE);

                    }

                    // The strip is made visible first because the last branch below may have
                    // hidden it in an earlier binding.
                    this.llBackgroundStatus.setVisibility(View.VISIBLE);
                    // Duty-status codes 1 to 4 each get their own color, applied to both the strip
                    // and the status text.
                    if (duty.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) {
                        switch (duty.getEventCode()) {
                            case 1:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(141, 191, 225));
                                this.tvStatus.setBackgroundColor(Color.rgb(141, 191, 225));
                                break;
                            case 2:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(29, 119, 191));
                                this.tvStatus.setBackgroundColor(Color.rgb(29, 119, 191));
                                break;
                            case 3:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(251, 177, 47));
                                this.tvStatus.setBackgroundColor(Color.rgb(251, 177, 47));
                                break;
                            case 4:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(244, 218, 154));
                                this.tvStatus.setBackgroundColor(Color.rgb(244, 218, 154));
                                break;
                        }
                    } else if (duty.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {

                        // All allowed-conditions events share one color, whatever their code.
                        this.llBackgroundStatus.setBackgroundColor(Color.rgb(214, 209, 164));
                        this.tvStatus.setBackgroundColor(Color.rgb(214, 209, 164));

                    } else if (duty.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal()) { // INTERMEDIATE LOG
                        this.llBackgroundStatus.setBackgroundColor(Color.rgb(94, 180, 191));
                        this.tvStatus.setBackgroundColor(Color.rgb(94, 180, 191));
                    } else {
                        // Any other event type hides the strip and clears the status background.
                        this.llBackgroundStatus.setVisibility(View.GONE);
                        this.tvStatus.setBackground(null);
                    }

                    // Listeners are replaced on each bind and capture this bind's position and
                    // duty, so a click reports the values from the latest binding.
                    btnEditLog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (observer != null) {
                                observer.eventOnClickEditLog(position);
                            }
                        }
                    });

                    btnAssignLog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The co-driver is looked up from the event on each click, before the
                            // observer check.
                            Driver coDriver = DriverBL.GetCoDriver(duty);

                            if (observer != null) {
                                LayoutInflater inflater = (LayoutInflater) context
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View myView = inflater.inflate(R.layout.custom_remark, null, false);
                                final EditText etTextAreaReason = (EditText) myView.findViewById(R.id.etReasonTextArea);

                                // In night mode the remark field gets color 0, a transparent
                                // background.
                                if (MySingleton.getInstance().isNightModeEnabled()) {
                                    etTextAreaReason.setBackgroundColor(0);
                                }

                                // The field starts with the event's current remark, with the
                                // cursor placed at its end.
                                etTextAreaReason.setText(duty.getRemark());
                                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                                // With a non-empty first name, the title is formatted with the
                                // last name then the first name; otherwise the second title string
                                // is used without arguments.
                                String title = coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0 ? String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName()) : String.format(context.getString(R.string.title_assing_log_2));
                                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                                dialog.setTitle(title);
                                dialog.setMessage(context.getString(R.string.text_assign_log_content));
                                dialog.setCancelable(false);
                                dialog.setView(myView);
                                dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        String remark = etTextAreaReason.getText().toString().trim();

                                        // The trimmed remark must be 4 to 60 characters, both
                                        // inclusive. For example, "ok" (2 characters) only sets an
                                        // error on the field, and the observer is not called.
                                        if (remark.length() >= 4 && remark.length() <= 60) {
                                            observer.eventOnAssignClick(position, duty, coDriver, remark);
                                        } else {
                                            etTextAreaReason.setError(context.getString(R.string.remark_validation));
                                        }

                                    }
                                });

                                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.show();
                            }
                        }
                    });

                    btnRemoveEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (observer != null) {
                                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                                dialog.setTitle(context.getString(R.string.delete_log));
                                dialog.setMessage(context.getString(R.string.delete_log_content));
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Only the position is reported; the observer decides
                                        // which event to remove from it.
                                        observer.eventOnRemoveClick(position);
                                    }
                                });

                                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.show();
                            }
                        }
                    });

                    // Annotation has no dialog here; the observer receives the position directly.
                    btnAddAnnotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (observer != null) {
                                observer.eventOnClickAddAnnotation(position);
                            }
                        }
                    });

                    // An event counts as certified when its verified time is above 0; the text is
                    // fixed English, not a string resource.
                    this.tvCertified.setText( duty.getVerifiedTime() > 0 ? "Yes" : "No" );
                    this.tvRemark.setText(duty.getRemark());
                    // These lines run after all the visibility rules above, so they decide the
                    // final state of the four buttons on every event row.
                    this.btnRemoveEvent.setVisibility(View.GONE);
                    this.btnEditLog.setVisibility(View.GONE);
                    this.btnAssignLog.setVisibility(View.GONE);
                    this.btnAddAnnotation.setVisibility(View.GONE);

                }
            }
        }
    }

}
