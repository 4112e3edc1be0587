/*
 * Shows inspection reports in a RecyclerView. Row 0 is drawn as a column header, and each later
 * row shows one report's date, tractor number, type, inspector, status and defect colour. Each
 * ReportViewHolder binds one row and attaches click handlers that fetch the item again by position
 * through getReportService. Tapping the icon on a certified report opens its PDF from the local
 * album directory, or starts a DownloadTask that reports back to the same holder through
 * onDownloadFinished. Tapping an in-progress report reopens the inspection activity. Deleting
 * reloads the list from ReportBL and puts an empty placeholder back at index 0 so the header row
 * stays in place.
 */
package apollo.hos.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import vs.hos.ui.activity.VsDVIRInspectionActivity;
import apollo.hos.R;

import bussinessLogic.ReportBL;

import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;

import tasks.DownloadTask;

import utils.Core;
import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> {
    /**
     * Backing list. Position 0 is always rendered as the header whatever it holds, so the list is
     * expected to carry a placeholder there, as the delete handlers add. Both setReportServices
     * and the delete handlers replace this list as a whole.
     */
    private List<ReportService> reportServices;
    /**
     * Read only when a holder is built, to give its date formatter the driver's time zone.
     */
    private Driver driver;

    public ReportsAdapter(List<ReportService> reportServices, Driver driver) {
        this.reportServices = reportServices;
        this.driver = driver;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position, and callers
     * skip their work on null. For example, with three items, pos 3 or pos -1 gives null.
     */
    private ReportService getReportService(int pos) {
        if (reportServices == null || pos < 0 || pos >= reportServices.size()) return null;
        else return reportServices.get(pos);
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        // Passing the parent gives the row correct layout params, while false leaves attaching the
        // row to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.list_item_report_new, viewGroup, shouldAttachToParentImmediately);
        return new ReportViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder reportViewHolder, int i) {
        // The holder passes itself along so that a DownloadTask started from this row can call
        // back into onDownloadFinished on the same views.
        reportViewHolder.bind(getReportService(i),i,reportViewHolder);
    }

    @Override
    public int getItemCount() {
        return reportServices.size();
    }

    /**
     * Redraws every row without diffing, which is needed because the header at position 0 and all
     * later rows depend on list order.
     */
    public void setReportServices(List<ReportService> reportServices) {
        this.reportServices = reportServices;
        this.notifyDataSetChanged();
    }

    /**
     * Also serves as the download listener for its own row, so a finished download updates the
     * icon and spinner of the row that started it.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {
        final ImageView downloadReport;
        final ProgressWheel progressWheel;
        private final TextView reportDate;
        private final Context context;
        private SimpleDateFormat dateFormat;
        private LinearLayout llDefectStatus;
        private RelativeLayout rlContainer;
        private TextView tvStatus, tvTractorNumber, tvReportType, tvInspectorName, tvHeaderStatus;
        private ImageView ivDeleteReport;
        ReportViewHolder(View view) {
            super(view);
            context = view.getContext();

            reportDate = view.findViewById(R.id.tv_report_date);
            downloadReport = view.findViewById(R.id.iv_download_report);
            progressWheel = view.findViewById(R.id.progress_wheel);
            // 12-hour clock with an AM/PM marker and the zone name in parentheses. The US locale
            // keeps the marker and digits fixed, and the zone is the driver's rather than the
            // device's.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            llDefectStatus = view.findViewById(R.id.llDefectStatus);
            rlContainer = view.findViewById(R.id.rlContainer);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvTractorNumber = view.findViewById(R.id.tvTractorNumber);
            tvReportType = view.findViewById(R.id.tvReportType);
            tvInspectorName = view.findViewById(R.id.tvInspectorName);
            tvHeaderStatus = view.findViewById(R.id.tvHeaderStatus);
            ivDeleteReport = view.findViewById(R.id.ivDeleteReport);
        }

        void bind(ReportService item, final int position, final ReportViewHolder holder) {
            if (item != null) {
                // Header branch. Rows are recycled, so every property it changes (visibility,
                // typeface, background, long click) must be reset in the else branch; a property
                // set in only one branch would carry over into a reused report row.
                if (position == 0) {
                    downloadReport.setVisibility(View.GONE);
                    ivDeleteReport.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    llDefectStatus.setVisibility(View.INVISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    tvHeaderStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setText(context.getText(R.string.tractor_number));
                    tvReportType.setText(R.string.text_inspection_type);
                    tvInspectorName.setText(R.string.text_inspector);
                    reportDate.setText(R.string.text_date_inspected);
                    rlContainer.setBackground(context.getResources().getDrawable(R.color.statusDisabledColorStart));
                    tvHeaderStatus.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT_BOLD);
                    tvReportType.setTypeface(Typeface.DEFAULT_BOLD);
                    tvInspectorName.setTypeface(Typeface.DEFAULT_BOLD);
                    reportDate.setTypeface(Typeface.DEFAULT_BOLD);
                    // Turns off long press on the header so it can't open the delete dialog a
                    // recycled report row had attached.
                    rlContainer.setOnLongClickListener(null);
                    rlContainer.setLongClickable(false);
                } else {
                    // Undoes the header styling for a view that was last bound as row 0.
                    tvHeaderStatus.setVisibility(View.GONE);
                    rlContainer.setBackground(null);
                    downloadReport.setVisibility(View.VISIBLE);
                    ivDeleteReport.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.INVISIBLE);
                    llDefectStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT);
                    tvReportType.setTypeface(Typeface.DEFAULT);
                    tvInspectorName.setTypeface(Typeface.DEFAULT);
                    reportDate.setTypeface(Typeface.DEFAULT);
                    // The timestamp is in seconds and Date needs milliseconds. The 1000L keeps the
                    // product in long range, so 1,700,000,000 s becomes 1,700,000,000,000 ms
                    // without int overflow.
                    reportDate.setText(dateFormat.format(new Date(item.getTimestamp()*1000L)));
                    tvTractorNumber.setText(item.getTractorNumber());
                    // A report type of 0 is shown as PRE_TRIP; any other code goes through
                    // getDVIRDocumentType.
                    Core.DVIRDocumentType type = item.getReportType() == 0 ? Core.DVIRDocumentType.PRE_TRIP : Core.DVIRDocumentType.getDVIRDocumentType(item.getReportType());
                    tvReportType.setText(type.getValue());

                    // Any progress at or above the certified-by-driver code counts as certified
                    // and gets the green style and download icon. Exactly the in-progress code
                    // gets the blue style and edit icon, matching the two actions the click
                    // handler below offers.
                    if (item.getReportProgress() >= Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                        tvStatus.setText(Core.DVIRStatus.CERTIFIED_BY_DRIVER.getValue());
                        tvStatus.setBackground(context.getDrawable(R.drawable.green_style));
                        downloadReport.setImageResource(R.drawable.baseline_cloud_download_black_48);
                    } else if (item.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())) {
                        tvStatus.setText(Core.DVIRStatus.IN_PROGRESS.getValue());
                        tvStatus.setBackground(context.getDrawable(R.drawable.blue_style));
                        downloadReport.setImageResource(R.drawable.baseline_create_white_48);
                    }

                    // The last inspector picks the name source. 1 and 2 use the driver data, then
                    // the active driver's full name, then the generic DRIVER label. 3 uses the
                    // mechanic data or the MECHANIC label, and 4 uses the other data or the OTHER
                    // label. Any other value leaves the text as it was.
                    int lastInspector = item.getLastInspector();
                    AdditionalDataReportService additionalDataReportService;
                    switch (lastInspector) {
                        case 1:
                        case 2:
                            additionalDataReportService = item.getDriverData();
                            if (additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalDataReportService.getName());
                            } else {
                                // This local shadows the adapter's driver field and reads whoever
                                // is active now, not the driver passed to the constructor.
                                Driver driver = MySingleton.getInstance().getActiveDriver();
                                if (driver != null)
                                    tvInspectorName.setText(driver.getFirstName() + " " + driver.getLastName());
                                else
                                    tvInspectorName.setText(Core.DVIReviewer.DRIVER.getValue());
                            }
                            break;
                        case 3:
                            additionalDataReportService = item.getMechanicData();
                            if (additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalDataReportService.getName());
                            } else
                                tvInspectorName.setText(Core.DVIReviewer.MECHANIC.getValue());
                            break;
                        case 4:
                            additionalDataReportService = item.getOtherData();
                            if (additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalDataReportService.getName());
                            } else
                                tvInspectorName.setText(Core.DVIReviewer.OTHER.getValue());
                            break;
                    }
                    // A condition of 2 or more colours the defect strip with color_off; 0 or 1 use
                    // color_driving.
                    if (item.getCondition() >= 2)
                        llDefectStatus.setBackgroundColor(context.getResources().getColor(R.color.color_off));
                    else
                        llDefectStatus.setBackgroundColor(context.getResources().getColor(R.color.color_driving));

                    // Looks the item up again by the position captured at bind time. If the list
                    // has shrunk since, getReportService returns null and the click does nothing.
                    downloadReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportService item = getReportService(position);
                            // The progress is null-checked here before it is unboxed for the
                            // comparison.
                            if (item != null && item.getReportProgress() != null && item.getReportProgress() >= Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                                // Swaps the icon for the spinner while the file is opened or
                                // fetched. Cache hits restore them at once; downloads restore them
                                // in onDownloadFinished.
                                downloadReport.setVisibility(View.INVISIBLE);
                                progressWheel.setVisibility(View.VISIBLE);
                                // An empty full file name means only one variant exists, so the
                                // plain file name is used without asking.
                                if (item.getFileNameFull().isEmpty()) {
                                    // Files are cached under the album directory by name. An
                                    // existing file is opened directly, and a missing one is
                                    // downloaded and opened when the task calls back.
                                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + item.getFileName());
                                    if (!file.exists()) {
                                        DownloadTask downloadTask = new DownloadTask();
                                        downloadTask.setListener(holder);
                                        downloadTask.execute(item.getFileName());
                                    } else {
                                        viewPDF(file);
                                        downloadReport.setVisibility(View.VISIBLE);
                                        progressWheel.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // Wi-Fi flag off: ask whether to get the report with or without pictures
                                    if (MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
                                        // The first button fetches the plain file (getFileName)
                                        // and the second the full one (getFileNameFull). Each
                                        // checks the local cache before downloading.
                                        DialogHandler.showMessage(context, "Report", "Choose one option to download the report",
                                                "Without pictures", "With pictures", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + item.getFileName());
                                                        if (!file.exists()) {
                                                            DownloadTask downloadTask = new DownloadTask();
                                                            downloadTask.setListener(holder);
                                                            downloadTask.execute(item.getFileName());
                                                        } else {
                                                            viewPDF(file);
                                                            downloadReport.setVisibility(View.VISIBLE);
                                                            progressWheel.setVisibility(View.INVISIBLE);
                                                        }
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + item.getFileNameFull());
                                                        if (!file.exists()) {
                                                            DownloadTask downloadTask = new DownloadTask();
                                                            downloadTask.setListener(holder);
                                                            downloadTask.execute(item.getFileNameFull());
                                                        } else {
                                                            viewPDF(file);
                                                            downloadReport.setVisibility(View.VISIBLE);
                                                            progressWheel.setVisibility(View.INVISIBLE);
                                                        }
                                                    }
                                                });
                                    } else {
                                        // With the flag on, the full version is fetched without a
                                        // prompt.
                                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + item.getFileNameFull());
                                        if (!file.exists()) {
                                            DownloadTask downloadTask = new DownloadTask();
                                            downloadTask.setListener(holder);
                                            downloadTask.execute(item.getFileNameFull());
                                        } else {
                                            viewPDF(file);
                                            downloadReport.setVisibility(View.VISIBLE);
                                            progressWheel.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } else if (item != null && item.getReportProgress() != null && item.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())) {
                                // An unfinished report reopens VsDVIRInspectionActivity with the
                                // inspector, form type, template and local id, so it can be
                                // resumed.
                                Intent intent = new Intent(context, VsDVIRInspectionActivity.class);
                                intent.putExtra("TypeOfInspector", item.getLastInspector());
                                intent.putExtra("TypeOfForm", item.getReportType());
                                intent.putExtra("FormTemplate", item.getFormTemplate());
                                intent.putExtra("DVIRReportId", item.getLocalDVIRReportId());
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Long press and the delete icon open the same confirmation and run the same
                    // delete-and-reload steps.
                    rlContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final ReportService item = getReportService(position);
                            if (item != null)
                                DialogHandler.showMessage(context, context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by local id, then rebuilds the list from storage
                                        // filtered by the current vehicle profile's tractor
                                        // number, so the reloaded rows can differ from the list
                                        // shown before.
                                        ReportBL.delete(item.getLocalDVIRReportId());
                                        reportServices = ReportBL.getItems(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                        // Reinserts the placeholder so that position 0 stays the
                                        // header and real reports start at position 1; without it
                                        // the first report would be drawn as the header.
                                        ReportService placeholder = new ReportService();
                                        reportServices.add(0, placeholder);
                                        notifyDataSetChanged();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            // Returning true consumes the long press, so no ordinary click fires
                            // afterwards.
                            return true;
                        }
                    });
                    ivDeleteReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ReportService item = getReportService(position);
                            if (item != null)
                                DialogHandler.showMessage(context, context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ReportBL.delete(item.getLocalDVIRReportId());
                                        reportServices = ReportBL.getItems(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                        ReportService placeholder = new ReportService();
                                        reportServices.add(0, placeholder);
                                        notifyDataSetChanged();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadFinished(String pathToFile) {
            // A null or empty path counts as a failed download, and only the icon comes back. On
            // success the path is relative to the album directory, the PDF is opened and the icon
            // is tagged with the file. The spinner is hidden either way.
            if (pathToFile != null && !"".equals(pathToFile)) {
                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + pathToFile);
                viewPDF(file);
                downloadReport.setVisibility(View.VISIBLE);
                downloadReport.setTag(file);
            } else {
                downloadReport.setVisibility(View.VISIBLE);
            }

            progressWheel.setVisibility(View.INVISIBLE);
        }
    }

    private void viewPDF(File file) {
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // NO_HISTORY keeps the viewer out of the back stack. NEW_TASK is required because the
            // activity is started from the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
               Uri uri= Uri.fromFile(file);
               intent.setDataAndType(uri, "application/pdf");
            }else{

                Uri pdfUri = FileProvider.getUriForFile(MyApplication.GetAppContext(),"fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(pdfUri,"application/pdf");
            }

            // If no app can view PDFs, the exception is caught and nothing is shown.
            try {
                MyApplication.GetAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

}
