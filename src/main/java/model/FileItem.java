package model;

/** One file found by a scan: its path, size in KB, last-modified time (ms) and selection mark. */
public class FileItem {

    public String path;
    public long size;
    public long lastModified;
    public boolean selected;
}
