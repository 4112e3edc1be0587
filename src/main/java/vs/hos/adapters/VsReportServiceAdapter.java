/*
 * Binds a list of ReportService inspection records to RecyclerView rows, showing the inspector,
 * time, tractor, document type and progress, and wiring three row actions. For a certified report
 * the action button fetches a PDF. It opens the copy already in the album storage directory, or
 * starts a DownloadTask whose listener is the row's ViewHolder, which opens the file and restores
 * the buttons in onDownloadFinished. For an in-progress report the button and the whole row open
 * VsDVIRInspectionActivity. The delete button asks for confirmation, deletes through ReportBL,
 * reloads the list for the active vehicle and redraws every row.
 */
package vs.hos.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.ReportBL;

import com.google.android.material.textview.MaterialTextView;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;

import tasks.DownloadTask;

import utils.Core;
import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

public class VsReportServiceAdapter extends RecyclerView.Adapter<VsReportServiceAdapter.ViewHolder> {

    /**
     * Holds the views of one report row and doubles as the download listener, so a finished
     * download updates the row that started it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {
        private final AppCompatImageView acivDelete;
        private final AppCompatImageView acivDownloadReport;
        private final LinearLayoutCompat llHasErrors;
        private final MaterialTextView mtDate;
        private final MaterialTextView mtEquipment;
        private final MaterialTextView mtInspectedBy;
        private final MaterialTextView mtProgress;
        private final MaterialTextView mtType;
        private final ProgressBar pwDownloadProgress;

        /**
         * Looks up every child view once, so binding only calls the getters and never searches the
         * layout again.
         */
        public ViewHolder(View view) {
            super(view);

            llHasErrors = view.findViewById(R.id.llHasErrors);
            mtType = view.findViewById(R.id.mtType);
            mtEquipment = view.findViewById(R.id.mtEquipment);
            mtInspectedBy = view.findViewById(R.id.mtInspectedBy);
            mtProgress = view.findViewById(R.id.mtProgress);
            mtDate = view.findViewById(R.id.mtDate);
            acivDownloadReport = view.findViewById(R.id.acivDownloadReport);
            acivDelete = view.findViewById(R.id.acivDelete);
            pwDownloadProgress = view.findViewById(R.id.pwDownloadProgress);
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivDownloadReport() {
            return acivDownloadReport;
        }

        public LinearLayoutCompat getLlHasErrors() {
            return llHasErrors;
        }

        public MaterialTextView getMtDate() {
            return mtDate;
        }

        public MaterialTextView getMtEquipment() {
            return mtEquipment;
        }

        public MaterialTextView getMtInspectedBy() {
            return mtInspectedBy;
        }

        public MaterialTextView getMtProgress() {
            return mtProgress;
        }

        public MaterialTextView getMtType() {
            return mtType;
        }

        public ProgressBar getPwDownloadProgress() {
            return pwDownloadProgress;
        }

        /**
         * Called when a DownloadTask started by this row ends. A non-empty name means the file is
         * now in the album directory: it is opened and the buttons come back. A null or empty name
         * also brings the buttons back and hides the spinner, so the user can retry.
         */
        @Override
        public void onDownloadFinished(String name) {
            if (name != null && !"".equals(name)){
                // The path is built the same way the click handler builds it before deciding
                // whether to download, so the next click on this row finds the file and opens it
                // directly.
                File file = new File((Utils.getAlbumStorageDirHOS() + "/" + name));
                viewPDF(file);
                acivDownloadReport.setVisibility(View.VISIBLE);
                acivDelete.setVisibility(View.VISIBLE);
                // Keeps the opened file on the download button's tag for later lookups on this
                // view.
                acivDownloadReport.setTag(file);
                pwDownloadProgress.setVisibility(View.GONE);
            }
            else {
                acivDownloadReport.setVisibility(View.VISIBLE);
                acivDelete.setVisibility(View.VISIBLE);
                pwDownloadProgress.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Used for colors, drawables, strings, dialogs and starting the inspection activity; the edit
     * paths cast it to Activity, so it must be an Activity there.
     */
    private Context context;
    /**
     * Replaced wholesale after a delete, so code must not hold on to an earlier reference
     * expecting it to change.
     */
    private List<ReportService> reportServices;

    public VsReportServiceAdapter(List<ReportService> reportServices, Context context) {
        this.reportServices = reportServices;
        this.context = context;
    }

    /**
     * Bounds-checked lookup that returns null for a null list or a position outside 0..size-1; the
     * delete handler relies on this because the list may have been reloaded and shortened since
     * the row was bound.
     */
    private ReportService getReportService(int position) {
        if (reportServices != null && position >= 0 && position < reportServices.size()){
            return reportServices.get(position);
        }
        else {
            return null;
        }
    }


    /**
     * Opens a PDF in an external viewer; if the file does not exist nothing happens.
     */
    private static void viewPDF(File file) {
        if (file.exists()) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            // Before Android N a plain file Uri is accepted; from N on, exposing file Uris to
            // other apps raises an exception, so a content Uri from FileProvider is used instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                // The authority string must match the FileProvider declared in the app manifest,
                // and the file must lie under one of its configured paths, otherwise getUriForFile
                // throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(MyApplication.GetAppContext(),"fileprovider",file);
                // Lets the viewer app read the content Uri without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setDataAndType(uri, "application/pdf");

            try{
                // If no installed app handles application/pdf, the exception is caught below and
                // the user sees nothing.
                MyApplication.GetAppContext().startActivity(intent);
            }
            catch (ActivityNotFoundException t){

            }
        }
    }


    /**
     * Unlike getReportService, this has no bounds or null check and throws for a bad position.
     */
    public ReportService getItem(int position) {
        return reportServices.get(position);
    }

    @Override
    public int getItemCount() {
        return reportServices.size();
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so ids do not follow a report when the list changes.
        return (long)i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the RecyclerView only reuses a holder for the
        // same position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ReportService reportService = reportServices.get(position);
        // A condition of 2 or more paints the row marker with the cancel color; 0 or 1 gets the
        // save color.
        if (reportService.getCondition() >= 2){
            viewHolder.getLlHasErrors().setBackgroundColor(this.context.getResources().getColor(R.color.cancelSelectedColorCenter));
        }
        else {
            viewHolder.getLlHasErrors().setBackgroundColor(this.context.getResources().getColor(R.color.saveSelectedColorCenter));
        }

        // 1 and 2: driver data, 3: mechanic data, 4: other inspector data
        switch (reportService.getLastInspector()){
            case 1:
            case 2:
                AdditionalDataReportService driver = reportService.getDriverData();
                // A missing or empty recorded name falls back to the signed-in driver's full name,
                // and then to the generic driver label.
                if (driver == null || driver.getName() == null || driver.getName().length() <= 0){
                    Driver driverProfile = MySingleton.getInstance().getActiveDriver();
                    if (driverProfile != null){
                        viewHolder.getMtInspectedBy().setText(driverProfile.getFirstName() + " " + driverProfile.getLastName());
                    }
                    else {
                        viewHolder.getMtInspectedBy().setText(Core.DVIReviewer.DRIVER.getValue());
                    }
                }
                else {
                    viewHolder.getMtInspectedBy().setText(driver.getName());
                }
                break;
            case 3:
                AdditionalDataReportService mechanic = reportService.getMechanicData();
                if (mechanic == null || mechanic.getName() == null || mechanic.getName().length() <= 0){
                    viewHolder.getMtInspectedBy().setText(Core.DVIReviewer.MECHANIC.getValue());
                }
                else {
                    viewHolder.getMtInspectedBy().setText(mechanic.getName());
                }
                break;
            case 4:
                AdditionalDataReportService otherData = reportService.getOtherData();
                if (otherData == null || otherData.getName() == null || otherData.getName().length() <= 0){
                    viewHolder.getMtInspectedBy().setText(Core.DVIReviewer.OTHER.getValue());
                }
                else {
                    viewHolder.getMtInspectedBy().setText(otherData.getName());
                }
                break;
        }


        Calendar targetCalendar = Calendar.getInstance();
        // The stored timestamp is in seconds; multiplying by 1000L does the math in long, so for
        // example 1,000 seconds becomes 1,000,000 ms.
        targetCalendar.setTimeInMillis(reportService.getTimestamp() * 1000L);
        // hh is the 1 to 12 hour, so 12:30 PM prints as "12:30 PM".
        viewHolder.getMtDate().setText((new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH)).format(targetCalendar.getTime()));
        viewHolder.getMtEquipment().setText(reportService.getTractorNumber());
        // A report type of 0 is shown as a pre-trip inspection; any other code is resolved by
        // getDVIRDocumentType.
        Core.DVIRDocumentType docType = (reportService.getReportType() == 0 ? Core.DVIRDocumentType.PRE_TRIP: Core.DVIRDocumentType.getDVIRDocumentType(reportService.getReportType()));
        viewHolder.getMtType().setText(docType.getValue());


        // Any progress code at or above the certified code counts as certified, so later statuses
        // also show the green label and the download icon.
        if (reportService.getReportProgress() != null && reportService.getReportProgress() >= Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()){
            viewHolder.getMtProgress().setText(Core.DVIRStatus.CERTIFIED_BY_DRIVER.getValue());
            viewHolder.getMtProgress().setBackground(this.context.getResources().getDrawable(R.drawable.container_background_green));
            viewHolder.getAcivDownloadReport().setImageResource(R.drawable.ic_download);
            viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
        }
        else if (reportService.getReportProgress() != null && reportService.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())){
            viewHolder.getMtProgress().setText(Core.DVIRStatus.IN_PROGRESS.getValue());
            viewHolder.getMtProgress().setBackground(this.context.getResources().getDrawable(R.drawable.container_background_blue));
            viewHolder.getAcivDownloadReport().setImageResource(R.drawable.ic_edit);
            viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
        }


        viewHolder.getAcivDownloadReport().setOnClickListener(view -> {
            if (reportService.getReportProgress() != null && reportService.getReportProgress() >= Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                // Both buttons are hidden and the spinner shown while the file is found or
                // fetched; each branch below must bring them back, directly or via
                // onDownloadFinished.
                viewHolder.getAcivDownloadReport().setVisibility(View.GONE);
                viewHolder.getAcivDelete().setVisibility(View.GONE);
                viewHolder.getPwDownloadProgress().setVisibility(View.VISIBLE);
                // With no full file name there is only the plain report, so it is opened from disk
                // or downloaded without asking.
                if (reportService.getFileNameFull().isEmpty()){
                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                    if (!file.exists()) {
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.setListener(viewHolder);
                        downloadTask.execute(reportService.getFileName());
                    }
                    else {
                        viewPDF(file);
                        viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                        viewHolder.getAcivDelete().setVisibility(View.VISIBLE);
                        viewHolder.getPwDownloadProgress().setVisibility(View.GONE);
                    }
                }
                else{
                    // When the active driver's WiFi value is 0 the user picks a version: the
                    // negative button fetches the plain file and the positive one fetches the file
                    // with pictures.
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
                        // The spinner stays visible while this dialog is open; the buttons return
                        // only after a choice is made and the file is opened or downloaded.
                        DialogHandler.showMessage(context, "Report", "Choose one option to download the report", "Without pictures", "With pictures", (dialog, which) -> {
                            File file1 = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                            if (!file1.exists()) {
                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.setListener(viewHolder);
                                downloadTask.execute(reportService.getFileName());
                            }
                            else {
                                viewPDF(file1);
                                viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                                viewHolder.getAcivDelete().setVisibility(View.VISIBLE);
                                viewHolder.getPwDownloadProgress().setVisibility(View.GONE);
                            }
                        }, (dialog, which) -> {
                            File file1 = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                            if (!file1.exists()) {
                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.setListener(viewHolder);
                                downloadTask.execute(reportService.getFileNameFull());
                            }
                            else {
                                viewPDF(file1);
                                viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                                viewHolder.getAcivDelete().setVisibility(View.VISIBLE);
                                viewHolder.getPwDownloadProgress().setVisibility(View.GONE);
                            }
                        });
                    }
                    else {
                        // Otherwise the version with pictures is fetched directly, without asking.
                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                        if (!file.exists()) {
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.setListener(viewHolder);
                            downloadTask.execute(reportService.getFileNameFull());
                        }
                        else {
                            viewPDF(file);
                            viewHolder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                            viewHolder.getAcivDelete().setVisibility(View.VISIBLE);
                            viewHolder.getPwDownloadProgress().setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (reportService.getReportProgress() != null && reportService.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())) {
                Intent myIntent = new Intent(this.context, VsDVIRInspectionActivity.class);
                myIntent.putExtra("TypeOfInspector", reportService.getLastInspector());
                myIntent.putExtra("TypeOfForm", reportService.getReportType());
                // The template is looked up by the name stored on the report and passed as its
                // numeric code.
                myIntent.putExtra("FormTemplate", Core.DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode());
                myIntent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                context.startActivity(myIntent);
                // The cast needs the adapter's context to be an Activity; the slide animation
                // replaces the default transition.
                Activity activity = (Activity)this.context;
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Tapping the row body only does something for in-progress reports; certified reports
        // react only to the download button.
        viewHolder.itemView.setOnClickListener(view -> {
            if (reportService.getReportProgress() != null && reportService.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())) {
                Intent myIntent = new Intent(context, VsDVIRInspectionActivity.class);
                myIntent.putExtra("TypeOfInspector", reportService.getLastInspector());
                myIntent.putExtra("TypeOfForm", reportService.getReportType());
                myIntent.putExtra("FormTemplate", Core.DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode());
                myIntent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                context.startActivity(myIntent);
                Activity activity = (Activity)context;
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        viewHolder.getAcivDelete().setOnClickListener(view -> {
            // The position captured at bind time is looked up again through the bounds-checked
            // getter, so a stale position gives null and the click is ignored.
            final ReportService reportToDelete = getReportService(position);
            if (reportToDelete != null) {


                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                builder.setCancelable(true)
                        .setTitle(context.getString(R.string.warning))
                        .setMessage(context.getString(R.string.text_delete_dvir_report))
                        .setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(context.getString(R.string.accept), (dialog, id) -> {
                            // After deleting by local id, the list is rebuilt from storage for the
                            // current vehicle's tractor number instead of removing one element,
                            // and every row is redrawn.
                            ReportBL.delete(reportToDelete.getLocalDVIRReportId());
                            reportServices = ReportBL.getItems(MySingleton.getInstance().getVehicleProfile().getTractorNumber());

                            notifyDataSetChanged();

                            dialog.dismiss();
                        });
                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            }

        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but not attaching lets the row take its layout params from the
        // RecyclerView; the RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vs_recyclerview_reports, viewGroup, false));
    }
}
