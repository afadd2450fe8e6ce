/*
 * Retrofit GET endpoint that returns the OssEntity used to configure uploads, sent with a fixed
 * url_name header.
 */
package com.seltavex.librarybase.upload;

import com.seltavex.librarybase.upload.oss.OssEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface OssService {
    @Headers({"url_name:exam"})
    @GET("study/workexam/getSTSAssumeSignature")
    Observable<OssEntity> getHeadInfo();
}
