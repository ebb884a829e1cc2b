/*
 * Holds the junk overview's results in static fields so any screen can read them. The app list is
 * a volatile reference that setApps swaps as a whole. The files sit in a CopyOnWriteArrayList,
 * which can be cleared or appended to while another thread iterates it. The totals add sizes in
 * KB, and formatSize turns a KB count into text with a unit.
 */
package scanner;

import com.yq.retrive.entity.ApplicationInfoWrapper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import model.FileItem;

/** What the junk overview found, kept for the data screens: the user apps and the leftover files. Sizes in KB. */
public class ScanResultStore {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};
    private static volatile List<ApplicationInfoWrapper> apps;
    private static final List<FileItem> files = new CopyOnWriteArrayList<>();

    /** Null until the apps are loaded. */
    public static List<ApplicationInfoWrapper> getApps() {
        return apps;
    }

    public static void setApps(List<ApplicationInfoWrapper> list) {
        apps = list;
    }

    public static List<FileItem> getFiles() {
        return files;
    }

    public static void clearFiles() {
        files.clear();
    }

    public static void addFile(FileItem item) {
        files.add(item);
    }

    public static long getTotalCacheSize() {
        long size = 0;
        for (ApplicationInfoWrapper app : apps) size += app.getCacheSize();
        return size;
    }

    public static long getTotalExternalSize() {
        long size = 0;
        for (FileItem file : files) size += file.size;
        return size;
    }

    public static String formatSize(long kb) {
        float size = kb;
        int index = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB. For example, 1536
        // gives 1.50MB and 512 gives 512.00KB.
        while (size >= 1024 && index < UNITS.length - 1) {
            size /= 1024f;
            index++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", size, UNITS[index]);
    }
}
