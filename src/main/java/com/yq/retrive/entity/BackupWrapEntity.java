package com.yq.retrive.entity;

import java.util.List;

/**
 * One page of backup entries. total counts the entries on the server and may exceed
 * list.size() when the server pages results.
 */
public class BackupWrapEntity {

    private int total;

    private List<BackupEntity> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BackupEntity> getList() {
        return list;
    }

    /**
     * Clears the selection of every entry.
     */
    public void resetCheck() {
        setAllChecked(false);
    }

    /**
     * Selects every entry.
     */
    public void allCheck() {
        setAllChecked(true);
    }

    /**
     * True when the list has entries and all of them are selected.
     */
    public boolean isAllCheck() {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (BackupEntity entity : list) {
            if (!entity.isCheck()) {
                return false;
            }
        }
        return true;
    }

    private void setAllChecked(boolean check) {
        if (list == null) {
            return;
        }
        for (BackupEntity entity : list) {
            entity.setCheck(check);
        }
    }
}
