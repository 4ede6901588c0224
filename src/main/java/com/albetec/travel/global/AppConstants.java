/*
 * Shared request media types for form and JSON bodies, the server host and port, and two directory
 * paths that start out empty.
 */
package com.albetec.travel.global;

import okhttp3.MediaType;

public class AppConstants {
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
     public static String serverHost="203.0.113.10";//服务器IP
    public static String serverPort="8080";//服务器端口
    /**
     * Empty until ZHYApplication.onCreate sets it to a cache directory; read it only after
     * startup.
     */
    public static String guidePackagesPath="";
    public static String appPath="";
}
