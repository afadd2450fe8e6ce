/*
 * Shows a full-screen popup with a transparent background that offers taking a photo, picking from
 * the gallery, picking a file, or cancelling. The constructor inflates the layout, starts the
 * slide animation on the inner panel, wires the four options to onClick and registers a dismiss
 * handler. Each option sets isCancel before calling dismiss, and the dismiss handler reads that
 * flag, so the registered popDismissListener is notified only after a cancel. The picker actions
 * cast the context to Activity, and the camera path also casts it to FragmentActivity, so the
 * popup must be built from such an activity.
 */
package com.seltavex.exam.doexam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.seltavex.exam.R;
import com.seltavex.librarybase.utils.GetPhotoBySys;
import com.seltavex.librarybase.utils.ToastUtil;

public class PpwSelectPhoto extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View mView;
    /**
     * Set by onClick just before dismiss, and true only for the cancel option, which is the one
     * case that notifies listener. It starts false, so a dismiss that is not triggered through
     * onClick does not notify.
     */
    private boolean isCancel;
    public boolean isMultiple = false;
    private popDismissListener listener;

    public PpwSelectPhoto(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.faceteach_ppw_select_photo, null);
        setContentView(mView);

        LinearLayout ppwAnim = mView.findViewById(R.id.ppwAnim);
        RelativeLayout rootView = mView.findViewById(R.id.rl_select_photo_ppwRoot);

        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.ppw_select_photo_slide_bottom);
        // Keeps the panel at the animation's end position once it finishes, instead of snapping
        // back to where it started.
        enterAnim.setFillAfter(true);
        ppwAnim.startAnimation(enterAnim);

        initView();

        // Runs after every dismiss; the flag check keeps the photo, gallery and file options from
        // being reported as a cancel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isCancel) {
                    if (listener != null)
                        listener.dismiss();
                }
            }
        });

    }

    private void initView() {
        TextView tvSelectPhotoCamera = mView.findViewById(R.id.tvSelectPhotoCamera);
        TextView tvSelectPhotoSelect = mView.findViewById(R.id.tvSelectPhotoSelect);
        TextView tvSelectFileSelect = mView.findViewById(R.id.tvSelectFileSelect);
        TextView tvSelectPhotoCancel = mView.findViewById(R.id.tvSelectPhotoCancel);
        tvSelectPhotoCamera.setOnClickListener(this);
        tvSelectPhotoSelect.setOnClickListener(this);
        tvSelectPhotoCancel.setOnClickListener(this);
        tvSelectFileSelect.setOnClickListener(this);

        // The popup covers the whole screen with outside touches and focus turned off, so closing
        // it is driven by the option buttons.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSelectPhotoCamera://拍照
                // Each action clears isCancel before dismiss so the dismiss handler stays silent.
                // The picker is launched first, while the popup is still showing.
                isCancel = false;
                openCamera();
                dismiss();
                break;
            case R.id.tvSelectPhotoSelect://从相册选择
                isCancel = false;
                openPhotoLib();
                dismiss();
                break;
            case R.id.tvSelectPhotoCancel://取消
                isCancel = true;
                dismiss();
                break;
            case R.id.tvSelectFileSelect://选择文件
                isCancel = false;
                openFile();
                dismiss();
                break;
        }
    }

    /**
     * 打开相机，动态请求权限必须得出结果才能进行后续动作
     */
    @SuppressLint("CheckResult")
    private void openCamera() {
        // The permission request completes asynchronously. onClick dismisses the popup as soon as
        // this call returns, and the camera opens or the toast appears later, when the result
        // arrives. The cast requires mContext to be a FragmentActivity.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mContext);
        rxPermissions.setLogging(true);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        GetPhotoBySys.openCameraSave((Activity) mContext);
                    } else {
                        Toast.makeText(mContext, "您已关闭该应用的相机权限，请到设置中开启该权限", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 打开文件选择
     */
    private void openFile() {
        // If no app can handle the file-pick intent, the ActivityNotFoundException is turned into
        // a short toast instead of a crash.
        try {
            GetPhotoBySys.openFileSelect((Activity) mContext);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.showShort("抱歉，当前您的手机不支持相册选择功能,请安装相册软件");
        }
    }

    /**
     * 打开相册内容
     */
    private void openPhotoLib() {
        try {
            GetPhotoBySys.openSysPhotoLibSelectSingle((Activity) mContext);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.showShort("抱歉，当前您的手机不支持相册选择功能,请安装相册软件");
        }
    }

    /**
     * Builds a non-cancelable prompt about the disabled camera permission; its positive button
     * closes the prompt and opens this app's system settings page through startAppSetting.
     */
    private void showExceptionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("您已关闭相机权限，请到“设置”>“应用”>“权限”中配置权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSetting();
                    }
                })
                .show();
    }

    private void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI points the settings screen at the details page of the app that
        // owns mContext.
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(intent);
    }

    public void setPopDismissListener(popDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the cancel path only; see the dismiss handler in the constructor.
     */
    public interface popDismissListener {
        void dismiss();
    }
}
