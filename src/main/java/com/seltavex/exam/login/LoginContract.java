/*
 * Declares the login screen's contract: the presenter's three login calls and the view callbacks
 * that report their results, with loginNewError reserved for a failed loginNew.
 */
package com.seltavex.exam.login;

import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.mvp.BasePresenter;
import com.seltavex.librarybase.mvp.BaseView;

/**
 * 登录
 */
public class LoginContract {

  interface View extends BaseView {
    void loginNewSuccess(LoginBean loginBean);

    void loginMySystemSuccess(LoginBean loginBean);

    /**
     * Receives the same three values that loginNew was called with.
     */
    void loginNewError(String userName , String password , String schoolId);

    void loginNewC30Success(LoginBean loginBean);
  }

  interface Presenter extends BasePresenter<View> {

    void loginNew(String userName, String password, String schoolId);

    void loginMySystem(String userId, String userName, String password ,
                       String displayName,String schoolId,int userType);

    void loginNewC30(String userName, String password, String schoolId);
  }
}
