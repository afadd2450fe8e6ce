/*
 * Sends saveCutPage through the shared Retrofit client with both ids plus FinalValue.browser. It
 * applies the shared scheduler and exception transformers and subscribes without a consumer, so
 * nothing here reads the response.
 */
package com.seltavex.exam.doexam;

import com.seltavex.exam.http.ExamService;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.mvp.BasePresenterImpl;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;

public class DoExamPresenter extends BasePresenterImpl<DoExamContract.View> implements DoExamContract.Presenter {
    @Override
    public void saveCutPage(String workExamStuId, String workExamId) {
        RetrofitClient.getInstance().create(ExamService.class)
                .saveCutPage(workExamStuId, workExamId,FinalValue.browser)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe();
    }
}
