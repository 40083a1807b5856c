/*
 * Collects the app's shared constants: the server base address, relative service paths to be
 * joined to it, HTTP method codes, message codes, broadcast action names, a thread limit and
 * database settings. BASE_URL is fixed once when the class loads, from the easyrent.server system
 * property or else the HTTPS address; the other public values are compile-time constants.
 */
package com.pridenor.easyrent.Constants;

public class Constants {
    /**
     * 服务地址; the setting easyrent.server (a Java system property) points it at another server.
     */
    public static final String BASE_URL = System.getProperty("easyrent.server", Constants.https_server_url);
    /**
     * Plain-HTTP address; BASE_URL falls back only to the HTTPS address below, so reaching this
     * one requires passing it through easyrent.server.
     */
    private static final String http_server_url = "http://203.0.113.10:8177";
    /**
     * BASE_URL refers to this field above its declaration; the qualified name
     * Constants.https_server_url permits that forward reference, and since the field is a
     * compile-time constant its value is already set when BASE_URL is computed.
     */
    private static final String https_server_url = "https://www.rental-service.example:8778";
    private static final String test_server_url = "https://172.16.10.143:8175";
    private static final String test_url = "http://172.16.10.149:8893";
    private static final String sl_url = "http://172.16.10.16:8777";

    public static final String TAG = "水木易租";
    /**
     * app常量定义
     */
    public static final int WHAT_COUNTDOWN = 1500;
    /**
     * app常量定义
     */
    public static final int WHAT_COUNTDOWN_FINISHED = 1511;
    /**
     * 验证码服务
     */
    public static final String SERVICE_CAPTCHA_SEND = "/service-priv/captcha/send";
    /**
     * 验证码服务
     */
    public static final String SERVICE_CAPTCHA_CHECK = "/service-priv/captcha/check";
    /**
     * 文件上传服务
     */
    public static final String SERVICE_FILE_UPLOAD_SINGLE_FILE = "/service-file/file/uploadSingleFile";
    /**
     * 文件下载http地址服务
     */
    public static final String SERVICE_GET_HTTP_URL_BY_DOCUMNET_ID = "/service-file/file/getHttpUrlByDocumentId";
    /**
     * 查询用户押金、余额、待返还金额等服务
     */
    public static final String SERVICE_QUERY_USER_MONEY = "/service-scenic/scenicapp/queryUserMoney";
    /**
     * 查询车辆清单服务
     */
    public static final String SERVICE_QUERY_ALL_VEHICLES = "/service-scenic/scenicapp/queryAllVehicles";
    /**
     * 查询用户订单列表
     */
    public static final String SERVICE_QUERY_ORDER_LIST_PAGE = "/service-scenic/scenicapp/queryOrderListPage";
    /**
     * 查询用户待返还押金清单服务
     */
    public static final String SERVICE_QUERY_USER_RETURN_MONEY = "/service-scenic/scenicapp/queryUserReturnMoney";
    /**
     * 查询用户订单详情服务
     */
    public static final String SERVICE_QUERY_ORDER_DETAIL = "/service-scenic/scenicapp/queryOrderDetail";
    /**
     * 手动取消订单服务
     */
    public static final String SERVICE_ADMIN_CANCEL_ORDER = "/service-scenic/scenicapp/adminCancelOrder";
    /**
     * 手动结束订单服务
     */
    public static final String SERVICE_ADMIN_END_ORDER = "/service-scenic/scenicapp/adminEndOrder";

    /**
     * 最大工作线程数
     */
    public static final int MAX_THREAD_COUNT = 5;

    /**
     * GET方法
     */
    public static final int HTTP_GET = 1000;
    /**
     * POST方法
     */
    public static final int HTTP_POST = 1001;
    /**
     * 上传
     */
    public static final int HTTP_UPLOAD = 1002;
    /**
     * 下载
     */
    public static final int HTTP_DOWNLOAD = 1003;
    /**
     * 业务倒计时器回调接口
     */
    public static final String COUNTDOWN_BROADCAST_RECEIVER = "service.countdown.broadcast";
    /**
     * 业务倒计时完成显示回调接口
     */
    public static final String COUNTDOWN_FINISHED_BROADCAST_RECEIVER = "service.countdown.finished.broadcast";
    /**
     * 业务数据库信息
     */
    public static final String DATABASE_NAME = "EasyRent.db";
    /**
     * Compile-time constant, so classes that read it (like DATABASE_NAME and the codes above) hold
     * a copy of the value and must be recompiled when it changes.
     */
    public static final int DATABASE_VERSION = 4;

}
