/*
 * Declares the exam screen's view and presenter contracts; the presenter must offer saveCutPage
 * with two id strings.
 */
package com.seltavex.exam.doexam;

import com.seltavex.librarybase.mvp.BasePresenter;
import com.seltavex.librarybase.mvp.BaseView;

public class DoExamContract {

    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter<View>{

        void saveCutPage(String workExamStuId, String workExamId);
    }

}
