/*
 * Holds one int ignore flag with two named values, 0 for not ignored and 1 for ignored; a new
 * instance starts as IGNORE.
 */
package com.pridenor.easyrent.Controller.Mine.Following;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IgnoreStatus {

    /**
     * With SOURCE retention the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IgnoreStatusDef{

    }

    public static final int NOT_IGNORE = 0;
    public static final int IGNORE = 1;

    int ignoreStatus = IgnoreStatus.IGNORE;

    public int getIgnoreStatus() {
        return ignoreStatus;
    }

    @IgnoreStatusDef
    public void setIgnoreStatus(@IgnoreStatusDef int ignoreStatus) {
        this.ignoreStatus = ignoreStatus;
    }
}
