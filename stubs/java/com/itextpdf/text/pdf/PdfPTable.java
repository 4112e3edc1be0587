// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// PdfPTable: a table of a number of columns; addCell adds a copy of the cell (OpenPDF copies it,
// as iText 5 does, so one cell object can be added to many tables).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    @Override
    public void setTotalWidth(float[] columnWidth) {
        try {
            super.setTotalWidth(columnWidth);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
