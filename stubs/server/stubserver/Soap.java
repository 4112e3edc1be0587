// Stand-in for the HOS/DVIR servers (test and start scope): reads the SOAP requests the app's
// ksoap2 calls send and writes the envelopes they read back.
package stubserver;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One SOAP request: the method (first element of the Body) and its parameters by element name.
 * The body may start with an XML comment instead of an XML declaration, as the app's calls send it.
 */
final class Soap {
    static final String TEMPURI = "http://tempuri.org/";

    final String method;
    final Map<String, String> params = new LinkedHashMap<>();

    private Soap(String method) {
        this.method = method;
    }

    /** Parses a SOAP 1.1 or 1.2 envelope; the method name falls back to the SOAPAction header. */
    static Soap parse(byte[] body, String soapAction) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(body));
        Element bodyElement = null;
        for (Element child : children(document.getDocumentElement())) {
            if ("Body".equals(localName(child))) {
                bodyElement = child;
            }
        }
        Element call = null;
        if (bodyElement != null) {
            for (Element child : children(bodyElement)) {
                call = child;
                break;
            }
        }
        String method = call != null ? localName(call) : null;
        if (method == null && soapAction != null) {
            String action = soapAction.replace("\"", "");
            method = action.substring(action.lastIndexOf('/') + 1);
        }
        Soap soap = new Soap(method);
        if (call != null) {
            collect(call, soap.params);
        }
        return soap;
    }

    /** Leaf elements by local name (the FMCSA request nests its fields one level deeper). */
    private static void collect(Element parent, Map<String, String> into) {
        for (Element child : children(parent)) {
            if (children(child).length > 0) {
                collect(child, into);
            } else {
                into.put(localName(child).trim(), child.getTextContent());
            }
        }
    }

    private static Element[] children(Element parent) {
        java.util.List<Element> list = new java.util.ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list.toArray(new Element[0]);
    }

    private static String localName(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    }

    String text(String name) {
        return params.get(name);
    }

    int integer(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return Integer.parseInt(value.trim());
    }

    long number(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return Long.parseLong(value.trim());
    }

    /** A byte[] parameter, sent base64 encoded; null when absent or empty. */
    byte[] bytes(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Base64.getDecoder().decode(value.replaceAll("\\s", ""));
    }

    /** SOAP 1.1 answer: {@code <XResponse xmlns="http://tempuri.org/"><XResult>text</XResult></XResponse>}. */
    static String response(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"" + TEMPURI + "\">"
                + (result == null ? "" : "<" + method + "Result>" + escape(result) + "</" + method + "Result>")
                + "</" + method + "Response></soap:Body></soap:Envelope>";
    }

    /** SOAP 1.1 fault, sent with HTTP 500 as an ASMX service does. */
    static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode>"
                + "<faultstring>" + escape(message) + "</faultstring><detail /></soap:Fault>"
                + "</soap:Body></soap:Envelope>";
    }

    static String escape(String text) {
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
