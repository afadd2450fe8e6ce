/*
 * Runs the exam's face camera. The camera view reports opening, failure and detected faces through
 * the listener set in initView. A RandomSaveFace event takes a photo, and the presenter uploads
 * it. uploadSuccess then sends the uploaded address to randomSaveCameraPage and passes the answer
 * to the StateListener. When the leave test is on, a runnable on a main-looper handler starts once
 * the camera opens and reads faceCount, which the face callbacks keep current. Arguments must come
 * through newInstance, and onDestroyView cancels the check before the camera and views go.
 */
package com.seltavex.exam.face;

import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import butterknife.BindView;

import com.seltavex.exam.R;
import com.seltavex.exam.doexam.JsBean;
import com.seltavex.exam.http.ExamService;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.face.CameraView;
import com.seltavex.librarybase.face.FaceView;
import com.seltavex.librarybase.mvp.BaseMvpFragment;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.retrofit.rx.BaseObserver;
import com.seltavex.librarybase.upload.BeanUploadedValue;
import com.seltavex.librarybase.upload.OssUploadContract;
import com.seltavex.librarybase.upload.OssUploadPresenter;
import com.seltavex.librarybase.utils.Cache_Url;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The face camera of the exam: takes the random photos the page asks for and uploads them, and
 * with the leave test checks every checkFaceTime seconds that a face is in view.
 */
public class FaceFragment extends BaseMvpFragment<OssUploadPresenter> implements OssUploadContract.IView {
    private static final String ARG_JSON = "json";
    private static final String ARG_LEAVE_TEST = "needFaceLeaveTest";
    /**
     * Upload type handed to the presenter and returned to uploadSuccess as type, which does not
     * read it.
     */
    private static final int TYPE_FACE = 1;

    @BindView(R.id.camera_view)
    CameraView cameraView;
    @BindView(R.id.face_view)
    FaceView faceView;

    private StateListener stateListener;
    private JsBean.JsonBean json;
    /**
     * The event object of the latest RandomSaveFace request; uploadSuccess reads its ids when the
     * upload ends, so a newer request replaces them.
     */
    private JsBean.JsonBean randomJson;
    /**
     * Number of faces in the latest detection callback; zero when the camera sees none.
     */
    private int faceCount;
    /**
     * Count of checks that found no face; it is only ever incremented, so absences add up over the
     * whole exam.
     */
    private int noFaceChecks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable faceCheck = new Runnable() {
        @Override
        public void run() {
            // The short-circuit means only checks that find no face are counted. With
            // cameraChangeCount 3, the fourth faceless check calls forceSubmit; with checkFaceTime
            // 5, that is at least 20 seconds after the camera opens.
            if (faceCount == 0 && ++noFaceChecks > json.getCameraChangeCount()) {
                if (stateListener != null) {
                    stateListener.forceSubmit();
                }
                // Returns without reposting, so the checks end once the submit is forced.
                return;
            }
            // Multiplying by a long keeps the milliseconds from overflowing int.
            handler.postDelayed(this, json.getCheckFaceTime() * 1000L);
        }
    };

    public interface StateListener {
        void cameraCreateSuccess();

        void saveRandomFaceSuccess(String fileName);

        void faceContrastResult(String checkResult);

        void forceSubmit();
    }

    /**
     * Stores the values as arguments so they come back when the system recreates the fragment; the
     * bean must be Serializable for putSerializable.
     */
    public static FaceFragment newInstance(JsBean.JsonBean json, boolean needFaceLeaveTest) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_JSON, json);
        args.putBoolean(ARG_LEAVE_TEST, needFaceLeaveTest);
        FaceFragment fragment = new FaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new OssUploadPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_face;
    }

    @Override
    public void initView() {
        // json must be read here because the face check and uploadSuccess rely on it.
        json = (JsBean.JsonBean) getArguments().getSerializable(ARG_JSON);
        final boolean needFaceLeaveTest = getArguments().getBoolean(ARG_LEAVE_TEST);
        cameraView.setListener(new CameraView.Listener() {
            @Override
            public void onCameraOpened() {
                if (stateListener != null) {
                    stateListener.cameraCreateSuccess();
                }
                if (needFaceLeaveTest) {
                    // The check is started only from the opened callback, so a camera that fails
                    // to open never leads to forceSubmit.
                    handler.postDelayed(faceCheck, json.getCheckFaceTime() * 1000L);
                }
            }

            @Override
            public void onCameraFailed() {
                MessageEvent event = new MessageEvent();
                // CloseFace goes to every EventBus subscriber; this class's own handler ignores
                // it.
                event.setKey(FinalValue.CloseFace);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFaces(Camera.Face[] faces) {
                // Only the number of faces is kept for the check; the boxes go straight to the
                // overlay.
                faceCount = faces.length;
                faceView.setFaces(faces);
            }
        });
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        super.onEventMainThread(event);
        if (FinalValue.RandomSaveFace.equals(event.getKey())) {
            randomJson = (JsBean.JsonBean) event.getObj();
            // The millisecond timestamp gives each photo its own file name.
            File file = new File(Cache_Url.PHOTO_PATH, "face_" + System.currentTimeMillis() + ".jpg");
            // takePicture returns false when no preview frame has arrived yet or the JPEG could
            // not be written; then nothing is uploaded.
            if (cameraView.takePicture(file)) {
                mPresenter.simpleUploadFile(TYPE_FACE, file);
            } else {
                showMessage("拍照失败");
            }
        }
    }

    @Override
    public void uploadSuccess(BeanUploadedValue beanUploadedValue, int type) {
        final String url = beanUploadedValue.getUrl();
        // Reports this photo with fields of randomJson, the browser name, the uploaded address and
        // the device's brand and model.
        RetrofitClient.getInstance().create(ExamService.class)
                .randomSaveCameraPage(randomJson.getWorkExamStuId(), randomJson.getExamId(), FinalValue.browser, url,
                        randomJson.getFirst(), 2, Build.BRAND, Build.MODEL)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(new BaseObserver<>(this, photo -> {
                    // Any code other than 1 shows the server's message and tells the listener
                    // nothing.
                    if (photo.getCode() != 1) {
                        showMessage(photo.getMsg());
                    } else if (stateListener != null) {
                        // The listener receives the uploaded address, not a local file name,
                        // followed by the face check result.
                        stateListener.saveRandomFaceSuccess(url);
                        stateListener.faceContrastResult(photo.getCheckResult());
                    }
                }));
    }

    @Override
    public void uploadError(String msg) {
        showMessage(msg);
    }

    @Override
    public void uploading(int progress) {
    }

    @Override
    public void uploadStart() {
    }

    @Override
    public void showMessage(String msg) {
        // Upload and request answers can arrive after the fragment has left its activity, when
        // there is no context to toast in.
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setCurrentPage(PageType page) {
    }

    @Override
    public void onDestroyView() {
        // Removing the check first stops a late forceSubmit after the view is gone. The camera is
        // released before super, because super's unbind clears the bound view fields.
        handler.removeCallbacks(faceCheck);
        cameraView.release();
        super.onDestroyView();
    }
}
