// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// PdfWriter: attaches a document to the stream its PDF is written to.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {

    private PdfWriter() {
    }

    public static com.lowagie.text.pdf.PdfWriter getInstance(com.lowagie.text.Document document, OutputStream os) {
        try {
            return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
