package com.yq.retrive.entity;

/**
 * One cloud backup entry as the server lists it. check is the list's selection state on this
 * side only: it is transient, so the server's JSON never sets it.
 */
public class BackupEntity {

    private int id;

    private String logPath;

    private String createTime;

    private transient boolean check;

    public int getId() {
        return id;
    }

    /**
     * The stored file's URL on the server.
     */
    public String getLogPath() {
        return logPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
