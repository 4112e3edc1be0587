/*
 * Renders one inspection report into an A4 PDF with iText and writes it to a file in the HOS album
 * directory, named by the report. A single static method works through a fixed sequence: the
 * header and carrier details, a vehicle table, a legend, defect grids for each vehicle element and
 * for up to three trailers, a remarks and condition page, a three-column signature block and, for
 * the large variant, a picture grid. Data comes from the report argument, from the active driver,
 * client and vehicle profile held by MySingleton, and from the static resources and context
 * fields, which must be assigned before the call. When building the small variant, each point's
 * remark is appended to the report's remarks while its defect grid is drawn, and the later remarks
 * section prints that text, so the call changes the report object.
 */
package bussinessLogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds no instance state. Callers set the two static fields and then call CreatePDF, which
 * returns whether the PDF was written without an iText or I/O error.
 */
public class PDFHandler {

    /**
     * Supplies every label string and resolves the resource ids stored on inspection elements and
     * points. CreatePDF reads it many times without a null check, so it has to be set first.
     */
    public static Resources resources;
    /**
     * Used here only by Utils.getNameDVIR to resolve the template name. The icon drawables are
     * loaded through MyApplication.GetAppContext instead.
     */
    public static Context context;

    /**
     * islarge picks getFilenameLarge over getFilename, adds the picture page and turns off remark
     * collection. formTemplate switches to the CRANE titles, drops the trailer pages for CRANE,
     * adds the plate column for templates accepted by Utils.isCanadaDVIR and adds the declaration
     * for CANADA_SCHEDULE_1. status and the stored timestamps decide which signature dates are
     * printed. tempCoDriverName is the fallback driver name, and documentType fills the form-type
     * line. Returns false on DocumentException or IOException and true otherwise; the document is
     * closed in both cases.
     */
    public static Boolean CreatePDF(boolean islarge, Report report, Core.DVIRFormTemplate formTemplate,
                                    String tempCoDriverName, int status, Core.DVIReviewer dviReviewer,
                                    Core.DVIRDocumentType documentType) {
        // Created before the try block so that the finally block can close it whatever happens. It
        // uses A4 pages with iText's default margins.
        Document document = new Document(PageSize.A4);

        try {
            // The active driver supplies the time zone for the dates, the home base address and
            // the distance unit read further down.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient client = MySingleton.getInstance().getHosAppClient();
            // A missing client prints an empty carrier name and address instead of failing.
            String carrierName = client==null?"":client.getCarrierName();
            String carrierAddress = client==null?"":client.getCarrierAddress();
            // Used only for the three signature timestamps: a 12-hour clock with an AM/PM marker
            // and the zone name in brackets, in US English. The zone is the driver's zone, or
            // US/Eastern when no driver is active.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver != null ? driver.TimeZone() : "US/Eastern"));
            // Every font is Times Roman and they differ only in size (7, 8, 10 or 12) and weight;
            // fontSmallBold is 8-point bold with the colour set to black explicitly.
            Font fontBold10 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            Font fontBold12 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            Font fontRegular8 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            Font fontBold8 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font fontSmallRegular = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
            Font fontSmallBold = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.BLACK);
            Font regularFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

            // The large and small variants go to different file names in the same directory, so
            // both files can exist side by side.
            String filepath = islarge ?
                    Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge() :
                    Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename();

            // Any earlier PDF at this path is deleted and an empty file created, so a rerun
            // replaces the previous output. createNewFile can throw IOException, which ends in a
            // false return.
            File file = new File(filepath);
            if (file.exists())
                file.delete();
            file.createNewFile();

            // The writer has to be attached to the document before open(). From then until close()
            // in the finally block, all content goes into this FileOutputStream.
            PdfWriter.getInstance(document, new FileOutputStream(filepath));
            document.open();

            // The title defaults to the general inspection string, and the CRANE template swaps in
            // its own. Both are upper-cased, as almost every label in the document is.
            String dvir = resources.getString(R.string.text_driver_vehicle_inspection).toUpperCase();
            if (formTemplate.equals(Core.DVIRFormTemplate.CRANE)) {
                dvir = resources.getString(R.string.crane_driver_vehicle_inspection).toUpperCase();
            }

            // The title paragraph is built here but added only after the first blank line. The
            // page therefore starts with a blank line, then the centred title, then the small
            // centred subtitle.
            Paragraph paragraph = new Paragraph(dvir, fontBold12);
            paragraph.setAlignment(Element.ALIGN_CENTER);

            // This single blank paragraph is added again and again throughout the document as a
            // vertical spacer.
            Paragraph blank = new Paragraph(" ");
            document.add(blank);

            Paragraph paragraph2 = new Paragraph(
                    resources.getString(R.string.text_as_required).toUpperCase(),
                    fontSmallRegular);
            paragraph2.setAlignment(Element.ALIGN_CENTER);

            document.add(paragraph);
            document.add(paragraph2);

            // An empty paragraph sits between the subtitle and the date line.
            paragraph2 = new Paragraph("");
            document.add(paragraph2);

            // Report timestamps are in seconds. Multiplying by 1000L converts them to milliseconds
            // in long arithmetic, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms, which is
            // well beyond the int range.
            Date localTime = new Date(report.getTimestamp()*1000L);

            // The header date is formatted by Utils.formatDate in the driver's zone and right
            // aligned. It is separate from dateFormat, which only the signature timestamps use.
            paragraph2 = new Paragraph(resources.getString(R.string.text_date).toUpperCase() +
                    ": " + Utils.formatDate(localTime, TimeZone.getTimeZone(driver.TimeZone())),
                    fontSmallRegular);

            paragraph2.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph2);
            document.add(blank);

            // table is reassigned for each section, and every table is added to the document
            // before the variable is reused.
            PdfPTable table;

            // Four template cells are reused across sections: cell is borderless, cell2 is
            // borderless for label rows, cell3 is a grey centred header cell and cell4 is a padded
            // centred value cell. Before each addCell the phrase is replaced, so the content has
            // to be set immediately before the add.
            PdfPCell cell = new PdfPCell(new Phrase(""));
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPCell cell2 = new PdfPCell(new Phrase(""));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell cell3 = new PdfPCell(new Phrase(""));
            cell3.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell3.setPadding(5f);

            PdfPCell cell4 = new PdfPCell(new Phrase(""));
            cell4.setPadding(5f);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A two-column, full-width row with the carrier name on the left and the report
            // location on the right.
            table = new PdfPTable(2);

            Paragraph paragraphCarrierName = new Paragraph(
                    resources.getString(R.string.text_carrier_name).toUpperCase() +
                    ": " + carrierName, fontBold10);

            Paragraph paragraphLocation = new Paragraph(
                    resources.getString(R.string.text_location).toUpperCase() +
                    ": " + report.getLocation(), fontBold10);

