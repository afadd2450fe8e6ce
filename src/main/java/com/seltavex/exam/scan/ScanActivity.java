/*
 * Reads a QR code from the camera or from a picked album image, and when the text starts with the
 * exam base URL, posts it on EventBus under FinalValue.scantext and closes the screen. Camera
 * reads and album decodes both end in dealText. Decoding is switched off as soon as the camera
 * reads a code, and for a rejected code it is switched back on only after the message appears. The
 * album path decodes on a new thread and handles the result on the main thread.
 */
package com.seltavex.exam.scan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavex.exam.R;
import com.seltavex.librarybase.base.BaseActivity;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.constant.HttpConstant;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.fastscan.QRCodeDecoder;
import com.seltavex.librarybase.fastscan.view.CameraView;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.utils.GetPhotoBySys;
import com.seltavex.librarybase.utils.KLog;
import com.seltavex.librarybase.utils.RxCountDown;
import com.seltavex.librarybase.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ScanActivity extends BaseActivity {


  @BindView(R.id.qrdecoderview)
  CameraView mCameraView;
  @BindView(R.id.iv_includeHeaderLeft)
  ImageView ivIncludeHeaderLeft;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.ll_back)
  LinearLayout llBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  protected void initTopView() {
    super.initTopView();
    llBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ScanActivity.this.finish();
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_scan;
  }

  @Override
  public void initView() {


    // Autofocus is repeated every 2000 ms.
    mCameraView.setAutofocusInterval(2000L);
    mCameraView.setOnQRCodeReadListener(new CameraView.OnQRCodeReadListener() {
      @Override
      public void onQRCodeRead(String text, PointF[] points) {
        // Decoding is turned off before the text is handled, so later frames cannot deliver the
        // code again while dealText runs; mCameraView is null once the bindings are cleared.
        if (mCameraView != null)
          mCameraView.setQRDecodingEnabled(false);
        KLog.e(text);

        dealText(text);

      }
    });
    // The listener and the back camera are set before startCamera, which then turns decoding on.
    mCameraView.setBackCamera();
    startCamera();
  }

  private void dealText(String text) {

    // Accepted text goes to every EventBus subscriber for FinalValue.scantext before this screen
    // finishes; any other text shows a message when the countdown ends, and decoding resumes then.
    if (isTargetUrl(text, HttpConstant.getBaseExamUrl())) {
      MessageEvent messageEvent = new MessageEvent();
      messageEvent.setKey(FinalValue.scantext);
      messageEvent.setObj(text);
      EventBus.getDefault().post(messageEvent);
      finish();

    } else {
      // The message says the QR code is not supported.
      countDownTime("非支持二维码");
    }
  }


  private void startCamera() {


    // After unbinding, mCameraView is null, so nothing is started.
    if (mCameraView != null) {
      mCameraView.startCamera();
      mCameraView.setQRDecodingEnabled(true);
    }
  }

  /**
   * True only if text, lowercased, starts with prefix; contains plus indexOf == 0 amounts to a
   * prefix test. A null text throws.
   */
  private boolean isTargetUrl(String text, String prefix) {
    String url = text.toLowerCase();
    String[] filter = new String[]{prefix};
    boolean matches = false;
    for (int i = 0 ; i < filter.length ; i++) {
      String regex = filter[i];
      matches = (url.contains(regex) && url.indexOf(regex) == 0) ? true : matches;
    }
    return matches;
  }


  /**
   * The message and the re-enabling of decoding both wait for the countdown to emit 0; the
   * subscription is bound to this activity's lifecycle.
   */
  private void countDownTime(final String message) {
    RxCountDown.countdown(1).compose(RxUtils.bindToLifecycle(this)).subscribe(integer -> {
      if (integer.equals(0)) {
        showMessage(message);
        if (mCameraView != null)
          mCameraView.setQRDecodingEnabled(true);
      }

    });
  }


  public void showMessage(String message) {
    showToast(message);
  }

  /**
   * Opens the system picker for a single image; on a device with no app for that request, a toast
   * appears instead of a crash.
   */
  @OnClick(R.id.ll_album)
  public void onViewClicked() {
    try {
      GetPhotoBySys.openSysPhotoLibSelectSingle(this);
    } catch (ActivityNotFoundException e) {
      ToastUtil.showShort("抱歉，当前您的手机不支持相册选择功能,请安装相册软件");
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the album pick's result is read; other results are ignored.
    if (requestCode == GetPhotoBySys.OPEN_PHOTO_LIB_SUCCESS) {
      // A null or empty path means nothing usable came back, so the method stops there.
      final String image = GetPhotoBySys.getImage(this, requestCode, resultCode, data);
      KLog.e(image);
      if (TextUtils.isEmpty(image)) return;
      // subscribeOn(newThread) runs the decoding off the main thread, and observeOn runs dealText
      // on the main thread; an exception thrown while decoding reaches onError, which shows the
      // not-found toast.
      Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {

          emitter.onNext(QRCodeDecoder.syncDecodeQRCode(image));
          emitter.onComplete();
        }
      })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.newThread())
        .subscribe(new Observer<String>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(String text) {

            dealText(text);

          }

          @Override
          public void onError(Throwable e) {

            showToast("未发现二维码");

          }

          @Override
          public void onComplete() {

          }
        });


    }
  }
}
