/*
 * One list row's text, shown by PWListViewAdapter as title.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

public class PWItemData {
    public String title;
}
