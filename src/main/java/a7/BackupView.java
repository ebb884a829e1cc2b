package a7;

/** The cloud backup screen's answers; message is the data on success (code 1), else the message. */
public interface BackupView {

    void onListLoaded(int code, String message);

    void onLogUploaded(int code, String message);

    void onEntityAdded(int code, String message);

    void onEntityRemoved(int code, String message);
}
