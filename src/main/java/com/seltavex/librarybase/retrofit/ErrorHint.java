/*
 * Maps a network or parsing Throwable to a user-facing hint string by testing its type in a fixed
 * order.
 */
package com.seltavex.librarybase.retrofit;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ErrorHint {

    public static String NetError(Throwable e) {

        // Order matters: ConnectException is a SocketException, and both the timeout and
        // MalformedJsonException are IOExceptions, so the narrower checks must come first or they
        // would get the broader message.
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请检查您的网络";
        } else if (e instanceof ConnectException) {
            return "网络连接失败，请检查您的网络";
        } else if (e instanceof HttpException) {
            return "网络连接失败，请检查您的网络";
        } else if (e instanceof UnknownHostException) {
            return "网络连接失败，请检查您的网络";
        } else if (e instanceof SocketException) {
            return "网络连接中断，请检查您的网络";
        } else if (e instanceof MalformedJsonException) {
            return "数据解析异常";
        } else if (e instanceof IOException) {
            return "服务器连接异常";
        } else {
            return "网络连接超时，请检查您的网络";
        }
    }
}
