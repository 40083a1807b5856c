/*
 * Holds one POST request kind as an int code, with a getter and setter, next to the named codes
 * callers choose from. The 24 codes cover 0x00 through 0x17 with no gaps and no repeats, so the
 * next free code is 0x18. 0x0C is declared after 0x0D and 0x0E. The source-only marker annotation
 * lists no values and does not limit what the setter accepts.
 */
package com.pridenor.easyrent.Utils.NetworkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PostType {

    /**
     * Defaults to 0, the same value as POST_TYPE_ALARMS_ALARM_TYPE_AGGREGATION.
     */
    @PostType.PostTypeDef
    int postType = 0;

    public int getPostType() {
        return postType;
    }

    public void setPostType(@PostType.PostTypeDef int postType) {
        this.postType = postType;
    }

    public static final int POST_TYPE_ALARMS_ALARM_TYPE_AGGREGATION = 0x00;
    public static final int POST_TYPE_ALARMS_VEHICLE_ALARM_AGGREGATION = 0x01;
    public static final int POST_TYPE_ALARMS = 0x02;
    public static final int POST_TYPE_AGGREGATE_ALARM_DATE = 0x03;
    public static final int POST_TYPE_AGGREGATE_ALARM_TYPE = 0x04;
    public static final int POST_TYPE_COMMAND_START_SNAP = 0x05;
    public static final int POST_TYPE_COMMAND_START_ALILIVE = 0x06;
    public static final int POST_TYPE_FILE_UPLOAD_SINGLE_FILE = 0x07;
    public static final int POST_TYPE_COMMAND_START_TTS = 0x08;
    public static final int POST_TYPE_COMMAND_START_FUN = 0x09;
    public static final int POST_TYPE_FEEDBACK = 0x0A;
    public static final int POST_TYPE_FILE_UPLOAD_SINGLE_FILE_NEW = 0x0B;
    /**
     * Declaration order is not numeric order here, so compare codes by value, not by position.
     */
    public static final int POST_TYPE_CAPTCHA_SEND = 0x0D;
    public static final int POST_TYPE_CAPTCHA_CHECK = 0x0E;
    public static final int POST_TYPE_DRIVERS_ADD = 0x0C;
    public static final int POST_TYPE_SPECIAL_ATTENTION_ADD = 0x0F;
    public static final int POST_TYPE_SPECIAL_ATTENTION_DELETE = 0x10;
    public static final int POST_TYPE_SPECIAL_ATTENTION_DELETE_BY_VEHIIDNO = 0x11;
    public static final int POST_TYPE_USER_APP_INFO = 0x12;
    public static final int POST_TYPE_DRIVERS_UPDATE = 0x13;
    public static final int POST_TYPE_DRIVERS_DELETE = 0x14;
    public static final int POST_TYPE_ACCIDENT_REPORT = 0x15;
    public static final int POST_TYPE_DEVICE_MAINTEN_REPORT = 0x16;
    public static final int POST_TYPE_ALARM_INFO = 0x17;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PostTypeDef {
    }

}
