/*
 * Builds one ELD output file and one PDF per instance, then sends them. doInBackground first sets
 * the date and time formats to the driver's zone and loads the driver's records and the
 * unidentified ones. BuildFile then appends every section to body through AddTitle and AddLine,
 * and AddLine keeps lineCheckSum for the closing file check value. The driver's records also feed
 * BuildPDF. Both byte arrays are written to disk before anything is sent, so a build failure never
 * reaches the network. body and lineCheckSum are never reset, so an instance serves a single run,
 * as an AsyncTask executes only once.
 */
package tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import dataAccess.DBHelper;
import dataAccess.WebServiceControl;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.fmcsa.FMCSAResponse;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Makes the ELD output file (the comma separated file of the ELD rule: header, users, CMVs, events,
 * annotations, certifications, malfunctions and diagnostics, logins, engine power, unidentified
 * records, each line ending with its line check value, and the file check value last) and a PDF of
 * the logs with the chart, both under the HOS folder, and sends them: to the FMCSA web service
 * (sendToFMCSA), or by e-mail (the Canada export by e-mail when the action is EXPORT_CANADA_EMAIL).
 * The response is the action done, or -1 file not generated, -5 e-mail not sent, -6 file not accepted
 * by the FMCSA web service.
 */
public class ELDDataFileCreatorTaskController extends AsyncTask<ELDDataFile, Void, ELDDataFileResponse>
{
    /**
     * EXPORT_CANADA_EMAIL is the only one compared here; on success the response carries
     * data.getAction(), whichever of these the caller set.
     */
    public static final int SEND_FMCSA_WEB_SERVICE = 5;
    public static final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    public static final int EXPORT_CANADA_EMAIL = 7;

    /**
     * Called from onPostExecute on the UI thread; while null, the result is dropped.
     */
    private IDelegateELDDataFileCreatorTaskControl listener;

    /**
     * The whole comma separated text, filled only by AddTitle and AddLine; it is written to the
     * .csv file and is also the text sent to FMCSA.
     */
    private final StringBuilder body = new StringBuilder();
    /**
     * Sum of the line check values of all record lines, each read as hex; title lines add nothing.
     */
    private int lineCheckSum;

    /**
     * Set at the start of doInBackground in the driver's zone; EventDate, EventTime, FileName and
     * BuildPDF read them, so none of these may run earlier.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Runs in two phases. Any exception while building or writing either file gives -1 before any
     * send. Any exception while sending gives the failure code of the path taken.
     */
    @Override
    protected ELDDataFileResponse doInBackground(ELDDataFile... params)
    {
        ELDDataFile data = params[0];
        Driver driver = data.getDriver();

        File csvFile;
        File pdfFile;
        byte[] csv;
        byte[] pdf;
        String fileName;

        try
        {
            // For an ID it does not know, TimeZone.getTimeZone returns GMT, so the dates would
            // then be written in UTC.
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            dateFormat.setTimeZone(timeZone);
            timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
            timeFormat.setTimeZone(timeZone);

            // Converts to epoch seconds, the unit of the stored timestamps; GetRecords keeps both
            // bounds inclusive.
            long from = data.getStartDate().getTime() / 1000;
            long to = data.getEndDate().getTime() / 1000;

            List<Event> events = GetRecords(driver.getHosDriverId(), from, to);
            // hosDriverId 0 selects the unidentified driver's records.
            List<Event> unidentified = GetRecords(0, from, to);

            BuildFile(data, driver, events, unidentified, timeZone);

            // One name serves both files, which differ only in extension.
            fileName = FileName(driver, data.getComment());
            File folder = Utils.getAlbumStorageDirHOS();
            csvFile = new File(folder, fileName + ".csv");
            csv = body.toString().getBytes(StandardCharsets.UTF_8);
            Write(csvFile, csv);

            pdfFile = new File(folder, fileName + ".pdf");
            // The PDF gets only the driver's records, not the unidentified ones.
            pdf = BuildPDF(data, driver, events);
            Write(pdfFile, pdf);
        }
        catch (Exception e)
        {
            // A .csv already written stays on disk when the PDF step fails afterwards.
            Utils.CreateLogFile("ELDDataFileCreatorTaskController.create: " + e.getMessage());
            return new ELDDataFileResponse(-1);
        }

        try
        {
            // The FMCSA path sends only the CSV text; nothing goes by e-mail.
            if (data.isSendToFMCSA())
            {
                FMCSAResponse response = WebServiceControl.sendELDDataFile(csvFile.getName(), body.toString(), data.getComment());
                // Accepted means a submission id is present and the status is not "Rejected" in
                // any case. For example, an id with status "Accepted" returns the action, and a
                // null id returns -6. A null response throws here and also ends as -6.
                boolean accepted = response.getSubmissionId() != null && !"Rejected".equalsIgnoreCase(response.getStatus());
                return new ELDDataFileResponse(accepted ? data.getAction() : -6);
            }

            // The carrier chosen for the export wins over the driver's own client.
            int hosClientId = data.getHosClient() != null ? data.getHosClient().getHosClientId() : driver.getHosClientId();
            String subject = "ELD records " + driver.getFirstName() + " " + driver.getLastName();

            int sentFile;
            if (data.getAction() == EXPORT_CANADA_EMAIL)
                sentFile = WebServiceControl.SendEldExportEmailToCanada(hosClientId, driver.getHosDriverId(), data.getComment(),
                        MyApplication.GetAppContext().getPackageName(), data.getEmail(), csv, csvFile.getName(), driver);
            else
                sentFile = WebServiceControl.SendEmail(hosClientId, driver.getHosDriverId(), subject, data.getComment(),
                        data.getEmail(), csv, csvFile.getName());

            // The PDF is always e-mailed with SendEmail, with the same subject and comment, even
            // for the Canada export.
            int sentPdf = WebServiceControl.SendEmail(hosClientId, driver.getHosDriverId(), subject, data.getComment(),
                    data.getEmail(), pdf, pdfFile.getName());

            // Both sends must answer 1; a CSV sent (1) with a PDF failing (0) gives -5.
            return new ELDDataFileResponse(sentFile == 1 && sentPdf == 1 ? data.getAction() : -5);
        }
        catch (Exception e)
        {
            Utils.CreateLogFile("ELDDataFileCreatorTaskController.send: " + e.getMessage());
            return new ELDDataFileResponse(data.isSendToFMCSA() ? -6 : -5);
        }
    }

