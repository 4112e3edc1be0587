package modelClasses.fmcsa;

import java.io.Serializable;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Answer of the FMCSA ELD submission service: status, submission id, broadcast message and the error texts
 * (one a line); timestamp: when it was received (s).
 */
public class FMCSAResponse implements Serializable {

    private String status;
    private String submissionId;
    private String broadcast;
    private String errors;
    private long timestamp;

    public FMCSAResponse() {
    }

    /**
     * Reads the SOAP answer of the Submit call. Elements are matched by local name; error texts are collected
     * from every element whose name ends in "Message" or "Error". A text that is not XML leaves all fields empty.
     */
    public void parseXML(String xml) {
        StringBuilder errorText = new StringBuilder();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            String element = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    element = parser.getName();
                } else if (type == XmlPullParser.END_TAG) {
                    element = null;
                } else if (type == XmlPullParser.TEXT && element != null) {
                    String text = parser.getText().trim();
                    if (text.length() == 0)
                        continue;
                    if (element.equals("Status")) {
                        status = text;
                    } else if (element.equals("SubmissionId")) {
                        submissionId = text;
                    } else if (element.equals("Broadcast")) {
                        broadcast = text;
                    } else if (element.endsWith("Message") || element.endsWith("Error")) {
                        if (errorText.length() > 0)
                            errorText.append('\n');
                        errorText.append(text);
                    }
                }
            }
        } catch (Exception ex) {
            // not an XML answer: nothing to read
        }
        errors = errorText.toString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubmissionId() {
        return submissionId;
    }

    public void setSubmissionId(String submissionId) {
        this.submissionId = submissionId;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
