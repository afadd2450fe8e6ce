/*
 * Pairs the school-picker view, which receives a loaded list, with a presenter that loads the
 * schools matching a keyword.
 */
package com.seltavex.exam.select;

import com.seltavex.librarybase.mvp.BasePresenter;
import com.seltavex.librarybase.mvp.BaseView;

import java.util.List;

public class SelectSchoolContract {
   interface View extends BaseView {

      void getSchoolListSuccess(List<SchoolBean> schoolBeanList);
   }


   interface Presenter extends BasePresenter<View> {
      void getSchoolList(String keyword);
   }
}
