/*
 * Builds a full-screen loading Dialog from an inflated layout, starts its spinner each time the
 * dialog is shown and forwards every dismissal to an optional listener. Callers show it through
 * getDialog() and later call dismiss(), which stops the spinner, closes the dialog and drops its
 * references, so an instance is meant to be used once.
 */
package com.seltavex.librarybase.retrofit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavex.librarybase.R;

public class LoadingProgressDialog {
    private RotateLoading mLoading;
    private Dialog mDialog;
    private TextView text;
    private onDismissListener mDismissListener;

    public interface onDismissListener {
        void onDismiss();
    }

    public LoadingProgressDialog(Context context) {
        initView(true, context);

    }

    public LoadingProgressDialog(Context context, boolean cancelable) {
        initView(cancelable, context);
    }

    /**
     * The spinner and text fields are looked up in the inflated layout, and only its root_view
     * child is set as the dialog content.
     */
    private void initView(boolean cancelable, Context context) {
        View viewRoot = LayoutInflater.from(context)
                .inflate(R.layout.loading_dialog, null);
        mLoading = viewRoot.findViewById(R.id.loading_view);
        text = viewRoot.findViewById(R.id.loading_text);
        View root = viewRoot.findViewById(R.id.root_view);
        mDialog = new Dialog(context, R.style.MyDialogStyle);
        mDialog.setCancelable(cancelable);// 用户可以点击后退键关闭Dialog
        mDialog.setContentView(root, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mDialog.setOnShowListener(di -> {
            if (mLoading != null)
                mLoading.start();
        });
        // This fires for any dismissal, by back key or by dismiss(), so the listener cannot tell a
        // user cancel from a programmatic close.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null)
                    mDismissListener.onDismiss();
            }
        });
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void dismiss() {
        mLoading.stop();
        // An IllegalArgumentException from Dialog.dismiss is printed rather than thrown, and
        // finally clears both references either way, so getDialog() returns null afterwards.
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            mDialog = null;
            mLoading = null;
        }
    }


    public void setDismissListener(onDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setLoadingVisiable(boolean isVisiable) {
        if (isVisiable)
            mLoading.setVisibility(View.VISIBLE);
        else
            mLoading.setVisibility(View.GONE);
    }

    public void setLoadingText(String text) {
        this.text.setText(text);
    }


}
