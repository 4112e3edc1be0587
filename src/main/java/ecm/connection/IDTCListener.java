package ecm.connection;

import modelClasses.dtc.DTCReport;

/**
 * Diagnostic trouble codes reported by the connected device.
 */
public interface IDTCListener {

    void onDTCCodes(DTCReport report);

    void onDTCCodesError();
}
