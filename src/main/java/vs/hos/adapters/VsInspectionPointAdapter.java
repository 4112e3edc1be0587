/*
 * Shows a two-column list of DVIR inspection points, pairing entry i of the minor-defect list with
 * entry i of the major-defect list in one row, and lets the user tick points and record a repair
 * review for each ticked one. RecyclerView calls onCreateViewHolder, which captures the Context,
 * and then onBindViewHolder, which passes the paired items (or null) to
 * InspectionPointViewHolder.bind. bind decides the icons and the review highlights from static
 * state on VsDVIRInspectionActivity (reportProgress, notMechanicReview, item), and its click
 * handlers write the choice back into the InspectionPoint. Each change is then pushed to the
 * shared InspectionData and reported through the IUpdateItemInspectionPoint listener, which must
 * be set before any row is clicked.
 */
package vs.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

import utils.Core;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

// This class is for adapter of recycler view item
public class VsInspectionPointAdapter extends RecyclerView.Adapter<VsInspectionPointAdapter.InspectionPointViewHolder> {

    /**
     * Both lists are held by reference and read by index, so row i shows minorDefects[i] beside
     * majorDefects[i], and the lists may differ in length.
     */
    private List<InspectionPoint> minorDefects;
    private List<InspectionPoint> majorDefects;
    /**
     * Receives OnChangedItem after every selection or review change and OnChangedItemRemark when a
     * remark icon is tapped; the handlers call it without a null check.
     */
    private IUpdateItemInspectionPoint listener;
    /**
     * Every click handler passes the changed InspectionPoint to updateInspectionPoint here, so
     * this object tracks the edits made in the list.
     */
    private InspectionData inspectionData;

    /**
     * Captured in onCreateViewHolder and used later by bind and changeTextView for strings and
     * drawables, so it is only valid once a holder has been created.
     */
    private Context context;


    /**
     * Stores the given lists and InspectionData as they are; the listener is supplied separately
     * through setListener.
     */
    public VsInspectionPointAdapter(List<InspectionPoint> minorDefects, List<InspectionPoint> majorDefects, InspectionData inspectionData) {
        this.minorDefects = minorDefects;
        this.majorDefects = majorDefects;
        this.inspectionData = inspectionData;
    }

    @Override
    public int getItemCount() {
        // The longer list sets the row count; with 5 minor and 3 major points there are 5 rows,
        // and rows 3 and 4 get a null major item.
        return Math.max(minorDefects.size(), majorDefects.size());
    }

    public IUpdateItemInspectionPoint getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(@NonNull InspectionPointViewHolder holder, final int position) {
        // Indices past the end of either list become null, which bind treats as an empty column to
        // hide.
        final  InspectionPoint minorItem = position < minorDefects.size() ? minorDefects.get(position) : null;
        final  InspectionPoint majorItem = position < majorDefects.size() ? majorDefects.get(position) : null;
        holder.bind(minorItem, majorItem, position);
    }

