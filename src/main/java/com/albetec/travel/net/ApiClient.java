/*
 * Wraps one OkHttp client that sends GET, JSON POST, form POST and multipart image uploads to
 * paths under a single base address, and turns each JSON reply into a ResultJson or ResultListJson
 * typed with the caller's class. Public calls either go through requestRaw and doRequest or build
 * their own Request, then hand the body text to parseObject or parseList. The static shortcuts at
 * the end all use the instance stored by getInstance, so getInstance must run before any of them.
 * Every call uses execute, so it blocks the calling thread until the reply arrives or a timeout
 * throws.
 */
package com.albetec.travel.net;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    private static volatile ApiClient instance;
    /**
     * Read once, when the class loads, from the system property travel.server, with a built-in
     * fallback; request paths are appended as they are, so a path that starts with a slash yields
     * a double slash after the base's trailing slash.
     */
    private static final String URL = System.getProperty("travel.server", "http://server.example:80/");
    public static final MediaType FORM_TYPE = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON_TYPE = MediaType
            .parse("application/json;charset=utf-8");
    private Context context;
    private OkHttpClient client;

    public ApiClient(Context context) {
        Log.d("初始化" + TAG, context.getPackageName());
        this.context = context;
        // Connect, read and write timeouts are all 60 seconds, and every request, uploads
        // included, passes through RequestInterceptor before it is sent.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)// 设置连接超时时间
                .readTimeout(60, TimeUnit.SECONDS) // 设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new com.albetec.travel.interceptor.RequestInterceptor())
                .build();
    }

    /**
     * Double-checked locking creates the shared client lazily, and the volatile field lets other
     * threads see it fully built. Only the application context is kept, so passing an Activity
     * does not hold that Activity, and only the first caller's context is ever used.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String requestRaw(String url, int type, String param) throws Exception {
        return doRequest(url, type, param);
    }

    /**
     * A type of 0 sends a GET to URL + url and ignores param; any other value, such as 1, POSTs
     * param as a JSON body. The reply body is read fully into a string.
     */
    private String doRequest(String url, int type, String param) throws Exception {
        return type == 0 ? getResponse(URL + url).body()
                .string() : postJson(URL + url, param).body().string();
    }

    private Response postJson(String url, String json)
            throws IOException {
        // This overload encodes the string in the media type's charset, here UTF-8.
        RequestBody requestBody = RequestBody.create(
                JSON_TYPE, json);
        Request request = new Request.Builder().url(url)
                .post(requestBody).build();
        return client.newCall(request).execute();
    }

    private Response getResponse(String url)
            throws IOException {
        Request request = new Request.Builder().url(url)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * tag must be non-null because equals is called on it; queued calls are dropped before they
     * start and running ones are interrupted.
     */
    public void cancelRequests(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        synchronized (dispatcher) {
            // cancel every call whose request carries the given tag
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Always takes the POST path (type 1) and reads the reply as a single object.
     */
    public ResultJson requestObjectWithParam(String url, String param, Class<?> clazz) throws Exception {
        return parseObject(requestRaw(url, 1, param), clazz);
    }

    // POSTs form (encoded "name=value&..." pairs) as a form-urlencoded body, keeping values such as
    // a password out of the URL
    public ResultJson requestObjectWithForm(String url, String form, Class<?> clazz) throws Exception {
        // Skips doRequest so the body can carry FORM_TYPE instead of JSON; form must already be
        // URL-encoded.
        Request request = new Request.Builder().url(URL + url)
                .post(RequestBody.create(FORM_TYPE, form)).build();
        return parseObject(client.newCall(request).execute().body().string(), clazz);
    }

    public ResultListJson requestListWithParam(String url, String param, Class<?> clazz) throws Exception {
        return parseList(requestRaw(url, 1, param), clazz);
    }

    /**
     * The GET variants pass an empty param, which doRequest ignores for type 0.
     */
    public ResultJson requestObject(String url, Class<?> clazz) throws Exception {
        return parseObject(requestRaw(url, 0, ""), clazz);
    }

    public ResultListJson requestList(String url, Class<?> clazz) throws Exception {
        return parseList(requestRaw(url, 0, ""), clazz);
    }

    /**
     * A new Gson is built on each call, with yyyy-MM-dd HH:mm:ss as the Date pattern; passing
     * ResultListJson parameterized by clazz lets Gson bind that class's type parameter to clazz.
     */
    public static ResultListJson parseList(String json, Class<?> clazz) {
        return (ResultListJson) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, parameterizedType(ResultListJson.class, clazz));
    }

    public static ResultJson parseObject(String json, Class<?> clazz) {
        return (ResultJson) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, parameterizedType(ResultJson.class, clazz));
    }

    /**
     * Builds the Type that Gson needs for raw<args>; for example,
     * parameterizedType(ResultJson.class, X.class) stands for ResultJson<X>, and the null owner
     * marks raw as a top-level class.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public ResultJson uploadImage(String url, String imagepath, Class clazz) throws Exception {
        File file = new File(imagepath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The part is always named file and labelled image/jpeg, whatever the file holds; its
        // bytes are read from disk only when the request is written, so a missing path fails at
        // execute with an IOException.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        Request request = new Request.Builder().post(builder.build()).url(URL + url).build();
        return parseObject(client.newCall(request).execute().body().string(), clazz);
    }

    public ResultListJson uploadFiles(String url, List<String> imagepaths, Class clazz) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Each path adds one part, all named files, so the server sees a repeated field; an empty
        // list leaves the body with no parts and build throws IllegalStateException.
        for (String filename : imagepaths) {
            File file = new File(filename);
            builder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }

        Request request = new Request.Builder().post(builder.build()).url(URL + url).build();
        return parseList(client.newCall(request).execute().body().string(), clazz);
    }

    /**
     * Sends the same single-part body as uploadImage but parses the reply as a list.
     */
    public ResultListJson uploadImageList(String url, String imagepath, Class clazz) throws Exception {
        File file = new File(imagepath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        Request request = new Request.Builder().post(builder.build()).url(URL + url).build();
        return parseList(client.newCall(request).execute().body().string(), clazz);
    }

    // Call forms used by the screens, all POST JSON (param is the body) through the instance made
    // by getInstance. request answers a ResultListJson when the data is a list, else a ResultJson.
    public static Object request(String url, String param, Class<?> clazz) throws Exception {
        // The reply is parsed once here only to inspect data: {"data":[...]} gives a
        // ResultListJson, while an object, a primitive, null or a missing data gives a ResultJson;
        // a reply whose top level is not a JSON object throws IllegalStateException.
        String json = instance.requestRaw(url, 1, param);
        JsonElement data = new JsonParser().parse(json).getAsJsonObject().get("data");
        return data != null && data.isJsonArray() ? parseList(json, clazz) : parseObject(json, clazz);
    }

    /**
     * These static forms differ only in name and return type: each object form ends in
     * requestObjectWithParam and each list form in requestListWithParam, so all of them POST,
     * unlike the two-argument instance requestObject and requestList, which GET.
     */
    public static ResultJson requestObject(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    public static ResultListJson requestList(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestListWithParam(url, param, clazz);
    }

    public static ResultJson requestForObject(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    public static ResultListJson requestForList(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestListWithParam(url, param, clazz);
    }

    public static ResultJson post(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    public static ResultJson postJson(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    public static ResultJson postForObject(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    public static ResultListJson postForList(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestListWithParam(url, param, clazz);
    }

    public static ResultJson parseResult(String url, String param, Class<?> clazz) throws Exception {
        return instance.requestObjectWithParam(url, param, clazz);
    }

    /**
     * Delegates to uploadImage, so the reply is always parsed as a single object.
     */
    public static ResultJson uploadFile(String url, String path, Class<?> clazz) throws Exception {
        return instance.uploadImage(url, path, clazz);
    }
}
