// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapPrimitive): a reply element that holds
// only text; toString() gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
