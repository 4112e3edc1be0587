package interfaces;

import ecm.data.ECMDoubleValue;

/**
 * The odometer reported by the ECM jumped.
 */
public interface OnECMChangeListener {
    void OnECMOdometerChange(ECMDoubleValue value);
}
