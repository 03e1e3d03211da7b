package mic.app.gastosdiarios.models;

/**
 * A backup file of a backup list: its name, its date (yyyy-MM-dd: from the name in Dropbox's
 * list, the last change of the file on the device, or "" when unknown), its type label (e.g.
 * "Automatic") and its size in bytes. No time is shown, so the time is always empty.
 */
public class ModelFileBackup {

    private final String fileName;
    private final String fileDate;
    private final String fileFormat;
    /**
     * As an int it holds sizes up to 2,147,483,647 bytes.
     */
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
        // Always empty, because the backup list shows no time.
        return "";
    } /* getFileTime */

    public String getFileFormat() {
        return fileFormat;
    } /* getFileFormat */

    /**
     * The date the backup was created, the same as its date.
     */
    public String getDateCreated() {
        // Returns the same value as getFileDate, since no separate creation date is kept.
        return fileDate;
    } /* getDateCreated */

    /**
     * What created the backup, which is its format label (automatic or user backup).
     */
    public String getAppCreated() {
        // Returns the same value as getFileFormat.
        return fileFormat;
    } /* getAppCreated */

} /* Class */
