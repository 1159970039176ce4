/*
 * Endpoint URLs and limits, each URL built once at class load by appending a path to SERVER_IP.
 * The base comes from the luban.server system property when set, otherwise from the built-in
 * default. It must end with a slash for the joins to form valid paths.
 */
package org.gj580.luban;

public class Config {

    public static final String SERVER_IP = System.getProperty("luban.server", "https://203.0.113.10:1688/");
    public static final String PAY_NOTIFI = SERVER_IP + "alipay/notifyData";
    /**
     * SEARCH resolves to this same address, just as SEARCH_ORDER and SEARCH_DATA share one.
     */
    public static final String SEARCH_USER = SERVER_IP + "api/userSearch";

    public static final String RESETPASSWORD = SERVER_IP + "api/updatePassword";
    public static final String DELETE = SERVER_IP  + "api/postDelete";
    public static final String UPDATE = SERVER_IP + "api/postUpdate";
    public static final String EVALUATE = SERVER_IP + "api/postPublish";
    public static final String LOGIN_API = SERVER_IP + "api/loginAuth";
    public static final String SERVICEPHONE = "400-000-0000";
    public static final String UNIONPAY = SERVER_IP + "api/unionpay-app";
    public static final String WXPAY = SERVER_IP + "api/wxpay-app";
    public static final String VERIFICATION_CODE = SERVER_IP+"yanzheng";
    public static final String USER_REGISTER = SERVER_IP + "api/registerUser";
    //修改个人信息
    public static final String UPDATE_INFORMATION = SERVER_IP + "api/updateUser";
    public static final int ORDER_LOAD_LIMIT = 6;
    public static final String SEARCH = SERVER_IP + "api/userSearch";

    public static final String UPDATAPICTURE = SERVER_IP + "api/uploadAttempt";
    public static final String SEARCH_CULTIVATE_CONTENT = SERVER_IP + "api/neirong";
    public static final String SEARCH_ORDER = SERVER_IP + "api/postSearch";

    public static final String SEARCH_DATA = SERVER_IP + "api/postSearch";

    /**
     * Builds an image address from a UUID, inserted as given; e.g. "abc" gives SERVER_IP followed
     * by api/img/abc.jpg.
     */
    public static final String getImageUrlByUuid(String uuid) {
        return SERVER_IP + "api/img/" + uuid + ".jpg";
    }

    //评价初始加载最多条数
    public static final int EVA_LOAD_LIMIT = 10;
    public static final int ORDER_REFUND_UPLOAD_LIMIT = 3;
}
