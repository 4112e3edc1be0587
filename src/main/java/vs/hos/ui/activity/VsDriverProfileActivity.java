/*
 * Shows the active driver's profile and lets the driver change the rule set, distance unit,
 * 24-hour start time, Canadian jurisdiction and exemption, then persists the change. On every
 * resume the activity reads the driver from MySingleton, copies the editable values into the old*
 * fields, binds the views and fills the dropdowns. The dropdown listeners enable or disable Save
 * by comparing the current selections with that copy. Save checks the exemption reason and, for a
 * move between two Canadian rule sets, the accumulated off-duty time, then writes the selections
 * into the driver object in memory and opens a confirmation dialog. Confirming records cycle and
 * jurisdiction events, stores the driver, queues it for transfer and starts an
 * AdjusterTaskController; cancelling puts the copied values back.
 */
package vs.hos.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.Core.BTDeviceType;
import utils.Core.JurisdictionCoordinates;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IDelegateAdjusterTaskControl so the adjuster task can report completion through
 * onAdjustedTask, and IUpdateLocationSelected so the location search opened from the confirmation
 * dialog can fill tilLocation through OnLocationSelected.
 */
public class VsDriverProfileActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    /**
     * Driver being edited, taken from MySingleton in onResume. The save flow changes this object
     * in place before confirmation, so the dialog's Cancel handler must restore it from the old*
     * values.
     */
    private Driver activeDriver;

    private MaterialButton mbSave;
    /**
     * Text layouts bound in LoadingUI and filled from the driver and the HOS client in
     * LoadingEvent.
     */
    private TextInputLayout tilDriverName,tilHosId,tilCarrierName,tilCarrierId;
    private TextInputLayout tilHomeBase,tilTimeZone,tilLicenseNumber,tilLicenseState;
    /**
     * tilLocation is not bound in LoadingUI; it is reassigned each time ConfirmChangeCycle
     * inflates its dialog, and OnLocationSelected checks it for null before writing to it.
     */
    private TextInputLayout tilJurisdiction,tilOperatingMode,tilReasonExemption, tilLocation;
    /**
     * Dropdowns backed by ArrayAdapter<KeyValue>. Only the displayed text is kept, so the selected
     * entry is recovered through findItemSeleted, and each adapter's labels must tell its items
     * apart.
     */
    private AutoCompleteTextView actvRuleSet,actvJurisdiction,actvDistanceUnit,actv24HrStartTime;
    private MaterialCheckBox mcbExemption;
    private LinearLayoutCompat llReasonExemption;
    /**
     * Driver values captured in onResume before any edits. The dropdown listeners compare against
     * them to set Save's state, the save checks use them to detect changes, and the dialog's
     * Cancel writes them back.
     */
    private int oldRuleSet,oldUnitRuleId,oldStarting24hTime,oldJurisdictionCode;
    private int oldExemption;
    private String oldReasonExemption;

    //region SYNC
    private ProgressDialog dialog;
    /**
     * Adjuster task started after a confirmed save; onPause detaches its listener and cancels it.
     */
    private AdjusterTaskController task = null;
    //endregion SYNC
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout, the up arrow and the title are set here. Views are bound and filled in
        // onResume, which runs after onCreate and again on every return to this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_driver_profile);
        // The activity's theme must supply an action bar; requireNonNull throws if
        // getSupportActionBar returns null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.driver_profile);
    }

    /**
     * Looks up every view reference used by LoadingEvent, so it must run first; both are called
     * from onResume in that order.
     */
    private void LoadingUI() {

        tilDriverName = findViewById(R.id.tilDriverName);
        tilHosId = findViewById(R.id.tilHosId);
        tilCarrierName = findViewById(R.id.tilCarrierName);
        tilCarrierId = findViewById(R.id.tilCarrierId);
        tilHomeBase = findViewById(R.id.tilHomeBase);
        tilTimeZone = findViewById(R.id.tilTimeZone);
        tilLicenseNumber = findViewById(R.id.tilLicenseNumber);
        tilLicenseState = findViewById(R.id.tilLicenseState);
        tilJurisdiction= findViewById(R.id.tilJurisdiction);
        tilOperatingMode= findViewById(R.id.tilOperatingMode);
        tilReasonExemption = findViewById(R.id.tilReasonExemption);

        mcbExemption = findViewById(R.id.mcbExemption);
        actvRuleSet = findViewById(R.id.actvRuleSet);
        actvJurisdiction = findViewById(R.id.actvJurisdiction);
        actvDistanceUnit = findViewById(R.id.actvDistanceUnit);
        actv24HrStartTime = findViewById(R.id.actv24HrStartTime);

        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Fills the fields from activeDriver and the HOS client, builds the four dropdown adapters,
     * preselects the driver's current values and installs the listeners for the dropdowns, the
     * exemption checkbox and Save. It runs on every onResume: the set* calls replace the earlier
     * adapters and listeners, while the text watcher on the reason field is added again each time.
     */
    private void LoadingEvent() {

        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

        // With no HOS client in the singleton, both carrier fields show empty strings instead of
        // failing.
        final String CARRIER_NAME = (hosAppClient == null) ? "" : hosAppClient.getCarrierName();
        final String CARRIER_ID = (hosAppClient == null) ? "" : hosAppClient.getCarrierId();


        final String DRIVER_NAME = activeDriver.getFirstName() + " " + activeDriver.getLastName();
        tilDriverName.getEditText().setText(DRIVER_NAME);
        tilHosId.getEditText().setText(activeDriver.getHosUserName());
        tilCarrierName.getEditText().setText(CARRIER_NAME);
        tilCarrierId.getEditText().setText(CARRIER_ID);
        tilHomeBase.getEditText().setText(activeDriver.getHomeBase().getHomeBaseName());
        tilTimeZone.getEditText().setText(activeDriver.TimeZoneName());
        tilLicenseNumber.getEditText().setText(activeDriver.getLicenseNumber());

        // The license state hint uses its Canadian wording when the driver's current rule set is
        // Canadian.
        if(Utils.isCanada(activeDriver.getRuleSet())){
            tilLicenseState.setHint(getString(R.string.license_state_canada));
        } else {
            tilLicenseState.setHint(getString(R.string.license_state));
        }
        tilLicenseState.getEditText().setText(activeDriver.getLicenseState());

        // Operating mode 0 shows "ELD" and 1 shows "AOBRDs"; any other value leaves the field
        // blank.
        int eldOperatingMode = activeDriver.getEldOperatingMode();
        String operatingMode = "";
        switch (eldOperatingMode) {
            case 0: {
                operatingMode = "ELD";
                break;
            }
            case 1: {
                operatingMode = "AOBRDs";
                break;
            }
        }
        tilOperatingMode.getEditText().setText(operatingMode);

        //Rule Set
        List<modelClasses.RuleSet> ruleSets = RuleSetBL.getRuleSetsForDriver(activeDriver);

        // Each rule set returned for this driver becomes a KeyValue pairing its id with its
        // display name.
        ArrayList<KeyValue> itemsRuleSet = new ArrayList<>();
        for(modelClasses.RuleSet ruleSet : ruleSets){
            itemsRuleSet.add(new KeyValue(ruleSet.getRulesetId(), ruleSet.getRulesetName()));
        }

        ArrayAdapter<KeyValue> adapterRuleSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemsRuleSet);
        actvRuleSet.setAdapter(adapterRuleSet);

        //Select current RuleSet
        for(int x = 0; x < actvRuleSet.getAdapter().getCount(); x++){
            if(adapterRuleSet.getItem(x).getId() == activeDriver.getRuleSet()){
                actvRuleSet.setText(((KeyValue) actvRuleSet.getAdapter().getItem(x)).getValue(), false);
            }
        }

        //Distance unit
        ArrayList<KeyValue> itemsUnitRule = new ArrayList<>();
        // Id 1 pairs miles with gallons and id 2 pairs kilometres with litres. Saving writes the
        // same id into both the distance and the fuel unit codes.
        itemsUnitRule.add(new KeyValue(1,getString(R.string.miles) + "/" + getString(R.string.gallons)));
        itemsUnitRule.add(new KeyValue(2,getString(R.string.kilometers) + "/" + getString(R.string.liters)));

        ArrayAdapter<KeyValue> adapterUnitRule = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemsUnitRule);
        actvDistanceUnit.setAdapter(adapterUnitRule);

        //Select current distance unit
        for(int x = 0; x < actvDistanceUnit.getAdapter().getCount(); x++){
            if(adapterUnitRule.getItem(x).getId() == activeDriver.getDistanceUnitCode()){
                actvDistanceUnit.setText(((KeyValue) actvDistanceUnit.getAdapter().getItem(x)).getValue(), false);
            }
        }

        //24hrs start time
        ArrayList<KeyValue> items24HrStartTime = new ArrayList<>();
        // Start time id 0 is midnight and id 1 is now, matched against getStarting24hTime.
        items24HrStartTime.add(new KeyValue(0,getString(R.string.midnight)));
        items24HrStartTime.add(new KeyValue(1,getString(R.string.now)));

        ArrayAdapter<KeyValue> adapter24HrStartTime = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items24HrStartTime);
        actv24HrStartTime.setAdapter(adapter24HrStartTime);

        //Select current 24hrs start time
        for(int x = 0; x < actv24HrStartTime.getAdapter().getCount(); x++){
            if(adapter24HrStartTime.getItem(x).getId() == activeDriver.getStarting24hTime()){
                actv24HrStartTime.setText(((KeyValue) actv24HrStartTime.getAdapter().getItem(x)).getValue(), false);
            }
        }

        // The jurisdiction field is shown only for a Canadian rule set. It is still filled below,
        // so it has entries if the driver switches to a Canadian rule set later.
        if(activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())){
            tilJurisdiction.setVisibility(View.VISIBLE);
        } else {
            tilJurisdiction.setVisibility(View.GONE);
        }

        // Only the two Canadian jurisdictions are offered. The USA code is applied at save time
        // when the new rule set is not Canadian.
        ArrayList<KeyValue> itemsJurisdiction = new ArrayList<>();
        itemsJurisdiction.add(new KeyValue(JurisdictionCoordinates.CANADA_SOUTH.getCode(), JurisdictionCoordinates.CANADA_SOUTH.getValue()));
        itemsJurisdiction.add(new KeyValue(JurisdictionCoordinates.CANADA_NORTH.getCode(), JurisdictionCoordinates.CANADA_NORTH.getValue()));

        ArrayAdapter<KeyValue> adapterJurisdiction = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemsJurisdiction);
        actvJurisdiction.setAdapter(adapterJurisdiction);

        //Select current Jurisdiction
        for (int i = 0; i < actvJurisdiction.getAdapter().getCount(); i++){
            if(adapterJurisdiction.getItem(i).getId() == activeDriver.getJurisdictionCode()){
                actvJurisdiction.setText(((KeyValue) actvJurisdiction.getAdapter().getItem(i)).getValue(), false);
            }
        }

        //Ruleset
        actvRuleSet.setOnItemClickListener((parent, view, position, id) -> {

            // Device validation
            BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
            // The device check runs only when BluetoothConnectionManager returns a device. If
            // Canadian rules are allowed in the app, the picked rule set is Canadian and the
            // device type is not allowed for Canada, ShowDeviceValidation asks the driver to
            // revert or to scan for a device. The rest of this listener still runs, so Save state
            // and jurisdiction are updated before that dialog is answered.
            if(device != null) {
                BTDeviceType type = ConnectionManager.getInstance().getDeviceType(device.getName());

                if(Utils.isAllowToUseCanada() && Utils.isCanada(adapterRuleSet.getItem(position).getId()) && !Utils.isDeviceAllowToUseCanada(type)){
                    ShowDeviceValidation();
                }
            }

            // The other three selections are read back from their displayed text to decide whether
            // the form matches the copied values again.
            KeyValue itemUnitRule = findItemSeleted(actvDistanceUnit.getAdapter(), actvDistanceUnit.getText().toString());
            KeyValue item24HrStartTime = findItemSeleted(actv24HrStartTime.getAdapter(), actv24HrStartTime.getText().toString());
            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());

            // A rule set that differs from oldRuleSet always enables Save. Picking the original
            // back disables Save only if unit, start time and jurisdiction also match the copied
            // values. When the jurisdiction text matches no entry, itemJurisdiction is null and
            // Save keeps its current state. The unit and start-time listeners below follow the
            // same rule for their own field.
            if(adapterRuleSet.getItem(position).getId() != oldRuleSet){
                mbSave.setTextColor(getResources().getColor(R.color.saveTextColor));
                mbSave.setEnabled(true);
            } else if (oldUnitRuleId == itemUnitRule.getId() && oldStarting24hTime == item24HrStartTime.getId()
                    && itemJurisdiction != null && oldJurisdictionCode == itemJurisdiction.getId()) {
                mbSave.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbSave.setEnabled(false);
            }

            // Switching to a Canadian rule set shows the jurisdiction field and resets its text to
            // the first entry, CANADA_SOUTH, whatever it showed before.
            if(Utils.isCanada(adapterRuleSet.getItem(position).getId())){
                tilJurisdiction.setVisibility(View.VISIBLE);
                actvJurisdiction.setText((itemsJurisdiction.get(0).getValue()), false);
            } else {
                tilJurisdiction.setVisibility(View.GONE);
            }
        });

        //Distance Unit
        actvDistanceUnit.setOnItemClickListener((parent, view, position, id) -> {

            KeyValue itemRuleSet = findItemSeleted(actvRuleSet.getAdapter(), actvRuleSet.getText().toString());
            KeyValue item24HrStartTime = findItemSeleted(actv24HrStartTime.getAdapter(), actv24HrStartTime.getText().toString());
            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());

            // Same rule as the rule set listener, with the distance unit as the field that was
            // just changed.
            if(adapterUnitRule.getItem(position).getId() != oldUnitRuleId){
                mbSave.setTextColor(getResources().getColor(R.color.saveTextColor));
                mbSave.setEnabled(true);
            } else if (oldRuleSet == itemRuleSet.getId() && oldStarting24hTime == item24HrStartTime.getId()
                    && itemJurisdiction != null && oldJurisdictionCode == itemJurisdiction.getId()) {
                mbSave.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbSave.setEnabled(false);
            }
        });

        actv24HrStartTime.setOnItemClickListener((parent, view, position, id) -> {

            KeyValue itemRuleSet = findItemSeleted(actvRuleSet.getAdapter(), actvRuleSet.getText().toString());
            KeyValue itemUnitRule = findItemSeleted(actvDistanceUnit.getAdapter(), actvDistanceUnit.getText().toString());
            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());

            // Same rule, with the 24-hour start time as the field that was just changed.
            if(adapter24HrStartTime.getItem(position).getId() != oldStarting24hTime){
                mbSave.setTextColor(getResources().getColor(R.color.saveTextColor));
                mbSave.setEnabled(true);
            } else if (oldUnitRuleId == itemUnitRule.getId() && oldRuleSet == itemRuleSet.getId()
                    && itemJurisdiction != null && oldJurisdictionCode == itemJurisdiction.getId()) {
                mbSave.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbSave.setEnabled(false);
            }
        });
        actvJurisdiction.setOnItemClickListener((parent, view, position, id) -> {

            KeyValue itemRuleSet = findItemSeleted(actvRuleSet.getAdapter(), actvRuleSet.getText().toString());
            KeyValue itemUnitRule = findItemSeleted(actvDistanceUnit.getAdapter(), actvDistanceUnit.getText().toString());
            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());

            // itemJurisdiction is read back from the text the click just set, so reaching the else
            // branch means it already equals oldJurisdictionCode, and unit and rule set decide
            // whether Save is disabled.
            if(adapterJurisdiction.getItem(position).getId() != oldJurisdictionCode){
                mbSave.setTextColor(getResources().getColor(R.color.saveTextColor));
                mbSave.setEnabled(true);
            } else if (oldUnitRuleId == itemUnitRule.getId() && oldRuleSet == itemRuleSet.getId()
                    && itemJurisdiction != null && oldJurisdictionCode == itemJurisdiction.getId()) {
                mbSave.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbSave.setEnabled(false);
            }
        });

        //Exemption
        if(activeDriver.getExemption() == 1){
            mcbExemption.setChecked(true);
            tilReasonExemption.getEditText()
                    .setText((activeDriver.getReasonExemption().length() > 0) ? activeDriver.getReasonExemption() : getString(R.string.text_remark_none));
            tilReasonExemption.getEditText().setSelection(tilReasonExemption.getEditText().getText().length());
            tilReasonExemption.setVisibility(View.VISIBLE);
        } else{
            mcbExemption.setChecked(false);
            tilReasonExemption.getEditText().setText("");
            tilReasonExemption.setVisibility(View.GONE);
        }

        // The checkbox and the reason field can be edited only when the driver's allow-exemption
        // flag is 1.
        if(activeDriver.getAllowExemptionSelection() == 1) {
            mcbExemption.setEnabled(true);
            tilReasonExemption.setEnabled(true);
        } else {
            mcbExemption.setEnabled(false);
            tilReasonExemption.setEnabled(false);
        }

        mcbExemption.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Save is enabled only while the checkbox differs from the driver's stored exemption.
            // Toggling it back disables Save even if dropdown changes were made before.
            if((activeDriver.getExemption() == 1 && isChecked) || (activeDriver.getExemption() == 0 && !isChecked)) {
                mbSave.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbSave.setEnabled(false);
            } else {
                mbSave.setTextColor(getResources().getColor(R.color.saveTextColor));
                mbSave.setEnabled(true);
            }
            // Unchecking hides the reason field with INVISIBLE, which keeps its space in the
            // layout, while LoadingEvent uses GONE.
            if(isChecked){
                tilReasonExemption.setVisibility(View.VISIBLE);
            } else {
                tilReasonExemption.setVisibility(View.INVISIBLE);
            }
        });

        // Every callback is empty, so typing in the reason field does not change Save's state.
        tilReasonExemption.getEditText().addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        //Save
        mbSave.setOnClickListener(v -> {

            // Any exception thrown while checking or applying the changes is caught below: a
            // not-saved toast is shown and the message is logged to Crashlytics.
            try {
                //Validate exemption reason
                boolean hasErrors = false;

                // A reason is required only when the box is checked and exemption selection is
                // allowed. A reason made only of spaces is empty after trim and fails the check.
                final String REASON_EXEMPTION = tilReasonExemption.getEditText().getText().toString().trim();
                if(mcbExemption.isChecked() && activeDriver.getAllowExemptionSelection() == 1 && REASON_EXEMPTION.length() == 0){
                    hasErrors = true;
                    tilReasonExemption.setError(getString(R.string.field_required));
                }

                if(!hasErrors){

                    KeyValue newRuleSet = findItemSeleted(actvRuleSet.getAdapter(), actvRuleSet.getText().toString());
                    // hasChangeCycle compares the picked rule set's id with oldRuleSet.
                    boolean hasChangeCycle = (newRuleSet.getId() != oldRuleSet);

                    boolean allowChangeCycle = true;
                    // A move between two Canadian rule sets needs enough off-duty time. The off
                    // time accumulated on the last duty status change, plus the time since that
                    // change if it is an off-duty status, must reach the cycle reset hours of the
                    // old rule set. With no last event, the change is allowed.
                    if (hasChangeCycle && Utils.isCanada(oldRuleSet) && Utils.isCanada(newRuleSet.getId())) {
                        Event lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                        int breakHours = EventManagerUtil.getCycleResetHours(oldRuleSet, null);
                        if (lastEvent != null) {
                            // Timestamps are in seconds, so the difference is divided by 3600.0 to
                            // get hours. For example, with breakHours 24, offAcum 15 and an
                            // off-duty status that began 36000 s ago: 15 + 10 = 25, which is at
                            // least 24, so the change is allowed.
                            long TimestampUTC = System.currentTimeMillis() / 1000;
                            double offTime = 0.0D;
                            if (EventBL.newStatusIsOffTime(lastEvent)) {
                                offTime = (double) (TimestampUTC - lastEvent.getTimestamp())/3600.0;
                            }
                            if (lastEvent.getOffAcum() >= breakHours || (lastEvent.getOffAcum() + offTime) >= breakHours) {
                                allowChangeCycle = true;
                            } else {
                                allowChangeCycle = false;
                            }
                        }
                    }


                    if (allowChangeCycle) {

                        KeyValue item = findItemSeleted(actvDistanceUnit.getAdapter(), actvDistanceUnit.getText().toString());
                        // From here on, activeDriver is changed in memory before the confirmation
                        // dialog is shown; Cancel in that dialog restores the saved values.
                        if (item.getId() != oldUnitRuleId) {
                            // The distance and fuel unit codes are written together from the same
                            // dropdown id.
                            activeDriver.setDistanceUnitCode(item.getId());
                            activeDriver.setFuelUnitCode(item.getId());
                        }

                        if (hasChangeCycle) {
                            activeDriver.setRuleSet(newRuleSet.getId());
                            // The stored rule set name is the dropdown's displayed text.
                            activeDriver.setRuleSetName(actvRuleSet.getText().toString());
                        }

                        item = findItemSeleted(actv24HrStartTime.getAdapter(), actv24HrStartTime.getText().toString());
                        if (item.getId() != oldStarting24hTime) {
                            activeDriver.setStarting24hTime(item.getId());
                        }

                        // Exemption is always written from the checkbox, and the reason is cleared
                        // when the box is unchecked.
                        activeDriver.setExemption(mcbExemption.isChecked() ? 1 : 0);
                        activeDriver.setReasonExemption(mcbExemption.isChecked() ? REASON_EXEMPTION : "");

                        // An empty jurisdiction text gives code 0, which counts as a change
                        // whenever oldJurisdictionCode is not 0.
                        int jurisdictionCode = 0;
                        if (!actvJurisdiction.getText().toString().isEmpty()) {
                            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());
                            jurisdictionCode = itemJurisdiction.getId();
                        }

                        boolean hasChangeJurisdiction = (jurisdictionCode != oldJurisdictionCode);
                        if (hasChangeJurisdiction) {
                            activeDriver.setJurisdictionCode(jurisdictionCode);
                        }

                        // For any non-Canadian target rule set, the USA code overrides the
                        // dropdown, both on the driver and in the value passed to the dialog. A US
                        // driver whose old code is already USA therefore shows no jurisdiction
                        // change.
                        if (!Utils.isCanada(newRuleSet.getId())) {
                            activeDriver.setJurisdictionCode(JurisdictionCoordinates.USA.getCode());
                            jurisdictionCode = JurisdictionCoordinates.USA.getCode();
                        }

                        //Confirm change Cycle
                        ConfirmChangeCycle(oldRuleSet, newRuleSet.getId(), oldJurisdictionCode, jurisdictionCode);
                    } else {
                        // Not enough off-duty time: the driver object has not been changed yet,
                        // and the alert puts the old rule set back into the dropdown.
                        ShowChangeCycleTimeOff();
                    }
                }
            }
            catch (Exception ex) {
                Toast.makeText(this,R.string.driver_profile_not_saved,Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        });
    }

    /**
     * Builds and shows the confirmation dialog for the pending change, which activeDriver already
     * holds. The dialog's Save records events, persists the driver and starts the adjuster task;
     * its Cancel restores the copied values. If building the dialog throws, the message is logged
     * to Crashlytics and no dialog is shown.
     */
    private void ConfirmChangeCycle(int RuleSetId, int NewRuleSetId, int RuleJurisdiction, int NewJurisdiction) {

        boolean hasChangeCycle = (RuleSetId != NewRuleSetId);
        boolean hasChangeJurisdiction = (RuleJurisdiction != NewJurisdiction);

        try {
            // The checkbox labels come from the dropdown texts. For the USA code, a USA KeyValue
            // replaces the jurisdiction lookup, because the dropdown holds only Canadian entries.
            KeyValue itemRuleSet = findItemSeleted(actvRuleSet.getAdapter(), actvRuleSet.getText().toString());
            KeyValue itemJurisdiction = findItemSeleted(actvJurisdiction.getAdapter(), actvJurisdiction.getText().toString());

            if(NewJurisdiction == JurisdictionCoordinates.USA.getCode()){
                itemJurisdiction = new KeyValue(JurisdictionCoordinates.USA.getCode(), JurisdictionCoordinates.USA.getValue());
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;

            view = inflater.inflate(R.layout.dialog_vs_cycle_change, null, false);
            MaterialCheckBox mcbCycleChange = view.findViewById(R.id.mcbCycleChange);
            MaterialCheckBox mcbJurisdictionChange = view.findViewById(R.id.mcbJurisdictionChange);
            MaterialTextView mtvDriving = view.findViewById(R.id.mtvDriving);
            MaterialTextView mtvOnDuty = view.findViewById(R.id.mtvOnDuty);
            MaterialTextView mtvOnCycle = view.findViewById(R.id.mtvOnCycle);
            MaterialTextView mtvMissingLocation = view.findViewById(R.id.mtvMissingLocation);
            tilLocation = view.findViewById(R.id.tilLocation);
            MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
            // This local mbSave is the dialog's button; inside this method it shadows the
            // activity's Save field.
            MaterialButton mbSave = view.findViewById(R.id.mbSave);
            LinearLayoutCompat llCycleColumn = view.findViewById(R.id.llCycleColumn);

            // Driving and on-duty shift limits are computed for the new rule set and jurisdiction;
            // the on-duty value also depends on whether short haul is enabled. Each is shown as
            // its number followed by H.
            int hoursDrivingAmount = EventManagerUtil.getDrivingShiftHoursAmount(NewRuleSetId, NewJurisdiction, false);
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(NewRuleSetId, NewJurisdiction, false, (activeDriver.getShortHaulEnabled() == 1));

            mtvDriving.setText(String.format("%sH", hoursDrivingAmount));
            mtvOnDuty.setText(String.format("%sH", onDutyShiftHoursAmount));

            // activeDriver.getRuleSet() already holds the new rule set when it changed, so the
            // cycle column is hidden for a Mexican or Alberta target.
            if (Utils.isMexico(activeDriver.getRuleSet()) || Utils.isAlberta(activeDriver.getRuleSet())) {

                llCycleColumn.setVisibility(View.GONE);
            } else {

                int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(NewRuleSetId, NewJurisdiction);
                mtvOnCycle.setText(String.format("%sH", onDutyCycleHoursAmount));
                llCycleColumn.setVisibility(View.VISIBLE);
            }

            // Each confirmation checkbox is shown only when its change is present; a dialog may
            // show one, both or neither.
            if(hasChangeCycle){
                mcbCycleChange.setText(getString(R.string.confirm_changes_cycle_set, itemRuleSet.getValue()));
                mcbCycleChange.setVisibility(View.VISIBLE);
            } else {
                mcbCycleChange.setVisibility(View.GONE);
            }

            if(hasChangeJurisdiction) {
                mcbJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, itemJurisdiction.getValue()));
                mcbJurisdictionChange.setVisibility(View.VISIBLE);
            } else {
                mcbJurisdictionChange.setVisibility(View.GONE);
            }

            // True when no current location is known
            boolean hasLocation = Utils.getGeoLocation().length() == 0;
            if(hasLocation) {
                mtvMissingLocation.setVisibility(View.VISIBLE);
                tilLocation.setVisibility(View.VISIBLE);
            } else {
                mtvMissingLocation.setVisibility(View.GONE);
                tilLocation.setVisibility(View.GONE);
            }

            // When the location is missing and the new rule set is Canadian, the field accepts no
            // typed input and has no end icon. Otherwise it accepts text, and its custom end icon
            // opens the location search, whose result arrives through OnLocationSelected.
            if(hasLocation && Utils.isCanada(NewRuleSetId)){
                Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_NULL);
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
            } else {
                Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_CLASS_TEXT);
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            }
            tilLocation.getEditText().clearFocus();

            tilLocation.setEndIconOnClickListener(v -> {
                tilLocation.setError(null);
                tilLocation.getEditText().clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, this, this);
            });

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            // The dialog cannot be cancelled by the user, so it closes only through its own Cancel
            // or Save buttons.
            alertDialogBuilder.setCancelable(false).setView(view).setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            //Cancel
            mbCancel.setOnClickListener(v -> {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Cancel restores every driver field the outer Save may have written. The rule set
                // name is found by the old id in the rule set adapter and left unchanged if no
                // entry matches. The dropdowns keep showing the new selections.
                if (activeDriver.getDistanceUnitCode() != oldUnitRuleId) {
                    activeDriver.setDistanceUnitCode(oldUnitRuleId);
                    activeDriver.setFuelUnitCode(oldUnitRuleId);
                }
                if (activeDriver.getRuleSet() != oldRuleSet) {
                    activeDriver.setRuleSet(oldRuleSet);
                    KeyValue previousRuleSet = findItemSeletedById(actvRuleSet.getAdapter(), oldRuleSet);
                    if (previousRuleSet != null) {
                        activeDriver.setRuleSetName(previousRuleSet.getValue());
                    }
                }
                activeDriver.setStarting24hTime(oldStarting24hTime);
                activeDriver.setJurisdictionCode(oldJurisdictionCode);
                activeDriver.setExemption(oldExemption);
                activeDriver.setReasonExemption(oldReasonExemption);
            });

            //Save
            final boolean finalHasLocation = hasLocation;
            // Values captured by the Save handler below.
            final boolean finalHasChangeCycle = hasChangeCycle;
            final boolean finalHasChangeJurisdiction = hasChangeJurisdiction;
            final int finalOldRuleSet = RuleSetId;
            final int finalNewRuleSetId = NewRuleSetId;
            final int finalNewJurisdiction = NewJurisdiction;

            mbSave.setOnClickListener(v -> {

                boolean hasErrors = false;

                // When a location must be typed, its trimmed length must be at least 5 and its
                // full length at most 60. Otherwise the field shows the error and the dialog stays
                // open.
                if(finalHasLocation && (tilLocation.getEditText().getText().toString().trim().length() < 5 || tilLocation.getEditText().getText().toString().length() > 60)){
                    hasErrors = true;
                    tilLocation.setError(getString(R.string.field_between,5,60));
                }

                if(!hasErrors){

                    // When a location is already known, an empty string is passed as the events'
                    // location.
                    String currentLocation = (finalHasLocation) ? tilLocation.getEditText().getText().toString().trim() : "";
                    //Cycle change Driver Event
                    if (finalHasChangeCycle && Utils.isCanada(finalOldRuleSet) && Utils.isCanada(finalNewRuleSetId)) {

                        // A new rule set id of 6 records cycle 2, and any other Canadian target
                        // records cycle 1. The event is built only for a move between two Canadian
                        // rule sets and is timestamped in seconds.
                        int newCycle = 1;
                        if(finalNewRuleSetId == 6){
                            newCycle = 2;
                        }
                        Event cycleEvent = EventBL.buildCycleEvent(newCycle, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), getString(R.string.text_remark_cycle, String.valueOf(newCycle)), System.currentTimeMillis() / 1000, finalNewRuleSetId, currentLocation);

                        if (cycleEvent != null) {
                            // The event is queued for transfer and stored locally; if the builder
                            // returns null, both steps are skipped. The jurisdiction event below
                            // is handled the same way.
                            EventBL.AddEventToTransfer(cycleEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            EventBL.AddEvent(cycleEvent);
                        }
                    }

                    if(finalHasChangeJurisdiction){

                        //Jurisdiction change event
                        Event driverEvent = EventBL.buildJurisdictionEvent(finalNewJurisdiction, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), getString(R.string.text_remark_jurisdiction, String.valueOf(finalNewJurisdiction)), System.currentTimeMillis() / 1000, finalNewRuleSetId, currentLocation);

                        if (driverEvent != null) {
                            EventBL.AddEventToTransfer(driverEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            EventBL.AddEvent(driverEvent);
                        }

                        // A jurisdiction change also removes local notifications with id 7 and
                        // clears the last jurisdiction held by JurisdictionDataManager.
                        LocalNotificationManager.getInstance().removeNotifications(7);
                        JurisdictionDataManager.getInstance().setLastJurisdiction(null);
                    }

                    // The progress dialog is prepared with the updating-logs message and cannot be
                    // cancelled by the user; onAdjustedTask dismisses it if it is showing.
                    dialog = new ProgressDialog(VsDriverProfileActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.updating_logs));
                    dialog.setCancelable(false);

                    // A Canadian rule set turns Canada on for the driver. If the HOS client has it
                    // off, the client's flag is set, and the client is queued for transfer, put
                    // back in the singleton and passed to HosClientBL.ManageHosClient.
                    if(Utils.isCanada(activeDriver.getRuleSet())){

                        if (activeDriver.getCanadaEnabled() == 0) {
                            activeDriver.setCanadaEnabled(1);
                        }

                        modelClasses.HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                        if (hosClient != null) {
                            if (hosClient.getCanadaEnabled() == 0) {
                                hosClient.setCanadaEnabled(1);
                                HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);
                                MySingleton.getInstance().setHosAppClient(hosClient);
                                HosClientBL.ManageHosClient(hosClient);
                            }
                        }
                    }

                    if (finalHasChangeCycle) {
                        // Leaving the USA, Canadian, Alaska or Florida group for a rule set
                        // outside that group clears adverse conditions. && binds tighter than ||,
                        // so each old/new pair forms a single test.
                        if (Utils.isUSA(finalOldRuleSet) && !Utils.isUSA(finalNewRuleSetId) || Utils.isCanada(finalOldRuleSet) && !Utils.isCanada(finalNewRuleSetId) ||
                                Utils.isAlaska(finalOldRuleSet) && !Utils.isAlaska(finalNewRuleSetId) || Utils.isFlorida(finalOldRuleSet) && !Utils.isFlorida(finalNewRuleSetId)) {

                            activeDriver.setAdverseConditions(0);
                        }

                        // Any rule set change records when it took effect, in seconds.
                        activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
                    }

                    // The driver is stored and queued for transfer before the task starts. The
                    // task gets the updated driver and a days-cycle timestamp computed from the
                    // driver's accumulators and the new rule set.
                    DriverBL.UpdateDriver(activeDriver);
                    DriverBL.AddDriverToTransfer(activeDriver);

                    task = new AdjusterTaskController();
                    task.setListener(VsDriverProfileActivity.this);
                    AdjusterTaskParams taskParams = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));
                    task.execute(taskParams);

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();


                    // Closes the profile screen through onBackPressed, which finishes the
                    // activity.
                    onBackPressed();
                }
            });
            alertDialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Explains that the cycle cannot change yet. OK puts the entry for oldRuleSet back into the
     * rule set dropdown; no driver data is changed.
     */
    private void ShowChangeCycleTimeOff() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle(getString(R.string.alert)).setMessage(getString(R.string.text_change_cycle_error)).setCancelable(false).setPositiveButton(this.getString(R.string.ok), (dialog, id) -> {

                KeyValue itemRuleSet = findItemSeletedById(actvRuleSet.getAdapter(), oldRuleSet);
                actvRuleSet.setText(itemRuleSet.getValue(), false);
                dialog.dismiss();

            });

            builder.show();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Shown when the device type may not be used with Canadian rules. Html.fromHtml lets the
     * message string carry markup. Cancel puts the entry for oldRuleSet back into the rule set
     * dropdown. Scan opens VsDevicesListActivity with origin "principal" and finishes this
     * activity.
     */
    private void ShowDeviceValidation() {

        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(this.getString(R.string.cancel), (dialog, id) -> {

                        dialog.dismiss();
                        for(int x = 0; x < actvRuleSet.getAdapter().getCount(); x++){
                            if(((KeyValue) actvRuleSet.getAdapter().getItem(x)).getId() == oldRuleSet){
                                actvRuleSet.setText(((KeyValue) actvRuleSet.getAdapter().getItem(x)).getValue(), false);
                            }
                        }
                    })
                    .setPositiveButton(this.getString(R.string.scan_devices), (dialog, id) -> {
                        dialog.dismiss();
                        Intent i = new Intent(this, VsDevicesListActivity.class);
                        i.putExtra("origin","principal");
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    });

            builder.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns the first adapter item whose value equals the given text, ignoring case, or null
     * when no item matches. Every dropdown selection is recovered this way, because only the text
     * is kept.
     */
    private KeyValue findItemSeleted(ListAdapter adapter, String Value) {
        KeyValue item = null;
        for(int x = 0; x < adapter.getCount(); x++){
            if(((KeyValue) adapter.getItem(x)).getValue().equalsIgnoreCase(Value)) {
                item = ((KeyValue) adapter.getItem(x));
                break;
            }
        }
        return item;
    }

    /**
     * Works like findItemSeleted but matches on id; returns null when no item has that id.
     */
    private KeyValue findItemSeletedById(ListAdapter adapter, int Id) {
        KeyValue item = null;
        for(int x = 0; x < adapter.getCount(); x++){
            if(((KeyValue) adapter.getItem(x)).getId() == Id) {
                item = ((KeyValue) adapter.getItem(x));
                break;
            }
        }
        return item;
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null) {
            if (tilLocation != null) {
                tilLocation.getEditText().setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onAdjustedTask() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("ACTION_JURISDICTION_NOTIFICATION")){
            Intent intent = new Intent(this, VsMainActivity.class);

            startActivity(intent);
        }

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is detached before cancelling, so a late callback from the task does not
        // reach this activity.
        if (task != null) {
            task.setListener(null);
            task.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an active driver, LoginActivity starts in a new, cleared task and this screen
        // finishes. Otherwise the old* values are copied again and the views rebuilt on every
        // resume, so values saved earlier become the new starting point.
        if ((activeDriver = MySingleton.getInstance().getActiveDriver()) == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else{
            oldUnitRuleId = activeDriver.getDistanceUnitCode();
            oldRuleSet = activeDriver.getRuleSet();
            oldStarting24hTime = activeDriver.getStarting24hTime();
            oldJurisdictionCode = activeDriver.getJurisdictionCode();
            oldExemption = activeDriver.getExemption();
            oldReasonExemption = activeDriver.getReasonExemption();

            LoadingUI();
            LoadingEvent();
        }
    }
}
