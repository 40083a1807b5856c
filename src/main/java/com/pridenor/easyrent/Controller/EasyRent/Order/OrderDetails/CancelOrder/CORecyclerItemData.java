/*
 * One grid cell: the adapter switches on style and loads a picture by sampleId with token.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

public class CORecyclerItemData {

    // 取值见 CORecyclerItemStyle
    public Integer style;
    public String token;
    public String sampleId;
    public String sampleUrl;

    public Integer row;
    public boolean isShowDelete;
}
