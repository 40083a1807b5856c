/*
 * Public-field record for one order row, filled from each returned record by OrderFragment.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order;

public class OrderItemData {

    public String token;
    public String orderId;
    public String orderNumber;
    public String time;
    public String name;
    public String cellNumber;
    public Integer orderStatus;

}
