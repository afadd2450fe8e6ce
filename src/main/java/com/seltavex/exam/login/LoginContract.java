package com.seltavex.exam.login;

import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.mvp.BasePresenter;
import com.seltavex.librarybase.mvp.BaseView;

/**
 * 登录
 */
public class LoginContract {

  /**
   * Callbacks for the login screen. loginNewError gets back the original inputs rather than a
   * server message.
   */
  interface View extends BaseView {
    void loginNewSuccess(LoginBean bundEmpty);

    void loginMySystemSuccess(LoginBean bundEmpty);

    void loginNewError(String phone , String pwd , String areaCode);

    void loginNewC30Success(LoginBean loginBean);
  }

  /**
   * Each method starts one request, and its outcome arrives through View.
   */
  interface Presenter extends BasePresenter<View> {

    void loginNew(String userName, String mPassword, String mAreaCode);

    void loginMySystem(String userName, String password, String areaCode ,
                       String lat,String lon,int type);

    void loginNewC30(String userName, String mPassword, String mAreaCode);
  }
}
