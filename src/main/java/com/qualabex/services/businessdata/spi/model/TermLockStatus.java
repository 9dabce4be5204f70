/*
 * Lock state of one term version: whether it is locked, by which account, and when.
 */
package com.qualabex.services.businessdata.spi.model;

import java.util.Date;

public class TermLockStatus {
    public int termID;
    public int termVersionID;
    public boolean isLocked;
    public int lockedByID;
    public String lockedByName;
    public String lockedByAuthSvrID;
    public Date lockedDate;
}