            // cell2's alignment is changed between the two addCell calls. iText's addCell takes
            // the cell's settings at the moment of the call, so the name stays left aligned and
            // the location is right aligned.
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell2.setPhrase(paragraphCarrierName);
            table.addCell(cell2);
            cell2.setPhrase(paragraphLocation);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell2);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100f);
            document.add(table);

            // The single-column rows that follow show the carrier address, the home base address,
            // the form type and the template name. Each is its own table, with cell2 reset to no
            // border and left alignment first.
            table = new PdfPTable(1);

            paragraphCarrierName = new Paragraph(
                    resources.getString(R.string.text_carrier_address).toUpperCase() +
                    ": " + carrierAddress, fontBold10);
            cell2.setPhrase(paragraphCarrierName);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell2);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(table);

            table = new PdfPTable(1);

            // The home base address is read through the active driver's home base object.
            paragraphCarrierName = new Paragraph(
                    resources.getString(R.string.text_home_base_address).toUpperCase() +
                    ": " + driver.getHomeBase().getHomeBaseAddress(), fontBold10);
            cell2.setPhrase(paragraphCarrierName);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell2);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(table);

            table = new PdfPTable(1);

            // text_type_form is a format string that documentType.getValue() fills in before the
            // result is upper-cased.
            paragraphCarrierName = new Paragraph(
                    resources.getString(R.string.text_type_form, documentType.getValue()).toUpperCase(),
                    fontBold10);
            cell2.setPhrase(paragraphCarrierName);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell2);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(table);

            table = new PdfPTable(1);

            // The display name of the template is resolved with the static context field.
            String templateName = Utils.getNameDVIR(formTemplate,context);
            paragraphCarrierName = new Paragraph(
                    resources.getString(R.string.text_template_form, templateName).toUpperCase(),
                    fontBold10);
            cell2.setPhrase(paragraphCarrierName);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell2);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(table);

            // Caption for the vehicle table; CRANE replaces it with its own caption. Unlike the
            // left-aligned rows above it, the caption is centred.
            String vehicleInformation = resources.getString(R.string.text_vehicle_information).toUpperCase();

            table = new PdfPTable(1);

            document.add(blank);

            if (formTemplate.equals(Core.DVIRFormTemplate.CRANE)){
                vehicleInformation = resources.getString(R.string.crane_information_upper).toUpperCase();
            }

            paragraphCarrierName = new Paragraph(vehicleInformation, fontBold10);
            cell2.setPhrase(paragraphCarrierName);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);
            document.add(table);

            // The column count must match the number of header cells added below: four normally,
            // five when Utils.isCanadaDVIR adds the plate column. iText fills cells row by row, so
            // the headers form the first row and the values the second, in the same order.
            if (Utils.isCanadaDVIR(formTemplate)) {
                table = new PdfPTable(5);
            }
            else {
                table = new PdfPTable(4);
            }

            table.setSpacingBefore(5f);
            table.setSpacingAfter(5f);
            table.setWidthPercentage(100);

            // Headers in order: number, VIN, plate (Canada only), registration, odometer. All use
            // the grey cell3 template.
            cell3.setPhrase(new Paragraph(
                    resources.getString(R.string.text_vehicle_number).toUpperCase(),
                    fontSmallBold));
            table.addCell(cell3);
            cell3.setPhrase(new Paragraph(
                    resources.getString(R.string.text_vehicle_vin).toUpperCase(),
                    fontSmallBold));
            table.addCell(cell3);

            if (Utils.isCanadaDVIR(formTemplate)) {
                cell3.setPhrase(new Paragraph(
                        resources.getString(R.string.text_vehicle_plate).toUpperCase(),
                        fontSmallBold));
                table.addCell(cell3);
            }

            cell3.setPhrase(new Paragraph(
                    resources.getString(R.string.text_vehicle_register).toUpperCase(),
                    fontSmallBold));
            table.addCell(cell3);
            // distance unit code 1 means miles
            String odometerText = MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 1 ?
                    resources.getString(R.string.text_miles).toUpperCase() :
                    resources.getString(R.string.text_km).toUpperCase();
            // The unit is read from the active driver in MySingleton, not from the local driver
            // variable. Any code other than 1, including 0, selects the km label, so the header
            // reads as the odometer label followed by the unit.
            cell3.setPhrase(new Paragraph(resources.getString(R.string.text_odometer).toUpperCase()+ " " + odometerText, fontSmallBold));
            table.addCell(cell3);

            // The value row reads the tractor fields from the vehicle profile in the same order as
            // the headers above.
            cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorNumber(), fontRegular8));
            table.addCell(cell4);
            // Dashes are removed from the VIN before it is printed, so AB-12-CD prints as AB12CD.
            String vin = MySingleton.getInstance().getVehicleProfile().getTractorVin();
            vin = vin.replace("-", "");
            cell4.setPhrase(new Paragraph(vin, fontRegular8));
            table.addCell(cell4);

            // The plate value is added under the same Canada check as its header, which keeps
            // values aligned with their columns.
            if (Utils.isCanadaDVIR(formTemplate)) {
                cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorLicensePlate(), fontRegular8));
                table.addCell(cell4);
            }

            cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorRegistration(), fontRegular8));
            table.addCell(cell4);
            // The odometer value is printed exactly as the report stores it, with no unit
            // conversion.
            cell4.setPhrase(new Paragraph(report.getOdometer(), fontRegular8));
            table.addCell(cell4);

            document.add(table);
            document.add(blank);

            String tempText;

            // Element lists for the vehicle and for trailer indexes 0, 1 and 2. A null trailer
            // list skips that trailer's page below.
            List<InspectionElement> vehicleElements = report.getVehicleInspectionDataElements();
            List<InspectionElement> trailerElements = report.getTrailerInspectionDataElements(0);
            List<InspectionElement> trailerElements2 = report.getTrailerInspectionDataElements(1);
            List<InspectionElement> trailerElements3 = report.getTrailerInspectionDataElements(2);

            //add icons

            Bitmap bmp = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_error_red)).getBitmap();
            // Each status icon drawable is encoded to PNG bytes so that iText can build Image
            // objects from it. PNG is lossless, so the quality argument 100 has no effect. The
            // cast requires each drawable to be a BitmapDrawable.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] red_error_byte = stream.toByteArray();


            // The green, yellow, not-selected and empty icons are encoded the same way. Each one
            // reuses bmp but gets a fresh stream, so the byte arrays never hold more than one
            // image.
            bmp = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_ok_green)).getBitmap();
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] green_ok_byte = stream.toByteArray();

            bmp = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_need_repair_yellow)).getBitmap();
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] yellow_not_need_repair_byte = stream.toByteArray();

            bmp = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_selected)).getBitmap();
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] not_selected_byte = stream.toByteArray();

            bmp = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.empty_image)).getBitmap();
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] empty_byte = stream.toByteArray();
            // empty_image is one Image object shared as the placeholder for every missing
            // signature.
            Image empty_image = Image.getInstance(empty_byte);

            // add legend

            PdfPTable legendTable = new PdfPTable(1);
            // Legend row: a full-width single-column table whose one cell holds the eight-column
            // icon and caption table, aligned right.
            legendTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            legendTable.setWidthPercentage(100);

            // The four captions match the icons placed to their left: repair made for green,
            // repair not needed for yellow, repair needed for red, and not selected.
            Paragraph repair_made = new Paragraph(resources.getString(R.string.text_repair_made).toUpperCase() ,regularFont);
            Paragraph repair_not_need = new Paragraph(resources.getString(R.string.text_repair_not_need).toUpperCase() ,regularFont);
            Paragraph repair_need = new Paragraph(resources.getString(R.string.text_repair_need).toUpperCase() ,regularFont);
            Paragraph not_selected = new Paragraph(resources.getString(R.string.text_not_selected).toUpperCase() ,regularFont);
            PdfPCell cellLegendRmade = new PdfPCell(repair_made);
            cellLegendRmade.setBorder(Rectangle.NO_BORDER);
            cellLegendRmade.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendRNN = new PdfPCell(repair_not_need);
            cellLegendRNN.setBorder(Rectangle.NO_BORDER);
            cellLegendRNN.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendRN = new PdfPCell(repair_need);
            cellLegendRN.setBorder(Rectangle.NO_BORDER);
            cellLegendRN.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendNS = new PdfPCell(not_selected);
            cellLegendNS.setBorder(Rectangle.NO_BORDER);
            cellLegendNS.setHorizontalAlignment(Element.ALIGN_CENTER);

            // These four icon cells are built once and then added to every legend, defect and
            // condition row. Each has no border and 3 pt padding.
            PdfPCell green_ok_cell3 = new PdfPCell(Image.getInstance(green_ok_byte));
            green_ok_cell3.setBorder(Rectangle.NO_BORDER);
            green_ok_cell3.setPadding(3f);
            PdfPCell yellow_not_need_cell3 = new PdfPCell(Image.getInstance(yellow_not_need_repair_byte));
            yellow_not_need_cell3.setBorder(Rectangle.NO_BORDER);
            yellow_not_need_cell3.setPadding(3f);
            PdfPCell red_error_cell3 = new PdfPCell(Image.getInstance(red_error_byte));
            red_error_cell3.setBorder(Rectangle.NO_BORDER);
            red_error_cell3.setPadding(3f);
            PdfPCell not_selected_cell3 = new PdfPCell(Image.getInstance(not_selected_byte));
            not_selected_cell3.setBorder(Rectangle.NO_BORDER);
            not_selected_cell3.setPadding(3f);
            // The widths alternate a 22 pt icon column and an 85 pt caption column, 428 pt in
            // total. setLockedWidth makes iText use these absolute widths instead of a page
            // percentage.
            PdfPTable tableLegend = new PdfPTable(8);
            tableLegend.setTotalWidth( new float[]{ 22, 85, 22, 85, 22, 85, 22, 85 } );
            tableLegend.setLockedWidth(true);

            tableLegend.addCell(green_ok_cell3);
            tableLegend.addCell(cellLegendRmade);
            tableLegend.addCell(yellow_not_need_cell3);
            tableLegend.addCell(cellLegendRNN);
            tableLegend.addCell(red_error_cell3);
            tableLegend.addCell(cellLegendRN);
            tableLegend.addCell(not_selected_cell3);
            tableLegend.addCell(cellLegendNS);

            // The locked-width legend table is nested inside a borderless cell so that the outer
            // full-width table can place it on the right.
            PdfPCell cellLegend = new PdfPCell();
            cellLegend.setBorder(Rectangle.NO_BORDER);
            cellLegend.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellLegend.addElement(tableLegend);
            legendTable.addCell(cellLegend);

            document.add(legendTable);

            // note deficiencies
            PdfPTable marks = new PdfPTable(1);
            // A full-width, centred note row printed under the legend.
            marks.setHorizontalAlignment(Element.ALIGN_LEFT);
            marks.setWidthPercentage(100);
            Paragraph paragraphDVIRSymbols = new Paragraph(resources.getString(R.string.text_symbols_dvir).toUpperCase() ,regularFont);
            PdfPCell cell5 = new PdfPCell();
            cell5.setBorder(Rectangle.NO_BORDER);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell5.setPhrase(paragraphDVIRSymbols);
            marks.addCell(cell5);
            document.add(marks);

            // Working variables shared by the vehicle loop and the trailer loops. Each is
            // reassigned before use for every element.
            Paragraph paragraphVehicle;
            InspectionPoint inspectionPoint = null;
            PdfPCell cell_d;
            PdfPCell cell_m;
            PdfPCell cell_o;
            PdfPCell cell_space;
            PdfPCell cell_header;
            PdfPTable table_h;

            // For each vehicle element: an optional title, then a header row, then one row per
            // index with a point from getMinorDefects on the left and one from getMajorDefects on
            // the right.
            for (InspectionElement e : vehicleElements){
                // The row count is the larger of the two list sizes. For example, 3 minor and 5
                // major points give 5 rows, and the left column is blank on rows 3 and 4.
                int maxSize = 0;
                maxSize = e.getMinorDefects().size();
                if (maxSize < e.getMajorDefects().size()) {
                    maxSize = e.getMajorDefects().size();
                }

                // A resource id of -1 means the element has no title. Otherwise a newline, the
                // upper-cased title and a blank line come before the grid.
                if (e.getResourceId() != -1){
                    paragraphVehicle= new Paragraph("\n");
                    document.add(paragraphVehicle);
                    paragraphVehicle= new Paragraph(resources.getString(e.getResourceId()).toUpperCase());
                    document.add(paragraphVehicle);
                    document.add(blank);
                }

                // The outer tables are two full-width columns. Each column holds a nested grid so
                // that icons and labels line up across rows.
                table= new PdfPTable(2);
                table.setWidthPercentage(100);

                cell_d = new PdfPCell(new Paragraph(" D", fontBold12));
                cell_d.setBorder(Rectangle.NO_BORDER);

                cell_m = new PdfPCell(new Paragraph(" M", fontBold12));
                cell_m.setBorder(Rectangle.NO_BORDER);

                cell_o = new PdfPCell(new Paragraph(" O", fontBold12));
                cell_o.setBorder(Rectangle.NO_BORDER);

                cell_space = new PdfPCell(new Paragraph(" ", fontBold12));
                cell_space.setBorder(Rectangle.NO_BORDER);

                // The header grid has three 22 pt columns headed D, M and O above the three icon
                // columns, plus a 180 pt spacer column over the labels. These are the same locked
                // widths the point rows use.
                table_h = new PdfPTable(4);

                table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                table_h.setLockedWidth(true);
                table_h.addCell(cell_d);
                table_h.addCell(cell_m);
                table_h.addCell(cell_o);
                table_h.addCell(cell_space);
                // The header grid is wrapped in a cell so that it can occupy a single column of
                // the outer two-column table.
                cell_header = new PdfPCell(table_h);
                cell_header.setBorder(Rectangle.NO_BORDER);
                cell_header.setVerticalAlignment(Element.ALIGN_MIDDLE);

                // A column gets the header only if it has points. An empty list gets a blank
                // borderless cell, so the outer row still has exactly two cells.
                if (e.getMinorDefects().size() > 0){
                    table.addCell(cell_header);
                } else {
                    cell_d = new PdfPCell();
                    cell_d.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell_d);
                }

                // When majors exist, the same cell_header object fills the right column, so with
                // both lists non-empty it is added twice.
                if (e.getMajorDefects().size() > 0){
                    cell = cell_header;
                } else {
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                }

                table.addCell(cell);
                document.add(table);

                // Each row is built as a new two-column table.
                for (int i = 0; i < maxSize; i++){

                    table = new PdfPTable(2);
                    table.setWidthPercentage(100);

                    // Left column: minor point i, or a blank cell once i passes the end of the
                    // minor list.
                    if (i < e.getMinorDefects().size()){
                        inspectionPoint = e.getMinorDefects().get(i);

                        table_h = new PdfPTable(4);
                        table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                        table_h.setLockedWidth(true);

                        // First icon column: red when the point was selected during inspection,
                        // otherwise the not-selected icon.
                        if (inspectionPoint.isSelected()) {
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        // Second icon column: the mechanic review value is compared with
                        // DVIR_ITEM_POINT_STATUS ordinals. REPAIR_MADE shows green,
                        // REPAIR_NOT_NEED yellow and REPAIR_NEED red; any other value shows the
                        // not-selected icon.
                        if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            table_h.addCell(green_ok_cell3);
                        } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                            table_h.addCell(yellow_not_need_cell3);
                        } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        // Third icon column: the same mapping applied to the other reviewer's
                        // value.
                        if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            table_h.addCell(green_ok_cell3);
                        } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                            table_h.addCell(yellow_not_need_cell3);
                        } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        // The point label comes from the point's resource id, upper-cased in
                        // 8-point type.
                        paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                        cell = new PdfPCell(paragraphVehicle);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table_h.addCell(cell);

                        // The nested four-cell grid becomes one cell of the outer row.
                        cell_header = new PdfPCell(table_h);
                        cell_header.setBorder(Rectangle.NO_BORDER);
                        cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell_header);

                        // Small variant only: a non-empty point remark is appended to the report's
                        // remarks with a comma separator. Starting from "" with remarks leak then
                        // worn gives "leak" and then "leak, worn". Null report remarks turn
                        // collection off entirely. The report is modified in place, and the
                        // collected text is printed on the remarks page later.
                        if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                            tempText = report.getRemarks();
                            if (tempText.length() > 0)
                                tempText += ", ";
                            tempText += inspectionPoint.getRemark();
                            report.setRemarks(tempText);
                        }

                    } else {
                        // The blank cell keeps the outer row at two cells, so iText still lays the
                        // row out.
                        cell = new PdfPCell(new Paragraph(" "));
                        cell.setBorder(Rectangle.NO_BORDER);
                        table.addCell(cell);
                    }

                    // Right column: major point i goes through the same icon, label and remark
                    // steps as the minor point.
                    if (i < e.getMajorDefects().size()){
                        inspectionPoint = e.getMajorDefects().get(i);

                        table_h = new PdfPTable(4);
                        table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                        table_h.setLockedWidth(true);

                        if (inspectionPoint.isSelected()) {
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            table_h.addCell(green_ok_cell3);
                        } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                            table_h.addCell(yellow_not_need_cell3);
                        } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            table_h.addCell(green_ok_cell3);
                        } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                            table_h.addCell(yellow_not_need_cell3);
                        } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                            table_h.addCell(red_error_cell3);
                        } else {
                            table_h.addCell(not_selected_cell3);
                        }

                        paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                        cell = new PdfPCell(paragraphVehicle);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table_h.addCell(cell);

                        cell_header = new PdfPCell(table_h);
                        cell_header.setBorder(Rectangle.NO_BORDER);
                        cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell_header);

                        // Each major remark is appended after the minor remark of the same row, so
                        // rows interleave. Row 0 with minor A and major B, then row 1 with minor C
                        // only, gives "A, B, C".
                        if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                            tempText = report.getRemarks();
                            if (tempText.length() > 0)
                                tempText += ", ";
                            tempText += inspectionPoint.getRemark();
                            report.setRemarks(tempText);
                        }

                    } else {
                        cell = new PdfPCell(new Paragraph(" "));
                        cell.setBorder(Rectangle.NO_BORDER);
                        table.addCell(cell);
                    }

                    // Each row is a separate table added immediately, so a long list can break
                    // across pages between rows.
                    document.add(table);
                }
            }

            // A blank line separates the last vehicle element from whatever follows.
            document.add(blank);

            // The trailer pages are skipped for CRANE or when the first trailer list is null. The
            // second and third trailer blocks sit inside this branch, so they are skipped in the
            // same cases.
            if (!formTemplate.equals(Core.DVIRFormTemplate.CRANE) && trailerElements != null) {

                table = new PdfPTable(1);
                // Each trailer starts on a new page under the trailer information caption, which
                // is drawn with the reused cell2.
                document.newPage();
                cell2.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold10));
                table.addCell(cell2);
                document.add(table);

                // The trailer table always has four columns: number, VIN, registration and seal
                // number. Trailers have no plate column.
                table = new PdfPTable(4);
                table.setSpacingBefore(5f);
                table.setSpacingAfter(5f);
                table.setWidthPercentage(100);

                cell3.setPhrase(new Paragraph(
                        resources.getString(R.string.text_trailer_number).toUpperCase(),
                        fontSmallBold));
                table.addCell(cell3);
                cell3.setPhrase(new Paragraph(
                        resources.getString(R.string.text_vehicle_vin).toUpperCase(),
                        fontSmallBold));
                table.addCell(cell3);
                cell3.setPhrase(new Paragraph(
                        resources.getString(R.string.text_vehicle_register).toUpperCase(),
                        fontSmallBold));
                table.addCell(cell3);
                cell3.setPhrase(new Paragraph(
                        resources.getString(R.string.text_seal_number).toUpperCase(),
                        fontSmallBold));
                table.addCell(cell3);
                // First-trailer values are read from the vehicle profile without the emptiness
                // check used for trailers 2 and 3. The seal number is the report's single value.
                cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber(), fontRegular8));
                table.addCell(cell4);
                cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin(), fontRegular8));
                table.addCell(cell4);
                cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration(), fontRegular8));
                table.addCell(cell4);
                cell4.setPhrase(new Paragraph(report.getSealNumber(), fontRegular8));
                table.addCell(cell4);

                document.add(table);
                document.add(blank);

                // The grid is built as in the vehicle loop, but here the title comes before the
                // newline, and a blank line follows each element.
                for (InspectionElement e : trailerElements){
                    int maxSize = 0;
                    if (e.getResourceId() != -1){
                        paragraphVehicle = new Paragraph(resources.getString(e.getResourceId()).toUpperCase());
                        document.add(paragraphVehicle);
                        paragraphVehicle = new Paragraph("\n");
                        document.add(paragraphVehicle);
                    }

                    // The row count is the larger of the minor and major list sizes, as for the
                    // vehicle.
                    maxSize = e.getMinorDefects().size();
                    if (maxSize < e.getMajorDefects().size()) {
                        maxSize = e.getMajorDefects().size();
                    }

                    // The header row uses the same D, M, O grid and the same rule of a blank cell
                    // for an empty list.
                    table= new PdfPTable(2);
                    table.setWidthPercentage(100);

                    cell_d = new PdfPCell(new Paragraph(" D", fontBold12));
                    cell_d.setBorder(Rectangle.NO_BORDER);

                    cell_m = new PdfPCell(new Paragraph(" M", fontBold12));
                    cell_m.setBorder(Rectangle.NO_BORDER);

                    cell_o = new PdfPCell(new Paragraph(" O", fontBold12));
                    cell_o.setBorder(Rectangle.NO_BORDER);

                    cell_space = new PdfPCell(new Paragraph(" ", fontBold12));
                    cell_space.setBorder(Rectangle.NO_BORDER);

                    table_h= new PdfPTable(4);

                    table_h.setTotalWidth( new float[]{ 22, 22, 22, 180 } );
                    table_h.setLockedWidth(true);
                    table_h.addCell(cell_d);
                    table_h.addCell(cell_m);
                    table_h.addCell(cell_o);
                    table_h.addCell(cell_space);
                    cell_header= new PdfPCell(table_h);
                    cell_header.setBorder(Rectangle.NO_BORDER);
                    cell_header.setVerticalAlignment(Element.ALIGN_CENTER);

                    if (e.getMinorDefects().size() > 0){
                        table.addCell(cell_header);
                    } else {
                        cell_d = new PdfPCell();
                        cell_d.setBorder(Rectangle.NO_BORDER);
                        table.addCell(cell_d);
                    }

                    if (e.getMajorDefects().size() > 0){
                        cell = cell_header;
                    } else {
                        cell = new PdfPCell();
                        cell.setBorder(Rectangle.NO_BORDER);
                    }

                    table.addCell(cell);
                    document.add(table);

                    // The rows follow the vehicle layout: minor point on the left and major on the
                    // right, with selection, mechanic and other-review icons before the label.
                    for (int i = 0; i < maxSize; i++){

                        table = new PdfPTable(2);
                        table.setWidthPercentage(100);

                        if (i < e.getMinorDefects().size()){
                            inspectionPoint = e.getMinorDefects().get(i);

                            table_h = new PdfPTable(4);
                            table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                            table_h.setLockedWidth(true);

                            // Red if the point was selected, otherwise not-selected.
                            if (inspectionPoint.isSelected()) {
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            // Mechanic review ordinal mapped to green, yellow, red or
                            // not-selected.
                            if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                table_h.addCell(green_ok_cell3);
                            } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                table_h.addCell(yellow_not_need_cell3);
                            } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            // The other reviewer's value mapped the same way.
                            if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                table_h.addCell(green_ok_cell3);
                            } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                table_h.addCell(yellow_not_need_cell3);
                            } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                            cell = new PdfPCell(paragraphVehicle);
                            cell.setBorder(Rectangle.NO_BORDER);
                            table_h.addCell(cell);

                            cell_header = new PdfPCell(table_h);
                            cell_header.setBorder(Rectangle.NO_BORDER);
                            cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                            table.addCell(cell_header);

                            // Same small-variant remark collection, appending to the report's
                            // remarks after any vehicle remarks.
                            if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                tempText = report.getRemarks();
                                if (tempText.length() > 0)
                                    tempText += ", ";
                                tempText += inspectionPoint.getRemark();
                                report.setRemarks(tempText);
                            }

                        } else {
                            cell = new PdfPCell(new Paragraph(" "));
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }

                        // Major point i, or a blank cell after the end of the major list.
                        if (i < e.getMajorDefects().size()){
                            inspectionPoint = e.getMajorDefects().get(i);

                            table_h = new PdfPTable(4);
                            table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                            table_h.setLockedWidth(true);

                            if (inspectionPoint.isSelected()) {
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                table_h.addCell(green_ok_cell3);
                            } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                table_h.addCell(yellow_not_need_cell3);
                            } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                table_h.addCell(green_ok_cell3);
                            } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                table_h.addCell(yellow_not_need_cell3);
                            } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                table_h.addCell(red_error_cell3);
                            } else {
                                table_h.addCell(not_selected_cell3);
                            }

                            paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                            cell = new PdfPCell(paragraphVehicle);
                            cell.setBorder(Rectangle.NO_BORDER);
                            table_h.addCell(cell);

                            cell_header = new PdfPCell(table_h);
                            cell_header.setBorder(Rectangle.NO_BORDER);
                            cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                            table.addCell(cell_header);

                            // A major remark is appended after the minor remark of the same row.
                            if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                tempText = report.getRemarks();
                                if (tempText.length() > 0)
                                    tempText += ", ";
                                tempText += inspectionPoint.getRemark();
                                report.setRemarks(tempText);
                            }

                        } else {
                            cell = new PdfPCell(new Paragraph(" "));
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }

                        // Each row table is added on its own, so page breaks can fall between
                        // rows.
                        document.add(table);
                    }
                    // A blank line follows each trailer element.
                    document.add(blank);
                }

                // The second trailer's page is built only when its inspection list exists. It
                // opens a new page with the same caption as the first trailer.
                if (trailerElements2 != null){
                    document.newPage();
                    table = new PdfPTable(1);

                    cell2.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold10));
                    table.addCell(cell2);

                    document.add(table);

                    table = new PdfPTable(4);
                    table.setSpacingBefore(5f);
                    table.setSpacingAfter(5f);
                    table.setWidthPercentage(100);

                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_trailer_number).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_vehicle_vin).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_vehicle_register).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_seal_number).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    // The value row is added only when the second trailer number is non-null and
                    // non-empty. Otherwise the table holds just its four header cells. The seal
                    // number repeats the report's single value.
                    if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration2(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(report.getSealNumber(), fontRegular8));
                        table.addCell(cell4);
                    }

                    document.add(table);
                    document.add(blank);

                    // The element loop for the second trailer, with the same grid, icon mapping
                    // and remark collection as the first.
                    for (InspectionElement e : trailerElements2){
                        int maxSize = 0;
                        if (e.getResourceId() != -1){
                            paragraphVehicle = new Paragraph(resources.getString(e.getResourceId()).toUpperCase());
                            document.add(paragraphVehicle);
                            paragraphVehicle = new Paragraph("\n");
                            document.add(paragraphVehicle);
                        }

                        maxSize = e.getMinorDefects().size();
                        if (maxSize < e.getMajorDefects().size()) {
                            maxSize = e.getMajorDefects().size();
                        }

                        // Header row with the D, M, O grid over each non-empty column.
                        table= new PdfPTable(2);
                        table.setWidthPercentage(100);

                        cell_d = new PdfPCell(new Paragraph(" D", fontBold12));
                        cell_d.setBorder(Rectangle.NO_BORDER);

                        cell_m = new PdfPCell(new Paragraph(" M", fontBold12));
                        cell_m.setBorder(Rectangle.NO_BORDER);

                        cell_o = new PdfPCell(new Paragraph(" O", fontBold12));
                        cell_o.setBorder(Rectangle.NO_BORDER);

                        cell_space = new PdfPCell(new Paragraph(" ", fontBold12));
                        cell_space.setBorder(Rectangle.NO_BORDER);

                        table_h= new PdfPTable(4);

                        table_h.setTotalWidth( new float[]{ 22, 22, 22, 180 } );
                        table_h.setLockedWidth(true);
                        table_h.addCell(cell_d);
                        table_h.addCell(cell_m);
                        table_h.addCell(cell_o);
                        table_h.addCell(cell_space);
                        cell_header= new PdfPCell(table_h);
                        cell_header.setBorder(Rectangle.NO_BORDER);
                        cell_header.setVerticalAlignment(Element.ALIGN_CENTER);

                        if (e.getMinorDefects().size() > 0){
                            table.addCell(cell_header);
                        } else {
                            cell_d = new PdfPCell();
                            cell_d.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell_d);
                        }

                        if (e.getMajorDefects().size() > 0){
                            cell = cell_header;
                        } else {
                            cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                        }

                        table.addCell(cell);
                        document.add(table);

                        // One outer row per index up to the larger list size.
                        for (int i = 0; i < maxSize; i++){

                            table = new PdfPTable(2);
                            table.setWidthPercentage(100);

                            // Minor point on the left, or a blank cell.
                            if (i < e.getMinorDefects().size()){
                                inspectionPoint = e.getMinorDefects().get(i);

                                table_h = new PdfPTable(4);
                                table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                                table_h.setLockedWidth(true);

                                if (inspectionPoint.isSelected()) {
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                                cell = new PdfPCell(paragraphVehicle);
                                cell.setBorder(Rectangle.NO_BORDER);
                                table_h.addCell(cell);

                                cell_header = new PdfPCell(table_h);
                                cell_header.setBorder(Rectangle.NO_BORDER);
                                cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                                table.addCell(cell_header);

                                // The remark joins the report's remarks, comma-separated, in the
                                // small variant only.
                                if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                    tempText = report.getRemarks();
                                    if (tempText.length() > 0) {
                                        tempText += ", ";
                                    }
                                    tempText += inspectionPoint.getRemark();
                                    report.setRemarks(tempText);
                                }

                            } else {
                                cell = new PdfPCell(new Paragraph(" "));
                                cell.setBorder(Rectangle.NO_BORDER);
                                table.addCell(cell);
                            }

                            // Major point on the right, or a blank cell.
                            if (i < e.getMajorDefects().size()){
                                inspectionPoint = e.getMajorDefects().get(i);

                                table_h = new PdfPTable(4);
                                table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                                table_h.setLockedWidth(true);

                                if (inspectionPoint.isSelected()) {
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                                cell = new PdfPCell(paragraphVehicle);
                                cell.setBorder(Rectangle.NO_BORDER);
                                table_h.addCell(cell);

                                cell_header = new PdfPCell(table_h);
                                cell_header.setBorder(Rectangle.NO_BORDER);
                                cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                                table.addCell(cell_header);

                                // The major remark is appended after the minor one from the same
                                // row.
                                if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                    tempText = report.getRemarks();
                                    if (tempText.length() > 0) {
                                        tempText += ", ";
                                    }
                                    tempText += inspectionPoint.getRemark();
                                    report.setRemarks(tempText);
                                }

                            } else {
                                cell = new PdfPCell(new Paragraph(" "));
                                cell.setBorder(Rectangle.NO_BORDER);
                                table.addCell(cell);
                            }

                            // Each row table is added immediately.
                            document.add(table);
                        }
                        document.add(blank);
                    }
                }

                // The third trailer follows the same pattern as the second, on its own page, and
                // only when its list is non-null.
                if (trailerElements3 != null){
                    document.newPage();
                    table = new PdfPTable(1);

                    cell2.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold10));
                    table.addCell(cell2);
                    document.add(table);

                    table = new PdfPTable(4);
                    table.setSpacingBefore(5f);
                    table.setSpacingAfter(5f);
                    table.setWidthPercentage(100);

                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_trailer_number).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_vehicle_vin).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_vehicle_register).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);
                    cell3.setPhrase(new Paragraph(
                            resources.getString(R.string.text_seal_number).toUpperCase(),
                            fontSmallBold));
                    table.addCell(cell3);

                    // The third trailer's values are added only when its number is non-null and
                    // non-empty. Otherwise only the header row appears.
                    if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration3(), fontRegular8));
                        table.addCell(cell4);
                        cell4.setPhrase(new Paragraph(report.getSealNumber(), fontRegular8));
                        table.addCell(cell4);
                    }

                    document.add(table);
                    document.add(blank);

                    // The element loop for the third trailer, with the same grid, icons and remark
                    // collection.
                    for (InspectionElement e : trailerElements3){
                        int maxSize = 0;
                        if (e.getResourceId() != -1){
                            paragraphVehicle = new Paragraph(resources.getString(e.getResourceId()).toUpperCase());
                            document.add(paragraphVehicle);
                            paragraphVehicle = new Paragraph("\n");
                            document.add(paragraphVehicle);
                        }

                        maxSize = e.getMinorDefects().size();
                        if (maxSize < e.getMajorDefects().size()) {
                            maxSize = e.getMajorDefects().size();
                        }

                        // Header row with the D, M, O grid above each column that has points.
                        table= new PdfPTable(2);
                        table.setWidthPercentage(100);

                        cell_d = new PdfPCell(new Paragraph(" D", fontBold12));
                        cell_d.setBorder(Rectangle.NO_BORDER);

                        cell_m = new PdfPCell(new Paragraph(" M", fontBold12));
                        cell_m.setBorder(Rectangle.NO_BORDER);

                        cell_o = new PdfPCell(new Paragraph(" O", fontBold12));
                        cell_o.setBorder(Rectangle.NO_BORDER);

                        cell_space = new PdfPCell(new Paragraph(" ", fontBold12));
                        cell_space.setBorder(Rectangle.NO_BORDER);

                        table_h= new PdfPTable(4);

                        table_h.setTotalWidth( new float[]{ 22, 22, 22, 180 } );
                        table_h.setLockedWidth(true);
                        table_h.addCell(cell_d);
                        table_h.addCell(cell_m);
                        table_h.addCell(cell_o);
                        table_h.addCell(cell_space);
                        cell_header= new PdfPCell(table_h);
                        cell_header.setBorder(Rectangle.NO_BORDER);
                        cell_header.setVerticalAlignment(Element.ALIGN_CENTER);

                        if (e.getMinorDefects().size() > 0){
                            table.addCell(cell_header);
                        } else {
                            cell_d = new PdfPCell();
                            cell_d.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell_d);
                        }

                        if (e.getMajorDefects().size() > 0){
                            cell = cell_header;
                        } else {
                            cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                        }

                        table.addCell(cell);
                        document.add(table);

                        // One row per index up to the larger of the two list sizes.
                        for (int i = 0; i < maxSize; i++){

                            table = new PdfPTable(2);
                            table.setWidthPercentage(100);

                            // Minor point on the left, or a blank cell.
                            if (i < e.getMinorDefects().size()){
                                inspectionPoint = e.getMinorDefects().get(i);

                                table_h = new PdfPTable(4);
                                table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                                table_h.setLockedWidth(true);

                                if (inspectionPoint.isSelected()) {
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                                cell = new PdfPCell(paragraphVehicle);
                                cell.setBorder(Rectangle.NO_BORDER);
                                table_h.addCell(cell);

                                cell_header = new PdfPCell(table_h);
                                cell_header.setBorder(Rectangle.NO_BORDER);
                                cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                                table.addCell(cell_header);

                                // Small-variant remark collection, comma-separated.
                                if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                    tempText = report.getRemarks();
                                    if (tempText.length() > 0)
                                        tempText += ", ";
                                    tempText += inspectionPoint.getRemark();
                                    report.setRemarks(tempText);
                                }

                            } else {
                                cell = new PdfPCell(new Paragraph(" "));
                                cell.setBorder(Rectangle.NO_BORDER);
                                table.addCell(cell);
                            }

                            // Major point on the right, or a blank cell.
                            if (i < e.getMajorDefects().size()){
                                inspectionPoint = e.getMajorDefects().get(i);

                                table_h = new PdfPTable(4);
                                table_h.setTotalWidth(new float[]{22, 22, 22, 180});
                                table_h.setLockedWidth(true);

                                if (inspectionPoint.isSelected()) {
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                    table_h.addCell(green_ok_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal()){
                                    table_h.addCell(yellow_not_need_cell3);
                                } else if (inspectionPoint.getOtherReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
                                    table_h.addCell(red_error_cell3);
                                } else {
                                    table_h.addCell(not_selected_cell3);
                                }

                                paragraphVehicle = new Paragraph(resources.getString(inspectionPoint.getResourceId()).toUpperCase(),fontRegular8);
                                cell = new PdfPCell(paragraphVehicle);
                                cell.setBorder(Rectangle.NO_BORDER);
                                table_h.addCell(cell);

                                cell_header = new PdfPCell(table_h);
                                cell_header.setBorder(Rectangle.NO_BORDER);
                                cell_header.setVerticalAlignment(Element.ALIGN_CENTER);
                                table.addCell(cell_header);

                                // The major remark follows the minor remark of the same row.
                                if (report.getRemarks() != null && inspectionPoint.getRemark().length() > 0 && !islarge){
                                    tempText = report.getRemarks();
                                    if (tempText.length() > 0) {
                                        tempText += ", ";
                                    }
                                    tempText += inspectionPoint.getRemark();
                                    report.setRemarks(tempText);
                                }

                            } else {
                                cell = new PdfPCell(new Paragraph(" "));
                                cell.setBorder(Rectangle.NO_BORDER);
                                table.addCell(cell);
                            }

                            // Each row is its own table, added immediately.
                            document.add(table);
                        }
                        document.add(blank);
                    }
                }
            }

            // Comments, the condition summary and the signatures always start on a new page, after
            // every grid has finished adding remarks.
            document.newPage();

            // The remarks block is printed only when the report's remarks are non-null. It
            // includes any point remarks appended above.
            if (report.getRemarks() != null) {
                paragraph = new Paragraph(resources.getString(R.string.text_remarks)+" " ,fontBold8);
                document.add(paragraph);
                paragraph = new Paragraph(report.getRemarks() ,fontRegular8);
                document.add(paragraph);
                document.add(blank);
            }

            // The mechanic and other comments are printed unconditionally. They read
            // getMechanicData() and getOtherData() directly, so both must be present.
            paragraph = new Paragraph(resources.getString(R.string.text_mechanic_comment)+" " ,fontBold8);
            document.add(paragraph);
            paragraph = new Paragraph(report.getMechanicData().getRemark() ,fontRegular8);
            document.add(paragraph);
            document.add(blank);

            paragraph = new Paragraph(resources.getString(R.string.text_other_comment)+" " ,fontBold8);
            document.add(paragraph);
            paragraph = new Paragraph(report.getOtherData().getRemark() ,fontRegular8);
            document.add(paragraph);
            document.add(blank);
            document.add(blank);

            // Condition summary: a full-width single-column table of four rows. Each row is a
            // locked 22 pt icon column and a 500 pt caption column.
            PdfPTable resumeTable = new PdfPTable(1);
            resumeTable.setWidthPercentage(100);

            tempText = resources.getString(R.string.text_condition_vehicle).toUpperCase();
            table = new PdfPTable(2);
            table.setTotalWidth(new float[]{ 22, 500 });
            table.setLockedWidth(true);

            // SATISFACTORY gives the first row the green icon. cell3 is reassigned here to a
            // shared icon cell, and the grey header template is not used after this point.
            if (report.getCondition() == VehicleCondition.SATISFACTORY)
                cell3 = green_ok_cell3;
            else
                cell3 = not_selected_cell3;

            table.addCell(cell3);

            paragraph2 = new Paragraph(tempText, fontRegular8);
            cell = new PdfPCell(paragraph2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            // The pair table is wrapped in a borderless cell to form one row of the summary.
            cell = new PdfPCell(table);

            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            resumeTable.addCell(cell);

            tempText = resources.getString(R.string.text_defects_corrected).toUpperCase();
            table = new PdfPTable(2);
            table.setTotalWidth(new float[]{22, 500});
            table.setLockedWidth(true);

            // DEFECTS_CORRECTED gives the second row the green icon; every other condition leaves
            // it not-selected.
            if (report.getCondition() == VehicleCondition.DEFECTS_CORRECTED)
                table.addCell(green_ok_cell3);
            else
                table.addCell(not_selected_cell3);

            paragraph2 = new Paragraph(tempText, fontRegular8);
            cell = new PdfPCell(paragraph2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(table);

            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            resumeTable.addCell(cell);

            tempText = resources.getString(R.string.text_defects_not_need_corrected).toUpperCase();
            table = new PdfPTable(2);

            table.setTotalWidth(new float[]{ 22, 500 });
            table.setLockedWidth(true);

            // DEFECTS_NOT_CORRECTED marks the third row red.
            if (report.getCondition() == VehicleCondition.DEFECTS_NOT_CORRECTED)
                table.addCell(red_error_cell3);
            else
                table.addCell(not_selected_cell3);

            paragraph2 = new Paragraph(tempText, fontRegular8);
            cell = new PdfPCell(paragraph2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(table);

            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            resumeTable.addCell(cell);

            tempText = resources.getString(R.string.text_defects_need_corrected).toUpperCase();
            table = new PdfPTable(2);

            table.setTotalWidth(new float[]{ 22, 500 });
            table.setLockedWidth(true);

            // DEFECTS_NEED_BE_CORRECTED marks the fourth row red. Since each row tests one value,
            // at most one row is coloured; a condition outside these four colours none.
            if (report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED)
                table.addCell(red_error_cell3);
            else
                table.addCell(not_selected_cell3);

            paragraph2 = new Paragraph(tempText, fontRegular8);
            cell = new PdfPCell(paragraph2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(table);

            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            resumeTable.addCell(cell);

            document.add(resumeTable);

            // The certification text sits between two line breaks, in 8-point type.
            document.add(new Phrase("\n"));
            document.add(new Phrase(resources.getString(R.string.text_certify), fontRegular8));
            document.add(new Phrase("\n"));

            // Signature block: three equal full-width columns for the driver, the mechanic and the
            // other party. Each column is a nested single-column table holding a signature image,
            // an underline, a label with the name and an optional timestamp.
            table = new PdfPTable(3);
            table.setSpacingBefore(5f);
            table.setSpacingAfter(5f);
            table.setWidthPercentage(100);

            PdfPTable dataCell = new PdfPTable(1);
            // A missing or nonexistent signature file falls back to the shared empty image. Both
            // paths scale the image to fit a 200 by 200 box, keeping its aspect ratio.
            File file_image = report.getDriverSignature();
            Image signature_driver;
            if (file_image != null && file_image.exists()) {
                signature_driver = Image.getInstance(file_image.getPath());
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            } else {
                // The same empty_image object can fill all three columns; scaling it to the same
                // box each time gives it the same size in each.
                signature_driver = empty_image;
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            }
            cell2 = new PdfPCell(signature_driver);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            dataCell.addCell(cell2);

            // A fixed line of underscores printed under the signature image as the signature line.
            cell4 = new PdfPCell(new Paragraph("_____________________________", fontBold8));
            cell4.setVerticalAlignment(Element.ALIGN_RIGHT);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell4);

            // The driver label is followed by the report's driver data name when that is
            // non-empty, otherwise by tempCoDriverName; the same value becomes coDriverName.
            tempText = resources.getString(R.string.text_driver_signature).toUpperCase() +"\n";
            String coDriverName = "";
            if (report.getDriverData() != null && report.getDriverData().getName() != null && report.getDriverData().getName().length() > 0) {
                tempText +=  report.getDriverData().getName();
                coDriverName = report.getDriverData().getName();
            } else {
                tempText += tempCoDriverName;
                coDriverName = tempCoDriverName;
            }

            tempText+="\n";
            // CANADA_SCHEDULE_1 appends a declaration. With a name it is text_declare1, a space,
            // the name and text_declare2; with an empty name it is the generic text_declare.
            if (formTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_1){
                if (coDriverName.length() > 0) {
                    tempText += resources.getString(R.string.text_declare1) + " " + coDriverName + resources.getString(R.string.text_declare2);
                } else {
                    tempText += resources.getString(R.string.text_declare);
                }
            }
            cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
            cell2.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell2);

            // The condition checks the status codes and the driver data timestamp. The printed
            // value is the driver data timestamp, converted from seconds. getDriverData() must not
            // be null when this runs.
            if (status == Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode() || status == Core.DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode() || report.getDriverData().getTimestamp() > 0) {
                // Formatted with dateFormat in the driver's zone or US/Eastern. With a certified
                // status and a zero timestamp, the epoch instant is printed in that zone.
                tempText = dateFormat.format(new Date(report.getDriverData().getTimestamp()*1000L));
                cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
                cell2.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setBorder(Rectangle.NO_BORDER);
                dataCell.addCell(cell2);
            }

            // The nested driver table becomes the first column of the signature row.
            cell2 = new PdfPCell(dataCell);
            cell2.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell2);

            dataCell = new PdfPTable(1);
            // The mechanic column follows the same steps, reading the mechanic signature file.
            file_image = report.getMechanicSignature();
            if (file_image != null && file_image.exists()) {
                signature_driver = Image.getInstance(file_image.getPath());
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            } else {
                signature_driver = empty_image;
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            }
            cell2 = new PdfPCell(signature_driver);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            dataCell.addCell(cell2);
            cell4 = new PdfPCell(new Paragraph("_____________________________", fontBold8));
            cell4.setVerticalAlignment(Element.ALIGN_RIGHT);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell4);

            // The mechanic's name is added on a new line only when one is present. These cells are
            // top aligned, while the driver's label cells are bottom aligned.
            tempText = resources.getString(R.string.text_mechanic_signature).toUpperCase();
            if (report.getMechanicData() != null && report.getMechanicData().getName() != null && report.getMechanicData().getName().length() > 0)
                tempText += "\n" + report.getMechanicData().getName();

            cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
            cell2.setVerticalAlignment(Element.ALIGN_TOP);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell2);

            // The mechanic date is shown when the status is CERTIFIED_BY_MECHANIC or when a
            // mechanic timestamp is present.
            if (status == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() || report.getMechanicData().getTimestamp() > 0) {
                tempText = dateFormat.format(new Date(report.getMechanicData().getTimestamp()*1000L));
                cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
                cell2.setVerticalAlignment(Element.ALIGN_TOP);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setBorder(Rectangle.NO_BORDER);
                dataCell.addCell(cell2);
            }

            cell2 = new PdfPCell(dataCell);
            cell2.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell2);

            dataCell = new PdfPTable(1);
            // The third column takes its image from getCarrierSignature, while its label, name and
            // timestamp come from the other-party data.
            file_image = report.getCarrierSignature();
            if (file_image != null && file_image.exists()) {
                signature_driver = Image.getInstance(file_image.getPath());
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            } else {
                signature_driver = empty_image;
                signature_driver.scaleToFit(200, 200);
                signature_driver.setAlignment(Image.TEXTWRAP);
                signature_driver.setBorder(Rectangle.NO_BORDER);
            }
            cell2 = new PdfPCell(signature_driver);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            dataCell.addCell(cell2);
            cell4 = new PdfPCell(new Paragraph("_____________________________", fontBold8));
            cell4.setVerticalAlignment(Element.ALIGN_RIGHT);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell4);

            // The other party's name is appended on a new line only when it is non-empty.
            tempText = resources.getString(R.string.text_other_signature).toUpperCase();
            if (report.getOtherData() != null && report.getOtherData().getName() != null && report.getOtherData().getName().length() > 0)
                tempText += "\n" + report.getOtherData().getName();
            cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
            cell2.setVerticalAlignment(Element.ALIGN_TOP);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);
            dataCell.addCell(cell2);

            // The other-party date is shown for CERTIFIED_BY_OTHER or whenever that timestamp is
            // positive.
            if (status == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() || report.getOtherData().getTimestamp() > 0) {
                tempText = dateFormat.format(new Date(report.getOtherData().getTimestamp()*1000L));
                cell2 = new PdfPCell(new Paragraph(tempText, fontBold8));
                cell2.setVerticalAlignment(Element.ALIGN_TOP);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setBorder(Rectangle.NO_BORDER);
                dataCell.addCell(cell2);
            }

            cell2 = new PdfPCell(dataCell);
            cell2.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell2);

            // All three columns are filled, so the single signature row is complete when added.
            document.add(table);

            // The picture page is added only for the large variant, and only when the report has
            // at least one picture.
            List<PictureFile> pictures = report.getPictures();

            if (islarge && pictures.size() > 0) {
                document.newPage();
                paragraph = new Paragraph(resources.getString(R.string.text_pictures).toUpperCase() ,fontBold10);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
                document.add(blank);

                // A three-column grid filled with exactly nine cells: pictures 0 to 8 as images,
                // blank phrases for the rest. Padding to nine keeps every row complete; 4
                // pictures, for example, give 4 images and 5 blanks. Pictures beyond the ninth are
                // not printed.
                PdfPTable imageTable = new PdfPTable(3);
                imageTable.setWidthPercentage(100);

                for (int i = 0; i < 9; i++){
                    if (i < pictures.size()) {
                        // The image is loaded from the picture file's path. A load failure throws
                        // one of the caught exceptions, and the method then returns false.
                        Image image = Image.getInstance(pictures.get(i).getFile().getPath());
                        image.setBorder(Rectangle.NO_BORDER);
                        cell_header = new PdfPCell(image);
                    } else {
                        cell_header = new PdfPCell(new Phrase(" "));
                    }

                    cell_header.setPadding(5f);
                    cell_header.setBorder(Rectangle.NO_BORDER);
                    cell_header.setHorizontalAlignment(Element.ALIGN_CENTER);

                    imageTable.addCell(cell_header);
                }

                document.add(imageTable);

            }

        } catch (DocumentException | IOException e) {
            // Only DocumentException and IOException become false. Any other exception propagates
            // after the finally block has run.
            return false;
        } finally {
            // Closing finishes the PDF and releases the writer. It runs on success and on failure,
            // since the document was created before the try block.
            document.close();
        }

        // Reached only when no caught exception occurred.
        return true;
    }
}
