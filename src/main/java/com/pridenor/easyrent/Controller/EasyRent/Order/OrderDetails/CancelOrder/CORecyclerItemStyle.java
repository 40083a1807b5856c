/*
 * Names the two cell styles of the cancel-order grid, add button and sample picture, with an
 * IntDef so lint flags other ints passed where a style is expected.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CORecyclerItemStyle {
    public static final int CORecyclerItemAddStyle = 0;
    public static final int CORecyclerItemSampleStyle = 1;

    /**
     * SOURCE retention means the check exists only at compile time; nothing stops other ints at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CORecyclerItemAddStyle,
            CORecyclerItemSampleStyle
    })
    public @interface CORecyclerItemStyleDef{}

    @CORecyclerItemStyleDef
    int coRecyclerItemStyle = CORecyclerItemAddStyle;

    public @CORecyclerItemStyleDef int getCoRecyclerItemStyle() {
        return coRecyclerItemStyle;
    }

    public void setCoRecyclerItemStyle(@CORecyclerItemStyleDef int coRecyclerItemStyle) {
        this.coRecyclerItemStyle = coRecyclerItemStyle;
    }
}