    @Override
    protected void onPostExecute(ELDDataFileResponse response)
    {
        if (listener != null)
            listener.onResponse(response);
    }

    public void setListener(IDelegateELDDataFileCreatorTaskControl listener)
    {
        this.listener = listener;
    }

    /**
     * Every record (active or not) of the driver (0: the unidentified driver) in [from, to], by time.
     */
    private static List<Event> GetRecords(int hosDriverId, long from, long to)
    {
        // Rows of the header table are JSON; only those of the EVENT header type are read.
        List<Event> events = new ArrayList<>();
        Gson gson = new Gson();
        List<String> rows = DBHelper.getInstance().queryData(DBHelper.TABLE_HEADER,
                "type = ? AND hosDriverId = ? AND timestamp >= ? AND timestamp <= ?",
                new String[]{String.valueOf(Core.HeaderType.EVENT.ordinal()), String.valueOf(hosDriverId), String.valueOf(from), String.valueOf(to)},
                "timestamp ASC, hosHeaderId ASC", null);
        for (String row : rows)
        {
            Event event = gson.fromJson(row, Event.class);
            // Only the record types of the ELD rule (1 to 7) go in the file.
            if (event.getEventType() >= Core.EventType.DUTY_STATUS.getCode() && event.getEventType() <= Core.EventType.MALFUNCTION_DIAGNOSTIC.getCode())
                events.add(event);
        }
        return events;
    }

    /**
     * Writes the sections in a fixed order. Each record line adds its check value to lineCheckSum,
     * and the closing line carries the file check value derived from that sum.
     */
    private void BuildFile(ELDDataFile data, Driver driver, List<Event> events, List<Event> unidentified, TimeZone timeZone)
    {
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);

        // CMVs: every power unit of the records, in order of first use.
        List<String> cmvs = new ArrayList<>();
        // The driver's records come first, so that driver's vehicles get the lowest CMV numbers.
        List<Event> all = new ArrayList<>(events);
        all.addAll(unidentified);
        for (Event event : all)
        {
            // This key has the same form Cmv builds, so Cmv's indexOf finds every record's
            // vehicle.
            String cmv = Text(event.getTractorNumber()) + "," + Text(event.getTractorVin());
            if (!cmvs.contains(cmv))
                cmvs.add(cmv);
        }
        // With no records in the range, the current vehicle alone becomes CMV 1.
        if (cmvs.isEmpty() && vehicleProfile != null)
            cmvs.add(Text(vehicleProfile.getTractorNumber()) + "," + Text(vehicleProfile.getTractorVin()));

