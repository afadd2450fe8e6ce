/*
 * Builds one shared OkHttp client and makes Retrofit services on it that convert JSON with Gson
 * and return RxJava 2 types. Requests pass BaseUrlInterceptor, then TokenAndLogInterceptor.
 * Response cookies are flattened into one string kept by SpUtils and rebuilt from that string for
 * each request.
 */
package com.seltavex.librarybase.retrofit;

import com.seltavex.librarybase.constant.HttpConstant;
import com.seltavex.librarybase.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client for every service; the server's session cookie is kept through SpUtils and
 * sent on later calls.
 */
public class RetrofitClient {
    /**
     * volatile so that a thread which sees a non-null instance also sees its finished client.
     */
    private static volatile RetrofitClient instance;
    private final OkHttpClient client;

    private RetrofitClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor())
                .addInterceptor(new TokenAndLogInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        StringBuilder sb = new StringBuilder();
                        for (Cookie cookie : cookies) {
                            // Joins name=value pairs with ';' between them and drops every
                            // attribute: JSESSIONID=a1 and lang=en give "JSESSIONID=a1;lang=en".
                            sb.append(sb.length() == 0 ? "" : ";").append(cookie.name()).append('=').append(cookie.value());
                        }
                        // Replaces the stored string, so it holds only the cookies of the last
                        // response that saved any.
                        SpUtils.saveCookie(sb.toString());
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = new ArrayList<>();
                        for (String item : SpUtils.getCookie().split(";")) {
                            // Parsed against the request URL, so each cookie takes that request's
                            // host and path as defaults; pieces that Cookie.parse rejects come
                            // back null and are dropped.
                            Cookie cookie = Cookie.parse(url, item.trim());
                            if (cookie != null) {
                                cookies.add(cookie);
                            }
                        }
                        return cookies;
                    }
                })
                .build();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Based at HttpConstant's URL as it is set when the service is made.
     */
    public <T> T create(Class<T> service) {
        // A new Retrofit is built on each call, but every one shares client and so shares its
        // cookies and interceptors.
        return new Retrofit.Builder()
                .baseUrl(HttpConstant.getBaseExamUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
