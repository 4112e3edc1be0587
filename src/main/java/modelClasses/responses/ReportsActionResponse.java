package modelClasses.responses;

import java.io.Serializable;
import java.util.List;
import modelClasses.dvir.UploadDVIRReportRequest;

/**
 * Answer of the GetLastDVIRReportByTractor SOAP method (JSON): code 1 and the last DVIR reports of the tractor.
 */
public class ReportsActionResponse implements Serializable {

    private int code;
    private List<UploadDVIRReportRequest> data;

    public ReportsActionResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<UploadDVIRReportRequest> getData() {
        return data;
    }

    public void setData(List<UploadDVIRReportRequest> data) {
        this.data = data;
    }

}
