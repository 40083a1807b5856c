/*
 * Names the picture selector modes as ints 0 to 6: camera photo or video, pick all, images or
 * videos, and preview image or video. An IntDef lets lint check values passed to the setter or
 * returned by the getter.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PictureSelectorType {
    public static final int PICTURE_SELECTOR_TYPE_CAMERA_IMAGE = 0;
    public static final int PICTURE_SELECTOR_TYPE_CAMERA_VIDEO = 1;
    public static final int PICTURE_SELECTOR_TYPE_ALL = 2;
    public static final int PICTURE_SELECTOR_TYPE_IMAGE = 3;
    public static final int PICTURE_SELECTOR_TYPE_VIDEO = 4;
    public static final int PICTURE_SELECTOR_TYPE_PREVIEW_IMAGE = 5;
    public static final int PICTURE_SELECTOR_TYPE_PREVIEW_VIDEO = 6;

    /**
     * SOURCE retention means the check is done at compile time only.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            PICTURE_SELECTOR_TYPE_CAMERA_IMAGE,
            PICTURE_SELECTOR_TYPE_CAMERA_VIDEO,
            PICTURE_SELECTOR_TYPE_ALL,
            PICTURE_SELECTOR_TYPE_IMAGE,
            PICTURE_SELECTOR_TYPE_VIDEO,
            PICTURE_SELECTOR_TYPE_PREVIEW_IMAGE,
            PICTURE_SELECTOR_TYPE_PREVIEW_VIDEO,
    })
    public @interface PictureSelectorTypeDef{

    }

    /**
     * Starts as camera image. The field is package-private, so code in the same package can change
     * it without the setter.
     */
    @PictureSelectorTypeDef
    int pictureSelectorType = PICTURE_SELECTOR_TYPE_CAMERA_IMAGE;

    public @PictureSelectorTypeDef int getPictureSelectorType() {
        return pictureSelectorType;
    }

    public void setPictureSelectorType(@PictureSelectorTypeDef int pictureSelectorType) {
        this.pictureSelectorType = pictureSelectorType;
    }
}
