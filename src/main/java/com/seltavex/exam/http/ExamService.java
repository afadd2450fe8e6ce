/*
 * Declares the Retrofit endpoints for school lookup, several login variants and exam page-capture
 * reporting. Each method posts form-encoded fields and returns an RxJava Observable of the parsed
 * response. Every request carries a url_name header: loginNew sends 30, and all the others send
 * exam.
 */
package com.seltavex.exam.http;

import com.seltavex.exam.select.SchoolBean;
import com.seltavex.librarybase.bean.BaseBean;
import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.bean.PhotoBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ExamService {
    @FormUrlEncoded
    @Headers("url_name:exam")
    @POST("/portal/login/getSchoolList")
    Observable<List<SchoolBean>> getSchoolList(@Field("q") String q);

    @FormUrlEncoded
    @Headers("url_name:30")
    @POST("/portal/login/loginNew")
    Observable<LoginBean> loginNew(@Field("userName") String userName, @Field("password") String password, @Field("schoolId") String schoolId);

    @FormUrlEncoded
    @Headers("url_name:exam")
    @POST("/api/portal/login/loginNewApp")
    Observable<LoginBean> loginNewApp(@Field("userName") String userName, @Field("password") String password, @Field("schoolId") String schoolId, @Field("version") String version);

    @FormUrlEncoded
    @Headers("url_name:exam")
    @POST("portal/login/loginMySystem")
    Observable<LoginBean> loginMySystem(@Field("userId") String userId, @Field("userName") String userName, @Field("password") String password, @Field("displayName") String displayName, @Field("schoolId") String schoolId, @Field("userType") int userType);

    @FormUrlEncoded
    @Headers("url_name:exam")
    @POST("/api/portal/login/loginNew")
    Observable<LoginBean> loginNewC30(@Field("userName") String userName, @Field("password") String password, @Field("schoolId") String schoolId, @Field("version") String version, @Field("sourceType") int sourceType);

    /**
     * SourceType, Device and Model are capitalised, unlike the other field names; the server
     * receives these exact keys.
     */
    @FormUrlEncoded
    @Headers({"url_name:exam"})
    @POST("/api/study/workexam/randomSaveCameraPage")
    Observable<PhotoBean> randomSaveCameraPage(@Field("workExamStuId") String workExamStuId, @Field("workExamId") String workExamId, @Field("browser") String browser, @Field("url") String url, @Field("isFirst") Boolean isFirst, @Field("SourceType") int sourceType, @Field("Device") String device, @Field("Model") String model);

    @FormUrlEncoded
    @Headers({"url_name:exam"})
    @POST("/study/workexam/saveCameraCutPage")
    Observable<BaseBean> saveCameraCutPage(@Field("workExamStuId") String workExamStuId, @Field("workExamId") String workExamId, @Field("browser") String browser, @Field("url") String url);

    @FormUrlEncoded
    @Headers({"url_name:exam"})
    @POST("/study/workexam/saveCutPage")
    Observable<BaseBean> saveCutPage(@Field("workExamStuId") String workExamStuId, @Field("workExamId") String workExamId, @Field("browser") String browser);
}
