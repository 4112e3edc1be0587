/*
 * Carries client and driver ids, a user name, a package name, a comment, destinations and a list
 * of FilesRequest attachments for an export e-mail, each set through its own setter. Compared with
 * ExportELDCanadaRequest, it adds packageName but has no identifier, certification id or language
 * fields.
 */
package modelClasses.requests;

import java.io.Serializable;
import java.util.List;

/**
 * The Request JSON of the SendEldExportEmailToCanadaWithFiles SOAP call.
 */
public class ExportELDRequest implements Serializable {

    /**
     * On a new instance the ints are 0 and every reference is null; no field is given a default.
     */
    private int hOSClientId;
    private int hOSDriverId;
    private String hOSUserName;
    private String packageName;
    private String fileComment;
    private String destinations;
    /**
     * Null until setFiles is called; getFiles then returns that same list object, not a copy.
     */
    private List<FilesRequest> files;

    public ExportELDRequest() {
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

}
