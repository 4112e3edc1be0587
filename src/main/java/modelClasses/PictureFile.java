/*
 * Wraps the File of one DVIR photo. The no-argument form leaves it null, and the class never opens
 * or checks the file.
 */
package modelClasses;

import java.io.File;
import java.io.Serializable;

/**
 * A photo taken for a DVIR.
 */
public class PictureFile implements Serializable {

    private File file;

    public PictureFile() {
    }

    public PictureFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

}
