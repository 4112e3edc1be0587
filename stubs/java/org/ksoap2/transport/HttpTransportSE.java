// Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE): POSTs a SOAP 1.1 envelope to
// the service URL over HttpURLConnection (text/xml; charset=utf-8, SOAPAction header) and reads the
// reply into the envelope with Android's XmlPullParser (android.util.Xml).
package org.ksoap2.transport;

import android.util.Log;
import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private static final String TAG = "HttpTransportSE";

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    // Text written before the envelope (normally an XML declaration).
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = (xmlVersionTag + envelope.write()).getBytes(StandardCharsets.UTF_8);
        // With debug set, this stub writes the request and the reply to Log.d, while
        // ksoap2-android's HttpTransportSE keeps them in its requestDump and responseDump fields.
        if (debug)
            Log.d(TAG, "POST " + url + " SOAPAction " + soapAction + "\n" + new String(request, StandardCharsets.UTF_8));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP request failed, HTTP status: " + status);
            byte[] response = readAll(in);
            if (debug)
                Log.d(TAG, "HTTP " + status + "\n" + new String(response, StandardCharsets.UTF_8));

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new ByteArrayInputStream(response), null);
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (status >= 300)
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                throw e;
            }
            // A fault is kept in the envelope (getResponse throws it); any other answer with an
            // error status fails here.
            if (status >= 300 && !(envelope.bodyIn instanceof SoapFault))
                throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
