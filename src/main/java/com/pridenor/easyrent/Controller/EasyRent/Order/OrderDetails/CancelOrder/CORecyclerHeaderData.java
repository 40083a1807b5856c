/*
 * One grid group; rows must be non-null because the adapter reads its size.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import java.util.List;

public class CORecyclerHeaderData {

    public List<CORecyclerItemData> rows;
}
