// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// PageSize: the A4 page (595 x 842 points).
package com.itextpdf.text;

public class PageSize {

    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);

    private PageSize() {
    }
}
