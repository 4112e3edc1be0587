/*
 * Builds DVIR report PDFs on a background thread and reports success to an optional listener. The
 * background step puts the context and its resources into static PDFHandler fields, then calls
 * PDFHandler.CreatePDF with false and, if that succeeds and the report has pictures, calls it
 * again with true. The task's result is that of the last call made. onPostExecute passes it to the
 * listener set through setListener, if any.
 */
package vs.hos.task;

import android.content.Context;
import android.os.AsyncTask;

import bussinessLogic.PDFHandler;

import interfaces.OnCreateFileListener;

import modelClasses.Report;

import utils.Core;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

public class CreateFileTask extends AsyncTask<Report, Void, Boolean> {

    private final Context context;
    private final Core.DVIRFormTemplate formTemplate;
    private final String inspectorName;
    private OnCreateFileListener listener;
    private final Core.DVIReviewer dvirReviewer;
    private final int reportProgress;
    private final Core.DVIRDocumentType dvirTypeForm;

    public CreateFileTask(VsDVIRInspectionActivity activity, Core.DVIRFormTemplate formTemplate, String inspectorName, int reportProgress, Core.DVIReviewer dvirReviewer, Core.DVIRDocumentType dvirTypeForm) {
        super();
        this.context = activity;
        this.formTemplate = formTemplate;
        this.inspectorName = inspectorName;
        this.dvirReviewer = dvirReviewer;
        this.reportProgress = reportProgress;
        this.dvirTypeForm = dvirTypeForm;
    }

    @Override
    protected Boolean doInBackground(Report... formArray) {
        // Only the first report passed to execute is used; calling execute with no report throws.
        Report report = formArray[0];
        PDFHandler.context = this.context;
        PDFHandler.resources = this.context.getResources();
        boolean pdfReportCreated = PDFHandler.CreatePDF(false, report, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm);
        // Example: the first PDF succeeds and the report has 2 pictures, so the result is the
        // second call's; with 0 pictures the second call is skipped and true is returned.
        if (pdfReportCreated && report.getPictures().size() > 0)
            return PDFHandler.CreatePDF(true, report, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm);

        return pdfReportCreated;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A listener cleared by removeListener before the task ends gets no callback.
        if (listener != null) {
            listener.onCreateFileFinished(result);
        }
    }

    public void setListener(OnCreateFileListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }
}
