package mic.app.gastosdiarios.models;

/**
 * A backup file of a backup list: its name, the date read from its name (yyyy-MM-dd, or "" when
 * the name carries none), its format label (e.g. "Automatic") and its size in bytes.
 * Backup names carry a date but no time, so the time is always empty.
 */
public class ModelFileBackup {

    private final String fileName;
    private final String fileDate;
    private final String fileFormat;
    private final int fileSize;

    public ModelFileBackup(String fileName, String fileDate, String fileFormat, int fileSize) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileFormat = fileFormat;
        this.fileSize = fileSize;
    } /* ModelFileBackup */

    public String getFileName() {
        return fileName;
    } /* getFileName */

    public String getFileDate() {
        return fileDate;
    } /* getFileDate */

    public String getFileTime() {
        return "";
    } /* getFileTime */

    public String getFileFormat() {
        return fileFormat;
    } /* getFileFormat */

    /**
     * The date the backup was created, which is the date in its name.
     */
    public String getDateCreated() {
        return fileDate;
    } /* getDateCreated */

    /**
     * What created the backup, which is its format label (automatic or user backup).
     */
    public String getAppCreated() {
        return fileFormat;
    } /* getAppCreated */

} /* Class */
