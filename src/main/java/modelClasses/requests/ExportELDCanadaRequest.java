/*
 * Gathers the data for an export e-mail in a mutable bean: client and driver ids, a user name, a
 * comment, a destinations string, a list of FilesRequest attachments, two identifier strings and a
 * language. It shares its first fields with ExportELDRequest, but the two are unrelated types, so
 * a change to one is not carried to the other.
 */
package modelClasses.requests;

import java.io.Serializable;
import java.util.List;

/**
 * The Request JSON of the SendEldExportEmailToCanadaNew SOAP call.
 */
public class ExportELDCanadaRequest implements Serializable {

    private int hOSClientId;
    private int hOSDriverId;
    private String hOSUserName;
    private String fileComment;
    /**
     * A single String, not a list; any split into several destinations is left to whoever builds
     * or reads it.
     */
    private String destinations;
    /**
     * Starts null, not empty. setFiles keeps the caller's own list, so adding to that list
     * afterwards also changes this request.
     */
    private List<FilesRequest> files;
    /**
     * Bean introspection of getELDIdentifier gives the property ELDIdentifier, while the field is
     * named eLDIdentifier; the same split applies to eLDCertificationId.
     */
    private String eLDIdentifier;
    private String eLDCertificationId;
    private String language;

    public ExportELDCanadaRequest() {
    }

    public int getHOSClientId() {
        return hOSClientId;
    }

    public void setHOSClientId(int hOSClientId) {
        this.hOSClientId = hOSClientId;
    }

    public int getHOSDriverId() {
        return hOSDriverId;
    }

    public void setHOSDriverId(int hOSDriverId) {
        this.hOSDriverId = hOSDriverId;
    }

    public String getHOSUserName() {
        return hOSUserName;
    }

    public void setHOSUserName(String hOSUserName) {
        this.hOSUserName = hOSUserName;
    }

    public String getFileComment() {
        return fileComment;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public List<FilesRequest> getFiles() {
        return files;
    }

    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }

    public String getELDIdentifier() {
        return eLDIdentifier;
    }

    public void setELDIdentifier(String eLDIdentifier) {
        this.eLDIdentifier = eLDIdentifier;
    }

    public String getELDCertificationId() {
        return eLDCertificationId;
    }

    public void setELDCertificationId(String eLDCertificationId) {
        this.eLDCertificationId = eLDCertificationId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
