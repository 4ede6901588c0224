package com.albetec.travel.net;

import a.aa;
import a.ab;
import a.e;
import a.n;
import a.u;
import a.v;
import a.w;
import a.z;

import android.content.Context;
import android.util.Log;

import com.b.a.g;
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
    private static final String URL = "http://server.example:80/";
    public static final u FORM_TYPE = u
            .a("application/x-www-form-urlencoded; charset=utf-8");
    private static final u JSON_TYPE = u
            .a("application/json;charset=utf-8");
    private Context context;
    private w client;

    public ApiClient(Context context) {
        Log.d("初始化" + TAG, context.getPackageName());
        this.context = context;
        client = new w().y()
                .a(60, TimeUnit.SECONDS)// 设置连接超时时间
                .b(60, TimeUnit.SECONDS) // 设置读取超时时间
                .c(60, TimeUnit.SECONDS)
                .a(new com.albetec.travel.interceptor.RequestInterceptor())
                .a();
    }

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

    private String doRequest(String url, int type, String param) throws Exception {
        return type == 0 ? getResponse(URL + url).e()
                .d() : postJson(URL + url, param).e().d();
    }

    private ab postJson(String url, String json)
            throws IOException {
        aa requestBody = aa.a(
                JSON_TYPE, json);
        z request = new z.a_2().a(url)
                .a(requestBody).a();
        return client.a(request).b();
    }

    private ab getResponse(String url)
            throws IOException {
        z request = new z.a_2().a(url)
                .a();
        return client.a(request).b();
    }

    public void cancelRequests(Object tag) {
        n dispatcher = client.s();
        synchronized (dispatcher) {
            // cancel every call whose request carries the given tag
            for (e call : dispatcher.c()) {
                if (tag.equals(call.a().e())) {
                    call.c();
                }
            }
            for (e call : dispatcher.d()) {
                if (tag.equals(call.a().e())) {
                    call.c();
                }
            }
        }
    }

    public ResultJson requestObjectWithParam(String url, String param, Class<?> clazz) throws Exception {
        return parseObject(requestRaw(url, 1, param), clazz);
    }

    public ResultListJson requestListWithParam(String url, String param, Class<?> clazz) throws Exception {
        return parseList(requestRaw(url, 1, param), clazz);
    }

    public ResultJson requestObject(String url, Class<?> clazz) throws Exception {
        return parseObject(requestRaw(url, 0, ""), clazz);
    }

    public ResultListJson requestList(String url, Class<?> clazz) throws Exception {
        return parseList(requestRaw(url, 0, ""), clazz);
    }

    public static ResultListJson parseList(String json, Class<?> clazz) {
        return (ResultListJson) new g().a("yyyy-MM-dd HH:mm:ss").a().a(json, parameterizedType(ResultListJson.class, clazz));
    }

    public static ResultJson parseObject(String json, Class<?> clazz) {
        return (ResultJson) new g().a("yyyy-MM-dd HH:mm:ss").a().a(json, parameterizedType(ResultJson.class, clazz));
    }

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
        v.a_2 builder = new v.a_2();
        builder.a(v.e);
        builder.a("file", file.getName(), aa.a(u.a("image/jpeg"), file));
        z request = new z.a_2().a(builder.a()).a(URL + url).a();
        return parseObject(client.a(request).b().e().d(), clazz);
    }

    public ResultListJson uploadFiles(String url, List<String> imagepaths, Class clazz) throws Exception {
        v.a_2 builder = new v.a_2();
        builder.a(v.e);
        for (String filename : imagepaths) {
            File file = new File(filename);
            builder.a("files", file.getName(), aa.a(u.a("image/jpeg"), file));
        }

        z request = new z.a_2().a(builder.a()).a(URL + url).a();
        return parseList(client.a(request).b().e().d(), clazz);
    }

    public ResultListJson uploadImageList(String url, String imagepath, Class clazz) throws Exception {
        File file = new File(imagepath);
        v.a_2 builder = new v.a_2();
        builder.a(v.e);
        builder.a("file", file.getName(), aa.a(u.a("image/jpeg"), file));
        z request = new z.a_2().a(builder.a()).a(URL + url).a();
        return parseList(client.a(request).b().e().d(), clazz);
    }
}