        String trailers = vehicleProfile != null ? Text(vehicleProfile.getTrailerNumber()) : "";
        // Hours from UTC (-5 for Eastern standard time); the header writes it negated, as 05.
        int offset = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
        Date now = new Date();
        GPSLocation location = Utils.GetGPSLocation();

        AddTitle("ELD File Header Segment:");
        AddLine(Text(driver.getLastName()), Text(driver.getFirstName()), Text(driver.getHosUserName()),
                Text(driver.getLicenseState()), Text(driver.getLicenseNumber()));
        AddLine(coDriver != null ? Text(coDriver.getLastName()) : "", coDriver != null ? Text(coDriver.getFirstName()) : "",
                coDriver != null ? Text(coDriver.getHosUserName()) : "");
        AddLine(vehicleProfile != null ? Text(vehicleProfile.getTractorNumber()) : "",
                vehicleProfile != null ? Text(vehicleProfile.getTractorVin()) : "", trailers);
        AddLine(data.getHosClient() != null ? Text(data.getHosClient().getCarrierId()) : "",
                data.getHosClient() != null ? Text(data.getHosClient().getCarrierName()) : "",
                String.valueOf(EventManagerUtil.getDaysCycle(driver.getRuleSet())),
                String.format(Locale.US, "%02d0000", driver.getStarting24hTime()), String.format(Locale.US, "%02d", -offset));
        // "E" only when getExemption is 1; any other value writes "0".
        AddLine("", driver.getExemption() == 1 ? "E" : "0");
        // Position, odometer and engine hours are those at the moment of export, not at the
        // period's end.
        AddLine(dateFormat.format(now), timeFormat.format(now), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), Miles(Utils.GetLastReadOdometer()), Hours(Utils.GetElapsedEngineHours()));
        AddLine(Text(eldInformation.getRegistrationId()), Text(eldInformation.getEldIdentifier()),
                Text(eldInformation.getEldAuthentication()), Text(data.getComment()));

        AddTitle("User List:");
        // User numbers: 1 for the driver, 2 for the co-driver when there is one.
        AddLine("1", "D", Text(driver.getLastName()), Text(driver.getFirstName()));
        if (coDriver != null)
            AddLine("2", "D", Text(coDriver.getLastName()), Text(coDriver.getFirstName()));

        AddTitle("CMV List:");
        // Numbering starts at 1, matching Cmv's indexOf + 1.
        for (int i = 0; i < cmvs.size(); i++)
            AddLine(String.valueOf(i + 1), cmvs.get(i));

        AddTitle("ELD Event List:");
        for (Event event : events)
        {
            // Only types with a code up to ALLOWED_CONDITIONS are listed here; the other types go
            // to their own sections below.
            if (event.getEventType() <= Core.EventType.ALLOWED_CONDITIONS.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventStatus()), String.valueOf(event.getEventOrigin()),
                        String.valueOf(event.getEventType()), String.valueOf(event.getEventCode()), EventDate(event), EventTime(event),
                        Miles(event.getVehicleMiles()), Hours(event.getElapsedEngineHours()), Text(event.getLatitude()),
                        Text(event.getLongitude()), String.valueOf((int) Math.round(event.getDistanceLastCoordinates())),
                        Cmv(cmvs, event), event.getEventOrigin() == Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() ? "1" : "0",
                        String.valueOf(event.getMalFunctionIndicator()), String.valueOf(event.getDiagnosticIndicator()),
                        Utils.CalculateDataCheckValue(event, driver));
        }

        AddTitle("ELD Event Annotations or Comments:");
        for (Event event : events)
        {
            // Blank or null remarks give no line; the sequence ties each annotation to its event
            // line.
            if (event.getRemark() != null && event.getRemark().trim().length() > 0)
                AddLine(Sequence(event), Text(driver.getHosUserName()), Text(event.getRemark()), EventDate(event), EventTime(event),
                        Text(event.getDriverLocationDesc()));
        }

        AddTitle("Driver's Certification/Recertification Actions:");
        for (Event event : events)
        {
            if (event.getEventType() == Core.EventType.CERTIFICATION.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventCode()), EventDate(event), EventTime(event),
                        dateFormat.format(new Date(event.getVerifiedTime() * 1000L)), Cmv(cmvs, event));
        }

        AddTitle("Malfunctions and Data Diagnostic Events:");
        // Reads all records, unidentified ones included, but always writes the driver's name and
        // user name.
        for (Event event : all)
        {
            if (event.getEventType() == Core.EventType.MALFUNCTION_DIAGNOSTIC.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventCode()), Text(event.getNewDriverStatus()), EventDate(event), EventTime(event),
                        Miles(event.getVehicleMiles()), Hours(event.getElapsedEngineHours()), Text(driver.getLastName()),
                        Text(driver.getFirstName()), Text(driver.getHosUserName()), Cmv(cmvs, event));
        }

        AddTitle("ELD Login/Logout Report:");
        for (Event event : events)
        {
            if (event.getEventType() == Core.EventType.LOG_IN_OUT.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventCode()), Text(driver.getHosUserName()), EventDate(event), EventTime(event),
                        Miles(event.getVehicleMiles()), Hours(event.getElapsedEngineHours()));
        }

        AddTitle("CMV Engine Power-Up and Shut Down Activity:");
        for (Event event : all)
        {
            if (event.getEventType() == Core.EventType.ENGINE_POWER.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventCode()), EventDate(event), EventTime(event),
                        Miles(event.getVehicleMiles()), Hours(event.getElapsedEngineHours()), Text(event.getLatitude()),
                        Text(event.getLongitude()), Text(event.getTractorNumber()), Text(event.getTractorVin()),
                        Text(event.getTrailerNumber()), "");
        }

        AddTitle("Unidentified Driver Profile Records:");
        for (Event event : unidentified)
        {
            // Unidentified lines stop at INTERMEDIATE_LOG and have no edit or diagnostic field.
            // Their check value is computed with data.getUnidentifiedDriver().
            if (event.getEventType() <= Core.EventType.INTERMEDIATE_LOG.getCode())
                AddLine(Sequence(event), String.valueOf(event.getEventStatus()), String.valueOf(event.getEventOrigin()),
                        String.valueOf(event.getEventType()), String.valueOf(event.getEventCode()), EventDate(event), EventTime(event),
                        Miles(event.getVehicleMiles()), Hours(event.getElapsedEngineHours()), Text(event.getLatitude()),
                        Text(event.getLongitude()), String.valueOf((int) Math.round(event.getDistanceLastCoordinates())),
                        Cmv(cmvs, event), String.valueOf(event.getMalFunctionIndicator()),
                        Utils.CalculateDataCheckValue(event, data.getUnidentifiedDriver()));
        }

        AddTitle("End of File:");
        // This line has no line check value of its own.
        body.append(Utils.CalculateFileCheckValue(lineCheckSum)).append(Utils.endLine);
    }

    private void AddTitle(String title)
    {
        body.append(title).append(Utils.endLine);
    }

    /**
     * One record: the values comma separated, then the line check value of the line.
     */
    private void AddLine(String... values)
    {
        // Values are not quoted, so a comma in a value would add a field; Text applies
        // Utils.cleanString to every text value.
        String line = TextUtils.join(",", values);
        String checkValue = Utils.CalculateLineCheckValue(line);
        // The check value is hex: "1F" adds 31, then "0A" adds 10, for 41.
        lineCheckSum += Integer.parseInt(checkValue, 16);
        body.append(line).append(',').append(checkValue).append(Utils.endLine);
    }

    private static String Text(String value)
    {
        // null becomes an empty field.
        return value == null ? "" : Utils.cleanString(value);
    }

    private static String Sequence(Event event)
    {
        // Keeps the low 16 bits as 4 upper-case hex digits: 26 gives "001A", 0x1A2B3 gives "A2B3".
        return String.format("%04X", event.getEventSequenceId() & 0xFFFF);
    }

    private String EventDate(Event event)
    {
        // 1000L makes the product long, so large second counts do not overflow int.
        return dateFormat.format(new Date(event.getTimestamp() * 1000L));
    }

    private String EventTime(Event event)
    {
        return timeFormat.format(new Date(event.getTimestamp() * 1000L));
    }

    private static String Miles(double miles)
    {
        // Rounds half up to whole miles: 12.5 gives "13".
        return String.valueOf(Math.round(miles));
    }

    private static String Hours(double hours)
    {
        // Locale.US keeps a dot as the separator: 1234.56 gives "1234.6".
        return String.format(Locale.US, "%.1f", hours);
    }

    private static String Cmv(List<String> cmvs, Event event)
    {
        // A vehicle not in the list would give 0 (indexOf -1 plus 1).
        return String.valueOf(cmvs.indexOf(Text(event.getTractorNumber()) + "," + Text(event.getTractorVin())) + 1);
    }

    /**
     * The name the ELD rule gives the file: last name (5, padded with "_"), last 4 characters of the
     * license, the 2-digit sum of its digits, the date (MMDDYY), "-", and up to 10 characters of the
     * comment.
     */
    private String FileName(Driver driver, String comment)
    {
        // Letters only, padded and cut to 5: "Johnson" gives "Johns", "Li" gives "Li___".
        String lastName = Utils.RightPad(Text(driver.getLastName()).replaceAll("[^A-Za-z]", ""), 5, '_').substring(0, 5);
        String license = Utils.RightPad(Text(driver.getLicenseNumber()).replaceAll("[^A-Za-z0-9]", ""), 4, '_');
        // Keeps the last 4 letters or digits: "AB12345" gives "2345", "X9" gives "X9__".
        license = license.substring(license.length() - 4);
        String note = Text(comment).replaceAll("[^A-Za-z0-9]", "");
        note = note.length() > 10 ? note.substring(0, 10) : note;
        // The license digits come from the raw license number, and the date is the export day, not
        // the period.
        return lastName + license + Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber())
                + dateFormat.format(new Date()) + "-" + (note.isEmpty() ? "0000000000" : note);
    }

    /**
     * The logs as a PDF: driver, carrier, period and miles, the chart, and the duty statuses.
     */
    private byte[] BuildPDF(ELDDataFile data, Driver driver, List<Event> events) throws Exception
    {
        Font bold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        Font regular = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);

        // Same zone as the CSV, so both files show the same times.
        SimpleDateFormat period = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        period.setTimeZone(dateFormat.getTimeZone());
        SimpleDateFormat dateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        dateTime.setTimeZone(dateFormat.getTimeZone());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        // The writer renders into the in-memory stream; its bytes are complete only after
        // document.close.
        PdfWriter.getInstance(document, stream);
        document.open();

        document.add(new Paragraph("ELD records", bold));
        document.add(new Paragraph(driver.getFirstName() + " " + driver.getLastName() + " (" + driver.getHosUserName() + ")", regular));
        if (data.getHosClient() != null)
            document.add(new Paragraph(data.getHosClient().getCarrierName() + " " + data.getHosClient().getCarrierId(), regular));
        document.add(new Paragraph(period.format(data.getStartDate()) + " - " + period.format(data.getEndDate())
                + "   Miles: " + Miles(data.getMiles()), regular));
        document.add(new Paragraph(data.getComment() != null ? data.getComment() : "", regular));

        Image chart = Utils.startGraph(data.getChart());
        if (chart != null)
            document.add(chart);
        // Compared by reference, so the same chart object is not drawn twice.
        if (data.getChartUnidentified() != null && data.getChartUnidentified() != data.getChart())
        {
            Image chartUnidentified = Utils.startGraph(data.getChartUnidentified());
            if (chartUnidentified != null)
                document.add(chartUnidentified);
        }

        // Six columns: each record adds six cells, which fill one row.
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100);
        String[] titles = {"Date", "Status", "Location", "Miles", "Engine hours", "Remark"};
        for (String title : titles)
            AddCell(table, title, bold);
        for (Event event : events)
        {
            // Only active duty status records appear; edits and other types are left out.
            if (event.getEventType() != Core.EventType.DUTY_STATUS.getCode() || event.getEventStatus() != Core.EventStatus.ACTIVE.ordinal())
                continue;
            AddCell(table, dateTime.format(new Date(event.getTimestamp() * 1000L)), regular);
            AddCell(table, event.getNewDriverStatus(), regular);
            AddCell(table, event.getLocation(), regular);
            AddCell(table, Miles(event.getVehicleMiles()), regular);
            AddCell(table, Hours(event.getElapsedEngineHours()), regular);
            AddCell(table, event.getRemark(), regular);
        }
        document.add(table);

        document.close();
        return stream.toByteArray();
    }

    private static void Write(File file, byte[] content) throws Exception
    {
        // Replaces an existing file of that name; the stream is closed even when the write fails.
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            out.write(content);
        }
        finally
        {
            out.close();
        }
    }

    private static void AddCell(PdfPTable table, String text, Font font)
    {
        // A null text becomes an empty cell instead of failing in Phrase.
        PdfPCell cell = new PdfPCell(new Phrase(""));
        cell.setPhrase(new Paragraph(text != null ? text : "", font));
        table.addCell(cell);
    }
}
