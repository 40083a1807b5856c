/*
 * One row of the order details log: the session token, a time text and an operation text.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails;

public class OrderDetailsItemData
{
    //    "token":"<token>",
    //    "time":"2021-06-22 08:04:58",
    //    "operation":"解锁"
    public String token;
    public String time;
    public String operation;
}
