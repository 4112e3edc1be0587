package services;

import bussinessLogic.ReportBL;

import dataAccess.WebServiceControl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;

import utils.MySingleton;
import utils.Utils;

/**
 * Uploads the finished DVIR reports of the current tractor while started. A finished report has
 * status 0 and a PDF file name (an in-progress one has none, a draft has status 2). Every
 * INTERVAL ms each one is sent with its defects and PDF
 * (WebServiceControl.UploadDVIRReportWithDefectsSoap), then its full PDF when there is one
 * (UploadFullFile), and is marked sent (status 1).
 */
public class ReportTransferService extends RoundService {

    private static final long INTERVAL = 30000L;
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_SENT = 1;

    private static boolean running = false;

    public ReportTransferService() {
        super(INTERVAL);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void setRunning(boolean value) {
        running = value;
    }

    @Override
    protected void runRound() {
        uploadReports();
    }

    private static void uploadReports() {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile == null)
                return;

            List<ReportService> reports = ReportBL.getItems(vehicleProfile.getTractorNumber());
            for (ReportService report : reports) {
                if (report.getStatus() != STATUS_PENDING || report.getFileName() == null || report.getFileName().length() == 0)
                    continue;

                // A report whose PDF went up already keeps its server id; only the full PDF is
                // left to send.
                if (report.getHosDVIRReportId() <= 0) {
                    byte[] file = readFile(report.getFileName());
                    if (file == null)
                        continue;

                    int hosDVIRReportId = WebServiceControl.UploadDVIRReportWithDefectsSoap(file, report);
                    if (hosDVIRReportId <= 0)
                        continue;
                    report.setHosDVIRReportId(hosDVIRReportId);
                    ReportBL.updateDVIRReport(report);
                }

                if (report.getFileNameFull() != null && report.getFileNameFull().length() > 0) {
                    byte[] fullFile = readFile(report.getFileNameFull());
                    if (fullFile == null || !WebServiceControl.UploadFullFile(fullFile, report))
                        continue;
                }

                report.setStatus(STATUS_SENT);
                ReportBL.updateDVIRReport(report);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ReportTransferService.uploadReports: " + e.getMessage());
        }
    }

    private static byte[] readFile(String fileName) {
        File file = new File(Utils.getAlbumStorageDirHOS(), fileName);
        try {
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
