/*
 * Rewrites an outgoing OkHttp request's scheme, host and port when it carries a url_name header,
 * picking the target from that header's first value and keeping the original path and query;
 * requests without the header pass through unchanged.
 */
package com.seltavex.librarybase.retrofit;

import com.seltavex.librarybase.constant.HttpConstant;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl oldUrl = request.url();
        Request.Builder builder = request.newBuilder();
        List<String> values = request.headers("url_name");

        // The marker header is stripped before sending, and an unrecognised name still goes
        // through the rebuild but keeps the old URL's own scheme, host and port.
        if (values != null && values.size() > 0){
            //移除自定义请求头
            builder.removeHeader("url_name");
            String urlName = values.get(0);
            HttpUrl baseUrl = oldUrl;

            if ("exam".equals(urlName)){
                baseUrl = HttpUrl.parse(HttpConstant.getBaseExamUrl());
            }else if ("c30".equals(urlName)){
                baseUrl = HttpUrl.parse("https://exam.platform.example/");
            }

            HttpUrl newHttpUrl = oldUrl.newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();
            Request newRequest = builder.url(newHttpUrl).build();
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }
}
