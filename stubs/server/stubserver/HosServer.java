// Stand-in for the HOS/DVIR servers (test and start scope): one loopback HTTP server that answers
// every address of the app (HOS SOAP, DVIR SOAP, password change, FMCSA submission, reverse
// geocoding) from the state it keeps.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code HosServer.start(0)} starts the server on a free loopback port with the accounts of
 * stubs/server/accounts.json (relative to the working directory, or the path in the system property
 * "stubserver.accounts"); the app reaches it through its SERVER_HOST setting "127.0.0.1:" + port().
 */
public final class HosServer {
    /** A transfer received through ExecuteJson, in arrival order, with the code answered. */
    public static final class ReceivedTransfer {
        public final int motive;
        public final int hosDriverId;
        public final String mobileId;
        public final String version;
        public final long timestamp;
        public final String data;
        public final int code;

        ReceivedTransfer(int motive, int hosDriverId, String mobileId, String version, long timestamp, String data, int code) {
            this.motive = motive;
            this.hosDriverId = hosDriverId;
            this.mobileId = mobileId;
            this.version = version;
            this.timestamp = timestamp;
            this.data = data;
            this.code = code;
        }
    }

    /** A DVIR report received (UploadDVIRReport2 or UploadDVIRReportWithDefects3), its PDF names and files. */
    public static final class DvirReport {
        public final int hosDVIRReportId;
        public final String method;
        public final JsonObject report;
        public final String pdfFileName;
        public String pdfFileNameFull;
        /** The PDF files received for this report, by file name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        DvirReport(int hosDVIRReportId, String method, JsonObject report, String pdfFileName, String pdfFileNameFull) {
            this.hosDVIRReportId = hosDVIRReportId;
            this.method = method;
            this.report = report;
            this.pdfFileName = pdfFileName;
            this.pdfFileNameFull = pdfFileNameFull;
        }
    }

    /** An e-mail the server was asked to send, with its attachments by file name. */
    public static final class Email {
        public final String method;
        public final int hosClientId;
        public final int hosDriverId;
        public final String subject;
        public final String body;
        public final String destinations;
        public final Map<String, byte[]> attachments;

        Email(String method, int hosClientId, int hosDriverId, String subject, String body, String destinations, Map<String, byte[]> attachments) {
            this.method = method;
            this.hosClientId = hosClientId;
            this.hosDriverId = hosDriverId;
            this.subject = subject;
            this.body = body;
            this.destinations = destinations;
            this.attachments = attachments;
        }
    }

    /** An ELD output file submitted to the FMCSA submission path. */
    public static final class FmcsaSubmission {
        public final String submissionId;
        public final String eldIdentifier;
        public final String eldRegistrationId;
        public final String outputFilename;
        public final String outputFileComment;
        public final String outputFileBody;
        public final boolean test;
        public final String version;

        FmcsaSubmission(String submissionId, String eldIdentifier, String eldRegistrationId, String outputFilename,
                        String outputFileComment, String outputFileBody, boolean test, String version) {
            this.submissionId = submissionId;
            this.eldIdentifier = eldIdentifier;
            this.eldRegistrationId = eldRegistrationId;
            this.outputFilename = outputFilename;
            this.outputFileComment = outputFileComment;
            this.outputFileBody = outputFileBody;
            this.test = test;
            this.version = version;
        }
    }

    final ServerData data;
    final List<ReceivedTransfer> transfers = new ArrayList<>();
    final List<DvirReport> reports = new ArrayList<>();
    final List<Email> emails = new ArrayList<>();
    final List<FmcsaSubmission> submissions = new ArrayList<>();

    private final HttpServer http;
    private final HosService hos = new HosService(this);
    private final DvirService dvir = new DvirService(this);
    private final OtherServices other = new OtherServices(this);

    private HosServer(ServerData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // No executor: one thread answers the calls one after another, in the order they arrive.
        http.start();
    }

    public static HosServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubserver.accounts", "stubs/server/accounts.json")));
    }

    public static HosServer start(int port, Path accountsFile) throws IOException {
        return new HosServer(ServerData.load(accountsFile), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- read accessors (copies, safe to use while the server runs) ----

    public synchronized List<ReceivedTransfer> transfers() {
        return new ArrayList<>(transfers);
    }

    /** The events held for a driver, oldest first (JSON keys = the Event model's field names). */
    public synchronized List<JsonObject> events(int hosDriverId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : data.eventsOfDriver(hosDriverId)) {
            list.add(event.deepCopy());
        }
        return list;
    }

    /** The events held for an ELD mobile id, oldest first. */
    public synchronized List<JsonObject> eldEvents(String mobileId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : data.eventsOfEld(mobileId)) {
            list.add(event.deepCopy());
        }
        return list;
    }

    /** The current password of a user name, null for an unknown user. */
    public synchronized String password(String user) {
        ServerData.Account account = data.accountByUser(user);
        return account != null ? account.password : null;
    }

    /** The mobile id of the ELD the driver is logged in on, null when logged out. */
    public synchronized String session(int hosDriverId) {
        return data.sessions.get(hosDriverId);
    }

    /** The VINs the drivers reported without a tractor, in arrival order. */
    public synchronized List<JsonObject> reportedVins() {
        return new ArrayList<>(data.reportedVins);
    }

    public synchronized List<DvirReport> dvirReports() {
        return new ArrayList<>(reports);
    }

    /** The bytes of an uploaded DVIR PDF by file name (of the newest report that has one by that name), null when none was received. */
    public synchronized byte[] file(String fileName) {
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (reports.get(i).files.containsKey(fileName)) {
                return reports.get(i).files.get(fileName);
            }
        }
        return null;
    }

    public synchronized List<Email> emails() {
        return new ArrayList<>(emails);
    }

    public synchronized List<FmcsaSubmission> fmcsaSubmissions() {
        return Collections.unmodifiableList(new ArrayList<>(submissions));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            String[] answer;
            synchronized (this) {
                if (path.endsWith("/HOSWebService.asmx")) {
                    answer = soap(hos, body, soapAction);
                } else if (path.endsWith("/DVIRWebService.asmx")) {
                    answer = soap(dvir, body, soapAction);
                } else if (path.endsWith("/HOSDriver/ChangePassword")) {
                    answer = other.changePassword(new String(body, StandardCharsets.UTF_8));
                } else if (path.endsWith("/ELDSubmissionService.svc")) {
                    answer = other.fmcsaSubmit(body);
                } else if (path.endsWith("/Geocode/Results")) {
                    answer = other.geocodeResults(exchange.getRequestURI().getQuery());
                } else if (path.endsWith("/Geocode/View")) {
                    answer = other.geocodeView(exchange.getRequestURI().getQuery());
                } else if (path.isEmpty() || path.equals("/")) {
                    answer = other.helpPage();
                } else {
                    answer = new String[]{"404", "text/plain", "No such path: " + path};
                }
            }
            send(exchange, Integer.parseInt(answer[0]), answer[1], answer[2]);
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8", Soap.fault(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** A SOAP service: answers one method call with its result text (null = empty result). */
    interface SoapService {
        String call(Soap request) throws Exception;
    }

    private static String[] soap(SoapService service, byte[] body, String soapAction) throws Exception {
        Soap request = Soap.parse(body, soapAction);
        String result = service.call(request);
        return new String[]{"200", "text/xml; charset=utf-8", Soap.response(request.method, result)};
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
