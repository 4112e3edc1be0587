// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope): writes the
// SoapObject set by setOutputSoapObject as the body (dotNet: children in the method's namespace;
// implicitTypes: no xsi:type) and reads the reply element (e.g. <MethodResponse>) into a SoapObject
// whose first property getResponse() gives back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;
    MarshalBase64 base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    // The first property of the reply element: a SoapPrimitive for a text element, a SoapObject
    // for an element with children; null when the reply element is empty. A fault is thrown.
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject reply = (SoapObject) bodyIn;
        return reply.propertyValues.isEmpty() ? null : reply.propertyValues.get(0);
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject))
            return;
        SoapObject request = (SoapObject) bodyOut;
        String prefix = dotNet ? "" : "n0:";
        sb.append('<').append(prefix).append(request.name);
        if (dotNet)
            sb.append(" xmlns=\"").append(escape(request.namespace)).append('"');
        else
            sb.append(" xmlns:n0=\"").append(escape(request.namespace)).append('"');
        if (addAdornments)
            sb.append(" id=\"o0\"");
        sb.append('>');
        for (int i = 0; i < request.propertyNames.size(); i++)
            writeProperty(sb, request.propertyNames.get(i), request.propertyValues.get(i));
        sb.append("</").append(prefix).append(request.name).append('>');
    }

    private void writeProperty(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name);
        if (value == null) {
            sb.append(" xsi:nil=\"true\" />");
            return;
        }
        String text;
        String type;
        if (value instanceof byte[]) {
            if (base64 == null)
                throw new RuntimeException("Cannot serialize: byte[] (no MarshalBase64 registered)");
            text = base64.write((byte[]) value);
            type = "base64Binary";
        } else {
            text = escape(value.toString());
            if (value instanceof Integer)
                type = "int";
            else if (value instanceof Long)
                type = "long";
            else if (value instanceof Boolean)
                type = "boolean";
            else if (value instanceof Double)
                type = "double";
            else if (value instanceof Float)
                type = "float";
            else
                type = "string";
        }
        if (!implicitTypes)
            sb.append(" xsi:type=\"xsd:").append(type).append('"');
        sb.append('>').append(text).append("</").append(name).append('>');
    }

    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object read = readElement(parser);
        if (read instanceof SoapObject)
            return read;
        // An empty reply element still counts as the reply object, with no properties.
        SoapPrimitive primitive = (SoapPrimitive) read;
        return new SoapObject(primitive.namespace, primitive.name);
    }

    // On a start tag: reads the element up to its end tag. Text only gives a SoapPrimitive, child
    // elements a SoapObject with one property per child.
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int type = parser.next();
        while (type != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("Unexpected end of the response in <" + name + ">");
            if (type == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            type = parser.next();
        }
        if (object != null)
            return object;
        return new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
