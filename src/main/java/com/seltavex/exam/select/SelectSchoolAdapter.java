/*
 * Shows each SchoolBean as a CheckBox row whose checked state and label come from the bean.
 */
package com.seltavex.exam.select;

import android.annotation.SuppressLint;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltavex.exam.R;

import java.util.List;

public class SelectSchoolAdapter extends BaseQuickAdapter<SchoolBean,BaseViewHolder> {
    public SelectSchoolAdapter(int layoutResId, List<SchoolBean> data) {
        super(layoutResId, data);
    }

    @SuppressLint("NewApi")
    @Override
    protected void convert(BaseViewHolder helper, SchoolBean item) {
        CheckBox checkBox = helper.getView(R.id.select_school);
        // The check mark is rebuilt from the bean on every bind, so a row updates when isCheck is
        // changed and the adapter is notified.
        checkBox.setChecked(item.isCheck());
        checkBox.setText(item.getText());
    }
}
