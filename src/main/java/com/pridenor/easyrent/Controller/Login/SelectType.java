package com.pridenor.easyrent.Controller.Login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SelectType {
    public static final int SELECT_TYPE_UNSELECTED = 0;
    public static final int SELECT_TYPE_SELECTED = 1;

    /**
     * SOURCE retention means no check at run time. setSelectType accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectTypeDef {}

    /**
     * New instances start unselected.
     */
    @SelectTypeDef int selectType = SELECT_TYPE_UNSELECTED;

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(@SelectTypeDef int selectType) {
        this.selectType = selectType;
    }
}
