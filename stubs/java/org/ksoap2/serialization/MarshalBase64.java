// Stand-in for ksoap2-android (org.ksoap2.serialization.MarshalBase64): once registered on an
// envelope, byte[] property values are written as base64 text.
package org.ksoap2.serialization;

import android.util.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = this;
    }

    String write(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
