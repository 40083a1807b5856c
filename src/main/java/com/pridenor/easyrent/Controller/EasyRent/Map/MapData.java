/*
 * Plain data holder for one vehicle on the map: its position, identifiers, order fields and ride
 * figures. It has no logic; other classes fill and read the public fields directly.
 */
package com.pridenor.easyrent.Controller.EasyRent.Map;

public class MapData {

    public String token;
    /**
     * 选中状态 1 选中 0 未选中
     */
    public Integer selectType;
    public Integer carStatus;
    public Integer orderStatus;
    public double lng;
    public double lat;
    public String registrationNumber;
    public String deviceNumber;
    public String orderId;
    public String orderNumber;
    public String time;
    public String name;
    public String cellNumber;

    /**
     * 已骑行时长
     */
    public String usedTime;
    /**
     * 行驶里程
     */
    public double traveledMileage;

    /**
     * 剩余可骑时间
     */
    public double remainingAvailableRent;


}
