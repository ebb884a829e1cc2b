/*
 * Collects FileItem records (path, size in KB, modified time) by walking a directory tree with
 * Files.walkFileTree. scanDirectory walks every file under one folder on the caller's thread.
 * scanDocuments and scanAudios walk only files with document or audio extensions, on the
 * BackgroundExecutor. One shared instance holds the callback and a stopped flag: each scan clears
 * the flag, stop() sets it, and the walk checks it for each file. setCallback must come before a
 * scan, because the result goes to the callback set at that point.
 */
package scanner;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.BackgroundExecutor;
import model.FileItem;

/**
 * Walks storage for files: every file of one folder (on the calling thread), or the documents or
 * audio files under a root (in the background). The callback gets the files found; stop() ends a
 * walk and drops its result.
 */
public class FileScanner {

    private static final FileScanner INSTANCE = new FileScanner();
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "ppt", "pptx", "pptm", "ppsx", "potx",
            "xls", "xlsx", "xlstx", "xlstm", "doc", "docx", "docm", "dotx", "dotm");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "flac", "aac", "ogg", "aiff", "wma");

    /**
     * volatile, so a stop() called on another thread is seen by a walk running on the executor
     * thread.
     */
    private volatile boolean stopped;
    private ScanCallback callback;

    public interface ScanCallback {
        void onScanResult(List<FileItem> files);
    }

    public static FileScanner getInstance() {
        return INSTANCE;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void scanDirectory(String dir) throws IOException {
        stopped = false;
        callback.onScanResult(walk(dir, null));
    }

    public void scanDocuments(String root) {
        scanInBackground(root, DOCUMENTS);
    }

    public void scanAudios(String root) {
        scanInBackground(root, AUDIOS);
    }

    public void stop() {
        stopped = true;
    }

    private void scanInBackground(String root, List<String> suffixes) {
        stopped = false;
        // Captured now, so a callback set after this scan starts does not receive this scan's
        // result.
        ScanCallback target = callback;
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                List<FileItem> found = walk(root, suffixes);
                // A stop that arrives after the walk has ended but before delivery still drops the
                // result.
                if (!stopped) target.onScanResult(found);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** The files under dir whose lower-case extension is one of suffixes (null: every file). */
    private List<FileItem> walk(String dir, List<String> suffixes) throws IOException {
        List<FileItem> found = new ArrayList<>();
        Files.walkFileTree(Paths.get(dir), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // TERMINATE ends the whole walk, not just this folder. The files found so far are
                // still returned to walk's caller.
                if (stopped) return FileVisitResult.TERMINATE;
                String path = file.toString();
                // The extension is the text after the last dot of the path, lower-cased. For
                // example, /sdcard/A.PDF gives pdf, which matches DOCUMENTS.
                if (suffixes == null || suffixes.contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase())) {
                    FileItem item = new FileItem();
                    item.path = path;
                    // Integer division truncates: 1500 bytes becomes 1 KB, and any file under 1024
                    // bytes counts as 0 KB.
                    item.size = attrs.size() / 1024;
                    item.lastModified = attrs.lastModifiedTime().toMillis();
                    found.add(item);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) {
                // A file or folder that cannot be visited is skipped, so its IOException does not
                // end the walk.
                return FileVisitResult.CONTINUE;
            }
        });
        return found;
    }
}
