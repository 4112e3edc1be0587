// Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope): the SOAP 1.1 envelope around a request body
// (written as text) and a response body (read from an XmlPullParser). Written from the calls in
// dataAccess/WebServiceControl.java.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    // The whole request envelope as XML text.
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD).append("\">");
        sb.append("<soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    // Reads a response envelope: bodyIn becomes a SoapFault for a soap:Fault, else the body's
    // first element as read by readBody.
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        boolean inBody = false;
        int type = parser.next();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if (!inBody) {
                    if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()))
                        inBody = true;
                } else {
                    if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
                        bodyIn = readFault(parser);
                    else
                        bodyIn = readBody(parser);
                    return;
                }
            } else if (type == XmlPullParser.END_TAG && inBody) {
                // an empty body
                return;
            }
            type = parser.next();
        }
        if (!inBody)
            throw new XmlPullParserException("No SOAP Body in the response");
    }

    protected abstract void writeBody(StringBuilder sb);

    // Called with the parser on the start tag of the body's first element; reads up to its end tag.
    protected abstract Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        int depth = parser.getDepth();
        String field = null;
        StringBuilder text = new StringBuilder();
        int type = parser.next();
        while (!(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (type == XmlPullParser.END_DOCUMENT)
                break;
            if (type == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                field = parser.getName();
                text.setLength(0);
            } else if (type == XmlPullParser.TEXT && field != null) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG && parser.getDepth() == depth + 1) {
                String value = text.toString().trim();
                if ("faultcode".equals(field))
                    fault.faultcode = value;
                else if ("faultstring".equals(field))
                    fault.faultstring = value;
                else if ("faultactor".equals(field))
                    fault.faultactor = value;
                else if ("detail".equals(field))
                    fault.detail = value;
                field = null;
            }
            type = parser.next();
        }
        return fault;
    }
}
