/*
 * Integer order status codes, compared by the order list adapter and the order details screen,
 * plus a holder for one status value. The codes are not contiguous: 0, 2, 3, 8, 9 and 11 to 14.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OrderStatus
{
    public static final int OrderStatusNone = 0;
    public static final int OrderStatusAdminCancel = 11;
    public static final int OrderStatusAdminClose = 12;
    public static final int OrderStatusBackendCancel = 13;
    public static final int OrderStatusBackendClose = 14;
    public static final int OrderStatusSpendClosed = 8;
    public static final int OrderStatusNotSpendClosed = 9;
    public static final int OrderStatusCounting = 2;
    public static final int OrderStatusCountingFinished = 3;

    /**
     * Source retention keeps the annotation only at compile time, so setOrderStatus still accepts
     * any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatusDef {}
    int orderStatus = OrderStatusNone;

    public int getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(@OrderStatusDef int orderStatus)
    {
        this.orderStatus = orderStatus;
    }
}
