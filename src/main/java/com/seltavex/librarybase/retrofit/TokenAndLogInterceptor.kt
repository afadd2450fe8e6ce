/*
 * Logs each OkHttp exchange through KLog under the "OkHttp" tag: intercept formats the outgoing
 * request, passes it down the chain, then logs the response body and returns the response
 * unchanged. formatRequest builds the request line, masks any token header and appends the decoded
 * request body to the URL. The response body is read from a clone of its buffered bytes, so the
 * caller can still read it. Bodies that look binary or are empty give null instead of text.
 */
package com.seltavex.librarybase.retrofit

import com.seltavex.librarybase.utils.KLog

import java.io.EOFException
import java.io.IOException
import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer

class TokenAndLogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // 打印请求参数
        var request = chain.request()
        // Logging happens before proceed, so it shows the request as it leaves this interceptor,
        // not any changes made further down the chain.
        logForRequest(request)

        var response = chain.proceed(request)
        // The body is only read from a buffered clone here, which is why the same response object
        // can still be returned and read by the caller.
        getCodeAndLogResponse(response)

        return response
    }

    /**
     * 输出请求信息
     */
    private fun logForRequest(request: Request) {
        try {
            KLog.i(TAG, "http -- start -- " + formatRequest(request))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 输出返回结果
     */
    private fun getCodeAndLogResponse(response: Response?): String? {
        //获取 responseBody 中返回数据。因为在获取 responseBody 里的数据时，原本流中的数据会被清空掉，
        //所以在这里需要copy一份，攻后续使用
        val responseBody = response?.body()
        // With no body, nothing is logged and null is returned.
        responseBody ?: return null

        var string = okToString(responseBody)
        KLog.i(TAG, string)
        return string
    }

    private class TokenBean {
        var token : String = ""
    }

    /**
     * 读取response的body字符串，不消耗原始流
     */
    fun okToString(responseBody: ResponseBody): String? {
        try {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's own buffer.
            // Cloning that buffer lets the text be read while the original bytes stay there for
            // later readers.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer()

            if (!isPlaintext(buffer)) {
                return null
            }
            // A length of 0 gives null, but an unknown length of -1 still reads whatever was
            // buffered.
            if (responseBody.contentLength() != 0L) {
                return buffer.clone().readString(responseBody.contentType()?.charset(UTF8) ?: UTF8)
            }
        } catch (e : Exception) {
            e.printStackTrace()
            return null
        }
        return null
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Samples at most 64 bytes (10 for a 10-byte body, 64 for a 200-byte body), and the
            // loop checks at most 16 code points of them.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint: Int = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    companion object {
        private const val TAG = "OkHttp"
        @Volatile
        private var SESSION_KEY_REFRESH_TIME: Long  = 0

        private val UTF8 = StandardCharsets.UTF_8

        fun formatRequest(request: Request): String {
            return try {
                val requestBody = request.body()
                // 日志中不输出token的明文
                val token = if (request.header("token") != null) "***" else ""
                if (requestBody != null) {
                    val buffer = Buffer()
                    // 再写入BufferedSink
                    requestBody.writeTo(buffer)

                    val charset = requestBody.contentType()?.charset(UTF8) ?: UTF8
                    "method = ${request.method()} -- url = ${request.url()}?${buffer.readString(charset)}&token=$token"
                } else {
                    "method = ${request.method()} -- url = ${request.url()}&token=$token"
                }
            } catch (e: Exception) {
                "request print error = ${e.message}"
            }
        }
    }
}
