/*
 * Shows the active driver's pending carrier edits and lets the driver answer each one. An answer
 * changes the stored status, queues the changed events for upload, reloads the list and starts
 * AdjusterTaskController to recompute hours from the driver's cycle start. If no driver is active,
 * the screen goes to login instead. Continue returns to VsMainActivity.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import interfaces.IDelegateAdjusterTaskControl;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;

/**
 * The carrier's proposed edits to the driver's log (EventBL.GetCarrierEditEvents). Accepting one
 * makes it the active record in place of the one it edits; rejecting keeps the log as it is.
 * Either answer is stored and queued for upload, and the hours are computed again. Continue
 * opens the main screen.
 */
public class VsCarrierEditListActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl {
    /**
     * Set in onCreate before anything else runs; load, answer and the adapter all assume it is not
     * null.
     */
    private Driver activeDriver;
    /**
     * Replaced on every load; the adapter reads this field, so a new adapter is set after each
     * reload.
     */
    private List<Event> edits;
    private RecyclerView rvCarrierEdits;
    private MaterialTextView mtvEmpty;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale before any resource is resolved.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; the early return keeps the rest of onCreate from using a
        // null driver.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK and CLEAR_TASK empty the task, so Back from the login screen cannot return
            // here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_vs_carrier_edit_list);
        setTitle(R.string.carrier_edits);
        rvCarrierEdits = findViewById(R.id.rvCarrierEdits);
        mtvEmpty = findViewById(R.id.mtvEmpty);
        rvCarrierEdits.setLayoutManager(new LinearLayoutManager(this));
        MaterialButton mbContinue = findViewById(R.id.mbContinue);
        mbContinue.setOnClickListener(v -> {
            // CLEAR_TOP with SINGLE_TOP reuses a VsMainActivity already in the back stack and
            // removes the screens above it, instead of stacking a second copy.
            startActivity(new Intent(this, VsMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });
        load();
    }

    private void load() {
        // An empty result shows the empty-state text and an adapter with no rows.
        edits = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
        mtvEmpty.setVisibility(edits.isEmpty() ? View.VISIBLE : View.GONE);
        // A fresh adapter reads the new list; setting it also resets the scroll position.
        rvCarrierEdits.setAdapter(new EditsAdapter());
    }

    /**
     * Accepted: the edit becomes active and the active record it edits (same reference id)
     * becomes inactive-changed. Rejected: the edit becomes inactive-change-rejected.
     */
    private void answer(Event edit, boolean accepted) {
        if (accepted) {
            // Walks the driver's events returned by GetEventsByTimestamps for 0, 0. Each ACTIVE
            // event whose hos event id equals the edit's reference id is marked INACTIVE_CHANGED,
            // saved and queued with the ADD_EVENT motive.
            for (Event event : EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), 0, 0)) {
                if (event != edit && event.getEventStatus() == Core.EventStatus.ACTIVE.ordinal()
                        && event.getHosEventId() == edit.getHosEventReferenceId()) {
                    event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(event);
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
            // Set only after the loop, so the records it replaces are retired before it becomes
            // active.
            edit.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        } else {
            edit.setEventStatus(Core.EventStatus.INACTIVE_CHANGE_REJECTED.ordinal());
        }
        // Both branches save the edit and queue it for upload with the same ADD_EVENT motive; only
        // the status differs.
        EventBL.UpdateEvent(edit);
        EventBL.AddEventToTransfer(edit, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        // Reloading rebuilds the list from the store, so it shows the statuses just saved.
        load();
        AdjusterTaskController task = new AdjusterTaskController();
        task.setListener(this);
        // Recomputes from the cycle start that EventManagerUtil derives from the driver's
        // accumulated hours and rule set.
        task.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
    }

    /**
     * Nothing is refreshed when the recomputation ends; the list was already reloaded in answer.
     */
    @Override
    public void onAdjustedTask() {
    }

    private class EditsAdapter extends RecyclerView.Adapter<EditsAdapter.ViewHolder> {
        /**
         * Twelve-hour time with AM/PM in the app's language; the constructor sets the driver's
         * time zone, so times show in the driver's zone and not the device's.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));

        EditsAdapter() {
            format.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final MaterialTextView mtvStatus = itemView.findViewById(R.id.mtvStatus);
            final MaterialTextView mtvTime = itemView.findViewById(R.id.mtvTime);
            final MaterialTextView mtvRemark = itemView.findViewById(R.id.mtvRemark);
            final MaterialButton mbAccept = itemView.findViewById(R.id.mbAccept);
            final MaterialButton mbReject = itemView.findViewById(R.id.mbReject);

            ViewHolder(View view) {
                super(view);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_carrier_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Event edit = edits.get(position);
            holder.mtvStatus.setText(EventBL.GetNewDutyStatus(edit));
            // Event timestamps are in seconds and the formatter wants milliseconds; for example,
            // 1,700,000,000 becomes 1,700,000,000,000.
            holder.mtvTime.setText(format.format(edit.getTimestamp() * 1000));
            holder.mtvRemark.setText(edit.getRemark());
            // The listeners capture the edit bound at this position; rebinding the holder replaces
            // them.
            holder.mbAccept.setOnClickListener(v -> answer(edit, true));
            holder.mbReject.setOnClickListener(v -> answer(edit, false));
        }

        @Override
        public int getItemCount() {
            return edits.size();
        }
    }
}
