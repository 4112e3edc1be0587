// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// DocumentException: what Document.add, PdfWriter.getInstance, PdfPTable.setTotalWidth and
// Image.getInstance throw when OpenPDF reports a document error.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
