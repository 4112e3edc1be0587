// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// Rectangle: a page size (PageSize.A4) and the border constant NO_BORDER.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    Rectangle(com.lowagie.text.Rectangle rectangle) {
        super(rectangle);
    }
}
