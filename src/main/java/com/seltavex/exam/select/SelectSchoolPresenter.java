/*
 * Fetches the schools matching a keyword through ExamService and passes the list to the bound
 * view. The request goes through the scheduler, lifecycle and exception transformers from RxUtils
 * before a BaseObserver built with the view subscribes.
 */
package com.seltavex.exam.select;

import com.seltavex.exam.http.ExamService;
import com.seltavex.librarybase.mvp.BasePresenterImpl;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.retrofit.rx.BaseObserver;
import com.seltavex.librarybase.retrofit.rx.ObserverOnNext;

import java.util.List;

public class SelectSchoolPresenter extends BasePresenterImpl<SelectSchoolContract.View>
      implements SelectSchoolContract.Presenter {
   @Override
   public void getSchoolList(String keyword) {
      RetrofitClient.getInstance()
            .create(ExamService.class)
            .getSchoolList(keyword)
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.bindToLifecycle(getLifeCycle()))
            .compose(RxUtils.exceptionTransformer())
            .subscribe(new BaseObserver(getView(), new ObserverOnNext<List<SchoolBean>>() {
               @Override
               public void onNext(List<SchoolBean> data) {
                  // The view may be gone by the time the response arrives, so a null view drops
                  // the result.
                  if (getView() == null) {
                     return;
                  }
                  getView().getSchoolListSuccess(data);
               }
            }));
   }
}
