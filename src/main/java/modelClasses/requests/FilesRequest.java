package modelClasses.requests;

import java.io.Serializable;

/**
 * One attached file of an ELD export e-mail: its name and its content in base64.
 */
public class FilesRequest implements Serializable {

    private String fileName;
    private String file;

    public FilesRequest() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

}
