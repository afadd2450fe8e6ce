/*
 * Sends login requests to ExamService through the shared Retrofit client and hands each reply back
 * to LoginContract.View. Every call runs the same chain: scheduling, tying the request to the
 * lifecycle, mapping exceptions, and then a ProgressObserver wrapped around a callback that checks
 * the reply code. Codes 1 and -100 both count as success. Other codes go to loginNewError for
 * loginNew, or to showMessage with the server's message for the other two calls.
 */
package com.seltavex.exam.login;

import com.seltavex.exam.http.ExamService;
import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.mvp.BasePresenterImpl;
import com.seltavex.librarybase.retrofit.ProgressObserver;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.retrofit.rx.ObserverOnNext;
import com.seltavex.librarybase.utils.CommonUtil;

/**
 * 登录
 */
class LoginPresenter extends BasePresenterImpl<LoginContract.View> implements LoginContract.Presenter {

  LoginPresenter() {
  }

  @Override
  public void loginNew(final String userName, final String password, final String schoolId) {
    RetrofitClient
      .getInstance()
      .create(ExamService.class)
      .loginNew(userName, password, schoolId)
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.bindToLifecycle(getLifeCycle()))
      .compose(RxUtils.exceptionTransformer())
      .subscribe(new ProgressObserver(getLifeCycle(), getView(), new ObserverOnNext<LoginBean>() {
        @Override
        public void onNext(LoginBean loginBean) {
          // The view may have detached while the request ran, so the reply is dropped when
          // getView() returns null.
          if (getView() == null) {
            return;
          }
          // Both 1 and -100 are accepted; for example, a reply with code 0 goes to loginNewError
          // with the original userName, password and schoolId.
          if (loginBean.getCode() == 1 || loginBean.getCode() == -100) {
            getView().loginNewSuccess(loginBean);
          } else {
            getView().loginNewError(userName,password,schoolId);
          }
        }
      }));
  }

  @Override
  public void loginMySystem(String userId, String userName, String password, String displayName, String schoolId ,int userType) {
    RetrofitClient
      .getInstance()
      .create(ExamService.class)
      .loginMySystem(userId, userName, password, displayName, schoolId,userType)
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.bindToLifecycle(getLifeCycle()))
      .compose(RxUtils.exceptionTransformer())
      .subscribe(new ProgressObserver(getLifeCycle(), getView(), new ObserverOnNext<LoginBean>() {
        @Override
        public void onNext(LoginBean loginBean) {
          if (getView() == null) {
            return;
          }
          if (loginBean.getCode() == 1 || loginBean.getCode() == -100) {
            getView().loginMySystemSuccess(loginBean);
          } else {
            // Unlike loginNew, a failure here shows the server's own message rather than calling
            // an error callback.
            getView().showMessage(loginBean.getMsg());
          }
        }
      }));
  }


  @Override
  public void loginNewC30(final String userName,final  String password,final  String schoolId) {
    // The installed app's version name is sent with this request, along with the fixed value 2.
    String verName= CommonUtil.getPackageInfo().versionName;
    RetrofitClient
      .getInstance()
      .create(ExamService.class)
      .loginNewC30(userName, password, schoolId,verName,2)
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.bindToLifecycle(getLifeCycle()))
      .compose(RxUtils.exceptionTransformer())
      .subscribe(new ProgressObserver(getLifeCycle(), getView(), new ObserverOnNext<LoginBean>() {
        @Override
        public void onNext(LoginBean loginBean) {
          if (getView() == null) {
            return;
          }
          if (loginBean.getCode() == 1 || loginBean.getCode() == -100) {
            getView().loginNewC30Success(loginBean);
          } else {
            getView().showMessage(loginBean.getMsg());
          }
        }
      }));
  }


}
