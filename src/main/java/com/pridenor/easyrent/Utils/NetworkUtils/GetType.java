/*
 * Holds one GET request kind as an int code, with a getter and setter, next to the named codes
 * that callers pick from. The codes run from 0x00 to 0x2A in steps of one, so all 43 are distinct
 * and the next free code is 0x2B. The marker annotation on the field and the setter parameter
 * lists no allowed values and is dropped at compile time, so any int is accepted.
 */
package com.pridenor.easyrent.Utils.NetworkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GetType {
    /**
     * Starts at 0, the same value as GET_TYPE_LOGIN, so an object that was never set reports that
     * kind.
     */
    @GetType.GetTypeDef
    int getType = 0;

    public int getGetType() {
        return getType;
    }

    /**
     * Stores the value as given with no range check, so a code outside 0x00 to 0x2A is kept too.
     */
    public void setGetType(@GetType.GetTypeDef int getType) {
        this.getType = getType;
    }

    /**
     * Each line adds one to the previous code; a new constant that reused a number could not be
     * told apart from the old one when compared by value.
     */
    public static final int GET_TYPE_LOGIN                               = 0x00;
    public static final int GET_TYPE_VEHICLES                            = 0x01;
    public static final int GET_TYPE_VEHICLES_ONLINE_RATE                = 0x02;
    public static final int GET_TYPE_COMPANYS                            = 0x03;
    public static final int GET_TYPE_ALARMS_ALARM_TYPES                  = 0x04;
    public static final int GET_TYPE_TRAIL_GEOCODER                      = 0x05;
    public static final int GET_TYPE_VEHICLE_DEVICE                      = 0x06;
    public static final int GET_TYPE_VEHICLES_DRIVING_TIME               = 0x07;
    public static final int GET_TYPE_ALARMS_VEHICLES_DAILY_AGGREGATION   = 0x08;
    public static final int GET_TYPE_FILE_PROOF                          = 0x09;
    public static final int GET_TYPE_SAFTYBOARD_STAT                     = 0x0A;
    public static final int GET_TYPE_SAFTYBOARD_EVIDENCE_CHAIN           = 0x0B;
    public static final int GET_TYPE_VEHICLES_STATUS                     = 0x0C;
    public static final int GET_TYPE_DRIVERS_VEHICLES                    = 0x0D;
    public static final int GET_TYPE_VEHICLES_BY_SEARCH                  = 0x0E;
    public static final int GET_TYPE_VEHICLE_DEVICE_BY_CATCH             = 0x0F;
    public static final int GET_TYPE_COMMAND_GET_SNAP                    = 0x10;
    public static final int GET_TYPE_SAFTYBOARD_EVIDENCE_CHAIN_NEW       = 0x11;
    public static final int GET_TYPE_SAFTYBOARD_VIDEOCALLBACK            = 0x12;
    public static final int GET_TYPE_GET_HTTP_URL_BY_KEY                 = 0x13;
    public static final int GET_TYPE_FIXED_LOSS                          = 0x14;
    public static final int GET_TYPE_VEHICLE_AND_DRIVER_PAGE             = 0x15;
    public static final int GET_TYPE_SPECIAL_ATTENTION_LIST              = 0x16;
    public static final int GET_TYPE_SPECIAL_ATTENTION_EXIST             = 0x17;
    public static final int GET_TYPE_BULLETIN_NOTICE                     = 0x18;
    public static final int GET_TYPE_REPORT_NOTICE                       = 0x19;
    public static final int GET_TYPE_RISK_NOTICE                         = 0x1A;
    public static final int GET_TYPE_REPORT_DETAIL                       = 0x1B;
    public static final int GET_TYPE_VERSION_LATEST                      = 0x1C;
    public static final int GET_TYPE_VEHICLES_ONLINE_MINUTES             = 0x1D;
    public static final int GET_TYPE_COMPANYS_BY_ID                      = 0x1E;
    public static final int GET_TYPE_PUBLISH_DETAIL                      = 0x1F;
    public static final int GET_TYPE_ACCIDENT_PAGE                       = 0x20;
    /**
     * The _2 variant has its own code, 0x22, one above 0x21, and is not an alias of it.
     */
    public static final int GET_TYPE_TRAIL_LIST_LAST_TRAVEL              = 0x21;
    public static final int GET_TYPE_TRAIL_LIST_LAST_TRAVEL_2            = 0x22;
    public static final int GET_TYPE_ACCIDENT_FIRST                      = 0x23;
    public static final int GET_TYPE_COMMON_NOTICE                       = 0x24;
    public static final int GET_TYPE_ALARMINFO_FIND_ALL_ALARM_TYPE_LIST  = 0x25;
    public static final int GET_TYPE_GET_PROOF_LIST_BY_ALARM             = 0x26;
    public static final int GET_TYPE_GPS_OUTER                           = 0x27;
    public static final int GET_TYPE_GPS_APP_LAST_TRAVEL_2               = 0x28;
    public static final int GET_TYPE_USER_VIEW_USER                      = 0x29;
    public static final int GET_TYPE_GET_HTTP_URL_BY_DOCUMNET_ID         = 0x2A;

    /**
     * SOURCE retention keeps the annotation in source only, so it leaves no trace in the class
     * file; with an empty body it names no permitted codes for any tool or runtime to check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GetTypeDef {
    }

}