    @NonNull
    @Override
    public InspectionPointViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Refreshes the shared context from the parent each time a holder is created, before any
        // bind uses it.
        context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_list_inspection_point3, viewGroup, false);
        return new InspectionPointViewHolder(view);
    }

    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views: a checkbox icon, label, remark icon and review panel with three
     * repair buttons for each of the minor and major columns.
     */
    class InspectionPointViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView minorCheckbox;
        private AppCompatImageView majorCheckbox;
        private LinearLayout llMinor;
        private LinearLayout llMajor;
        private TextView tvMinor;
        private TextView tvMajor;
        private ImageView minorRemark;
        private ImageView majorRemark;
        private LinearLayout llReviewMinor;
        TextView tvMinorRepairMade;
        TextView tvMinorRepairNotNeed;
        TextView tvMinorRepairNeed;

        private LinearLayout llReviewMajor;
        TextView tvMajorRepairMade;
        TextView tvMajorRepairNotNeed;
        TextView tvMajorRepairNeed;

        InspectionPointViewHolder(View itemView) {
            super(itemView);
            minorCheckbox = itemView.findViewById(R.id.checkbox_minor);
            majorCheckbox = itemView.findViewById(R.id.checkbox_major);
            llMinor = itemView.findViewById(R.id.ll_minor);
            llMajor = itemView.findViewById(R.id.ll_major);
            tvMinor = itemView.findViewById(R.id.tv_minor);
            tvMajor = itemView.findViewById(R.id.tv_major);
            minorRemark = itemView.findViewById(R.id.ivAddRemarkMinor);
            majorRemark = itemView.findViewById(R.id.ivAddRemarkMajor);

            llReviewMinor = itemView.findViewById(R.id.llReviewMinor);
            tvMinorRepairMade = itemView.findViewById(R.id.tvMinorRepairMade);
            tvMinorRepairNotNeed = itemView.findViewById(R.id.tvMinorRepairNotNeed);
            tvMinorRepairNeed = itemView.findViewById(R.id.tvMinorRepairNeed);

            llReviewMajor = itemView.findViewById(R.id.llReviewMajor);
            tvMajorRepairMade = itemView.findViewById(R.id.tvMajorRepairMade);
            tvMajorRepairNotNeed = itemView.findViewById(R.id.tvMajorRepairNotNeed);
            tvMajorRepairNeed = itemView.findViewById(R.id.tvMajorRepairNeed);
        }

        /**
         * Fills the minor column and then the major column with the same steps, and replaces every
         * click listener on each bind, so the lambdas capture the items and position of the
         * current row rather than a recycled one.
         */
        void bind(final InspectionPoint minorItem, final InspectionPoint majorItem, final int position) {
            if (minorItem != null) {
                // Holders are reused, so the review-button backgrounds of the previous row are
                // cleared before anything new is highlighted.
                resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);
                minorCheckbox.setVisibility(View.VISIBLE);
                tvMinor.setVisibility(View.VISIBLE);
                // The label comes from a string resource id stored on the item, resolved through
                // the captured context.
                tvMinor.setText(context.getString(minorItem.getResourceId()));
                if (minorItem.isSelected()) {
                    // The static progress of the report being edited decides which reviewer's
                    // choice is shown on the checkbox icon.
                    int reportProgress = VsDVIRInspectionActivity.reportProgress;
                    int driverSelected = 0;
                    if ( reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                        // While loaded, the driver's choice is shown; once a review button has
                        // cleared the load flag, the mechanic's own choice is used. E.g. loaded
                        // with driverReviewSelected = REPAIR_NOT_NEED gives the not-need icon and
                        // copies that value into mechanicReviewSelected.
                        driverSelected = minorItem.isLoad() ? minorItem.getDriverReviewSelected() : minorItem.getMechanicReviewSelected();

                        if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal())
                            minorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                        else if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal())
                            minorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                        else
                            minorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                        // Seeds the mechanic's field from the driver's answer so a mechanic who
                        // taps nothing still has a value stored.
                        if(minorItem.isLoad())
                            minorItem.setMechanicReviewSelected(driverSelected);
                    }
                    else if (VsDVIRInspectionActivity.reportProgress ==
                    Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                        // For the next review stage the loaded item shows the mechanic's value,
                        // and an unloaded one shows the other reviewer's own choice.
                        driverSelected = minorItem.isLoad() ? minorItem.getMechanicReviewSelected() : minorItem.getOtherReviewSelected();
                        if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal())
                            minorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                        else if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal())
                            minorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                        else
                            minorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                        if(minorItem.isLoad()) {
                            // With a mechanic review, the mechanic's value is carried into the
                            // other reviewer's field; without one, the driver's value fills both
                            // the other and the mechanic fields.
                            if(!VsDVIRInspectionActivity.notMechanicReview)
                                minorItem.setOtherReviewSelected(driverSelected);
                            else {
                                driverSelected = minorItem.getDriverReviewSelected();
                                minorItem.setOtherReviewSelected(driverSelected);
                                minorItem.setMechanicReviewSelected(driverSelected);

                            }
                        }
                    } else {
                        // Any other progress value always shows the need-repair icon for a
                        // selected point.
                        minorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                        if(minorItem.isLoad()) {
                            if (VsDVIRInspectionActivity.reportProgress ==
                                    Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                                driverSelected = minorItem.getDriverReviewSelected();
                                minorItem.setMechanicReviewSelected(driverSelected);
                            } else if (VsDVIRInspectionActivity.reportProgress ==
                                    Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                                minorItem.setOtherReviewSelected(minorItem.getDriverReviewSelected());
                                if(VsDVIRInspectionActivity.notMechanicReview) {
                                    driverSelected = minorItem.getDriverReviewSelected();
                                    minorItem.setMechanicReviewSelected(driverSelected);
                                }
                        }
                        }

                    }
                    // The remark icon is shown only for selected points; unselected ones make it
                    // INVISIBLE so the row keeps its layout.
                    minorRemark.setVisibility(View.VISIBLE);
                    // The repair buttons appear only when the item is flagged as a review report.
                    if(!minorItem.isReviewReport())
                        llReviewMinor.setVisibility(View.GONE);
                    else {
                        llReviewMinor.setVisibility(View.VISIBLE);
                        // The highlighted button follows the inspector value; 1, 2 and any value
                        // not listed keep the REPAIR_NEED default.
                        int repairPhoto = Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();

                        switch (minorItem.getInspector()) {
                            case 1:
                            case 2:
                                repairPhoto = Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                // Inspector 3 highlights the driver's choice while loaded,
                                // otherwise the mechanic's.
                                repairPhoto =  minorItem.isLoad() ?
                                        minorItem.getDriverReviewSelected() :
                                        minorItem.getMechanicReviewSelected();
                                break;
                            case 4:
                                // Inspector 4 highlights the mechanic's choice while loaded,
                                // otherwise the other reviewer's.
                                repairPhoto =  minorItem.isLoad() ?
                                        minorItem.getMechanicReviewSelected() :
                                        minorItem.getOtherReviewSelected();
                                break;
                        }

                        // The value is passed as an int ordinal, and changeTextView picks which
                        // button to highlight from it.
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, repairPhoto);
                    }
                } else {
                    // An unticked point shows the unchecked icon and hides its remark icon and
                    // review panel.
                    minorCheckbox.setImageResource(R.drawable.ic_defect_unchecked);
                    minorRemark.setVisibility(View.INVISIBLE);
                    llReviewMinor.setVisibility(View.GONE);
                    resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);
                }

                // Selection can only be toggled before the report is certified by a mechanic
                if (VsDVIRInspectionActivity.item == null || VsDVIRInspectionActivity.item.getReportProgress() < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                    // Tapping the column flips selection; the lambda reuses the same minorItem
                    // object, so the flip is seen by later binds.
                    llMinor.setOnClickListener(v -> {
                        minorItem.setSelected(!minorItem.isSelected());
                        // Selecting records the driver's answer as REPAIR_NEED and deselecting
                        // resets it to UNKNOWN, keeping the driver field consistent with the tick.
                        minorItem.setDriverReviewSelected((minorItem.isSelected()) ? Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal() : Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal());
                        inspectionData.updateInspectionPoint(minorItem);
                        listener.OnChangedItem();
                        // A point that is no longer ticked drops any remark it carried.
                        if (!minorItem.isSelected() && (minorItem.getRemark().length() > 0))
                            minorItem.setRemark("");
                    });
                }
                // The row position is passed along so the listener can tell which row's remark was
                // requested.
                minorRemark.setOnClickListener(v -> listener.OnChangedItemRemark(minorItem, position));

                // Highlights the repair-made button at once, then stores the choice in the
                // reviewer field that matches the current report progress.
                tvMinorRepairMade.setOnClickListener(v -> {
                    changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                    // At mechanic stage only the mechanic field changes; at the later stage the
                    // other field changes, and the mechanic field too when there is no mechanic
                    // review.
                    if ( VsDVIRInspectionActivity.reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() )
                        minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() ) {
                        minorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                    }
                    // Clearing the load flag makes later binds read the reviewer's own field
                    // instead of copying the earlier stage's value over it.
                    minorItem.setLoad(false);
                    // The item is pushed to InspectionData after its fields are set, so the stored
                    // copy carries the new review value.
                    inspectionData.updateInspectionPoint(minorItem);
                    minorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                    // Notified last, after the icon has been updated to match the choice.
                    listener.OnChangedItem();
                });

                // Same sequence as repair made, recording REPAIR_NOT_NEED and showing the not-need
                // icon.
                tvMinorRepairNotNeed.setOnClickListener(v -> {
                    changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());

                    if ( VsDVIRInspectionActivity.reportProgress ==
                                                  Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() )
                        minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                  Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() ) {
                        minorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                    }
                    minorItem.setLoad(false);
                    inspectionData.updateInspectionPoint(minorItem);
                    minorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                    listener.OnChangedItem();
                });

                // Same sequence again for REPAIR_NEED, which puts the need-repair icon back.
                tvMinorRepairNeed.setOnClickListener(v -> {
                    changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                    if ( VsDVIRInspectionActivity.reportProgress ==
                                                  Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() )
                        minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                  Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() ) {
                        minorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            minorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                    }
                    minorItem.setLoad(false);
                    inspectionData.updateInspectionPoint(minorItem);
                    minorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                    listener.OnChangedItem();
                });
            } else {
                // An empty minor cell hides its widgets and detaches the remark and toggle
                // listeners, so taps on it do nothing.
                minorCheckbox.setVisibility(View.GONE);
                tvMinor.setVisibility(View.GONE);
                llReviewMinor.setVisibility(View.GONE);
                minorRemark.setVisibility(View.INVISIBLE);
                minorRemark.setOnClickListener(null);
                llMinor.setOnClickListener(null);
            }

            // The major column follows the same rules as the minor column, using its own views and
            // the majorItem.
            if (majorItem != null) {
                resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);
                majorCheckbox.setVisibility(View.VISIBLE);
                tvMajor.setVisibility(View.VISIBLE);
                tvMajor.setText(context.getString(majorItem.getResourceId()));
                if (majorItem.isSelected()) {
                    int reportProgress = VsDVIRInspectionActivity.reportProgress;
                    int driverSelected = 0;
                     if ( reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                        driverSelected = majorItem.isLoad() ? majorItem.getDriverReviewSelected() :
                                majorItem.getMechanicReviewSelected();

                            if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal())
                                majorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                            else if(driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal())
                                majorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                            else
                                majorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                            if(majorItem.isLoad())
                                majorItem.setMechanicReviewSelected(driverSelected);
                    }
                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() ) {
                        // The icon is chosen from this value, before the notMechanicReview
                        // handling below can replace driverSelected.
                        driverSelected = majorItem.isLoad() ? majorItem.getMechanicReviewSelected() : majorItem.getOtherReviewSelected();

                            if (driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal())
                                majorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                            else if(driverSelected == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal())
                                majorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                            else
                                majorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                        // With no mechanic review, the driver's answer replaces driverSelected and
                        // goes to the mechanic field; either way driverSelected then goes to the
                        // other field, the same result as the minor branch.
                        if(majorItem.isLoad()) {
                            if(VsDVIRInspectionActivity.notMechanicReview) {
                                driverSelected = majorItem.getDriverReviewSelected();
                                majorItem.setMechanicReviewSelected(driverSelected);
                            }
                            majorItem.setOtherReviewSelected(driverSelected);
                        }
                    } else {
                        // Progress values other than the two certification stages show the
                        // need-repair icon.
                        majorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                        if(majorItem.isLoad()) {
                            if (VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                                driverSelected = majorItem.getDriverReviewSelected();
                                majorItem.setMechanicReviewSelected(driverSelected);
                            } else if (VsDVIRInspectionActivity.reportProgress ==
                                                                 Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                                majorItem.setOtherReviewSelected(majorItem.getDriverReviewSelected());
                                if(VsDVIRInspectionActivity.notMechanicReview) {
                                    driverSelected = majorItem.getDriverReviewSelected();
                                    majorItem.setMechanicReviewSelected(driverSelected);
                                }
                        }
                        }
                    }
                    majorRemark.setVisibility(View.VISIBLE);
                    if(!majorItem.isReviewReport())
                        llReviewMajor.setVisibility(View.GONE);
                    else {
                        llReviewMajor.setVisibility(View.VISIBLE);
                        int repairPhoto = Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                        // Same inspector mapping as the minor column: 3 reads driver or mechanic,
                        // 4 reads mechanic or other, and everything else stays REPAIR_NEED.
                        switch (majorItem.getInspector()) {
                            case 1:
                            case 2:
                                repairPhoto = Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                repairPhoto =  majorItem.isLoad() ?
                                        majorItem.getDriverReviewSelected() :
                                        majorItem.getMechanicReviewSelected();
                                break;
                            case 4:
                                repairPhoto =  majorItem.isLoad() ?
                                        majorItem.getMechanicReviewSelected() :
                                        majorItem.getOtherReviewSelected();
                                break;
                        }

                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, repairPhoto);
                    }
                } else {
                    majorCheckbox.setImageResource(R.drawable.ic_defect_unchecked);
                    majorRemark.setVisibility(View.INVISIBLE);
                    llReviewMajor.setVisibility(View.GONE);
                    resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);
                }

                // Selection can only be toggled before the report is certified by a mechanic
                if (VsDVIRInspectionActivity.item == null || VsDVIRInspectionActivity.item.getReportProgress() < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                    // Toggles the major point and sets its driver answer to REPAIR_NEED or
                    // UNKNOWN, like the minor toggle.
                    llMajor.setOnClickListener(v -> {
                        majorItem.setSelected(!majorItem.isSelected());
                        majorItem.setDriverReviewSelected((majorItem.isSelected()) ? Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal() : Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal());
                        inspectionData.updateInspectionPoint(majorItem);
                        listener.OnChangedItem();
                        if (!majorItem.isSelected() && (majorItem.getRemark().length() > 0))
                            majorItem.setRemark("");
                    });
                }
                // Position is the row index, shared by the minor and major items of the row.
                majorRemark.setOnClickListener(v -> listener.OnChangedItemRemark(majorItem, position));

                // Records REPAIR_MADE in the field for the current stage, clears the load flag,
                // persists the item, then updates the icon and notifies.
                tvMajorRepairMade.setOnClickListener(v -> {
                    changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());

                    if ( VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode())
                        majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());

                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                        majorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal());
                    }
                    // Without this, the next bind of a loaded item would overwrite the reviewer's
                    // choice with the earlier stage's value.
                    majorItem.setLoad(false);
                    inspectionData.updateInspectionPoint(majorItem);
                    majorCheckbox.setImageResource(R.drawable.ic_defect_ok_green);
                    listener.OnChangedItem();
                });

                tvMajorRepairNotNeed.setOnClickListener(v -> {
                    changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());

                    if ( VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode())
                        majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() ) {
                        majorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal());
                    }
                    majorItem.setLoad(false);
                    inspectionData.updateInspectionPoint(majorItem);
                    majorCheckbox.setImageResource(R.drawable.ic_defect_not_need_repair);
                    listener.OnChangedItem();
                });

                tvMajorRepairNeed.setOnClickListener(v -> {
                    changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());

                    if ( VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() )
                        majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress ==
                                                          Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                        majorItem.setOtherReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                        if(VsDVIRInspectionActivity.notMechanicReview)
                            majorItem.setMechanicReviewSelected(Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal());
                    }
                    majorItem.setLoad(false);
                    inspectionData.updateInspectionPoint(majorItem);
                    majorCheckbox.setImageResource(R.drawable.ic_defect_need_repair);
                    listener.OnChangedItem();
                });
            } else {
                // Rows past the end of the major list hide this column and remove its listeners.
                majorCheckbox.setVisibility(View.GONE);
                tvMajor.setVisibility(View.GONE);
                llReviewMajor.setVisibility(View.GONE);
                majorRemark.setVisibility(View.INVISIBLE);
                majorRemark.setOnClickListener(null);
                llMajor.setOnClickListener(null);
            }
        }

        /**
         * Highlights one of the three repair buttons from an int status, using the parameter names
         * of the major column while also serving the minor one.
         */
        public void changeTextView(TextView tvMajorRepairNeed,
                                   TextView tvMajorRepairMade,
                                   TextView tvMajorRepairNotNeed, int status) {

            switch (status) {
                // Status 1 paints the made button green, then falls through to the shared clear of
                // the not-need button after the switch.
                case 1:
                    tvMajorRepairMade.setBackground(context.getDrawable(R.drawable.green_style));
                    tvMajorRepairNeed.setBackground(null);
                    break;

                // Status 2 paints the not-need button yellow and returns early, because the shared
                // line after the switch would otherwise clear that highlight.
                case 2:
                    tvMajorRepairNotNeed.setBackground(context.getDrawable(R.drawable.yellow_style));
                    tvMajorRepairNeed.setBackground(null);
                    tvMajorRepairMade.setBackground(null);
                    return;

                // Status 3 and status 0 both paint the need button red and clear the made button.
                case 3:
                    tvMajorRepairNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    tvMajorRepairMade.setBackground(null);
                    break;

                case 0:
                    tvMajorRepairNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    tvMajorRepairMade.setBackground(null);
                    break;

                // Any other status returns without touching the buttons, so they keep whatever
                // backgrounds they already had, which bind has cleared beforehand.
                default:
                    return;
            }
            // Reached for statuses 1, 3 and 0 only.
            tvMajorRepairNotNeed.setBackground(null);
        }

        /**
         * Clears all three backgrounds; bind calls it first when a row is filled and again when a
         * point is unticked.
         */
        public void resetTextView(TextView tvMajorRepairNeed, TextView tvMajorRepairMade,
                                  TextView tvMajorRepairNotNeed) {
            tvMajorRepairNeed.setBackground(null);
            tvMajorRepairMade.setBackground(null);
            tvMajorRepairNotNeed.setBackground(null);
        }

    }
}
