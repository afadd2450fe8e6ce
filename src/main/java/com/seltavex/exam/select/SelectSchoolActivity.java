/*
 * Lets the user pick one school from a searchable, refreshable list and sends the choice back
 * through EventBus. A pull to refresh goes through setCurrentPage, which asks the presenter for
 * the unfiltered list. Each edit of the search box asks for the list matching the typed text, and
 * both results land in getSchoolListSuccess. A tap toggles one row and clears the rest, and
 * confirm posts the checked SchoolBean and closes the screen.
 */
package com.seltavex.exam.select;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.seltavex.exam.R;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.mvp.BaseMvpActivity;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.utils.KLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectSchoolActivity extends BaseMvpActivity<SelectSchoolPresenter>
      implements SelectSchoolContract.View {


   @BindView(R.id.rvList)
   RecyclerView rvList;
   @BindView(R.id.refresh)
   SwipeRefreshLayout refresh;
   @BindView(R.id.search_edit)
   EditText searchEdit;


   /**
    * Holds the SchoolBean list; the click handler and the confirm button read and change its data
    * directly, so check state lives in the beans.
    */
   private SelectSchoolAdapter adapter;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

   }


   @Override
   public int getLayoutId() {
      return R.layout.activity_select_school;
   }


   @Override
   protected void initPresenter() {
      mPresenter = new SelectSchoolPresenter();
   }


   @Override
   protected void initTopView() {
      super.initTopView();
      mToolTitle.setText("选择学校");
      // INVISIBLE hides the right toolbar button but keeps its space in the layout.
      mRightButton.setVisibility(View.INVISIBLE);
   }


   @Override
   public void initView() {
      // 刷新
      refresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.mainColor));
      refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // A pull gesture reuses the loading path of setCurrentPage, which turns the spinner on
            // and requests the full list.
            setCurrentPage(PageType.loading);
         }
      });

      // The adapter starts with null data; rows appear only once getSchoolListSuccess supplies a
      // list.
      adapter = new SelectSchoolAdapter(R.layout.list_select_school_item, null);
      rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      rvList.setLayoutManager(layoutManager);
      rvList.setAdapter(adapter);

      adapter.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
            // 单选
            SchoolBean schoolBean =  SelectSchoolActivity.this.adapter.getData().get(position);
            KLog.e(schoolBean.getText());

            // Toggling rather than setting lets a second tap clear the checked row, so zero or one
            // row ends up checked. For example, with B checked, tapping A checks A and the loop
            // clears B; tapping A again leaves nothing checked.
            schoolBean.setCheck(!schoolBean.isCheck());

            for (int i = 0; i <  SelectSchoolActivity.this.adapter.getData().size(); i++) {
               if (i != position) {
                  SelectSchoolActivity.this.adapter.getData().get(i).setCheck(false);
               }
            }

            SelectSchoolActivity.this.adapter.notifyDataSetChanged();
         }
      });

      searchEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            String keywords = s.toString();
            // Each keystroke sends a new request with the whole current text; an empty box asks
            // for the same list as a refresh does.
            mPresenter.getSchoolList(keywords);
         }
      });
   }


   @Override
   public void showMessage(String msg) {
      showToast(msg);
   }


   @Override
   public void setCurrentPage(PageType pageType) {
      if (refresh == null) {
         return;
      }
      // The spinner is switched off first, so any page type other than loading leaves it stopped.
      refresh.setRefreshing(false);
      switch (pageType) {
         case loading:
            refresh.setRefreshing(true);
            mPresenter.getSchoolList("");
            break;
         default:
            break;
      }
   }


   @Override
   public void getSchoolListSuccess(List<SchoolBean> list) {
      adapter.setList(list);
   }


   @OnClick(R.id.confirm)
   public void onViewClicked() {

      SchoolBean schoolBean = null;
      // Takes the first checked bean; the click handler keeps at most one checked.
      for (SchoolBean bean : adapter.getData()) {
         if (bean.isCheck()) {
            schoolBean = bean;
            break;
         }
      }

      // 发送事件
      if (schoolBean == null) {
         showMessage("请选择学校");
      } else {
         MessageEvent event = new MessageEvent();
         // Receivers tell this event apart by the key select_school and get the SchoolBean as its
         // object.
         event.setKey("select_school");
         event.setObj(schoolBean);
         EventBus.getDefault().post(event);
         finish();
      }
   }
}
