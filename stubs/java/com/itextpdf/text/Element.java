// Stand-in for iText 5 (com.itextpdf.text): iText 5 is AGPL and not used here; this is a thin layer
// over OpenPDF 2.0.5 (com.lowagie.text) with only what bussinessLogic/PDFHandler.java and
// utils/Utils.java call.
// Element: the alignment constants (same values in OpenPDF).
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
