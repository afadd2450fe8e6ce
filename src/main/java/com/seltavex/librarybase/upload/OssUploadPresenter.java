/*
 * Uploads a local file to object storage on behalf of an MVP view. simpleUploadFile first fetches
 * an OssEntity through OssService. An entity with a non-empty access key and code 1 rebuilds the
 * shared OSSWrapper client; an empty key keeps the current client. Picture files then go through
 * Luban compression in zipPic, and every path ends in asyncPutImage. That method sends a put
 * request with MD5 and a server callback, reports progress, and checks the callback reply's
 * extension before calling uploadSuccess.
 */
package com.seltavex.librarybase.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.seltavex.librarybase.mvp.BasePresenterImpl;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.retrofit.rx.BaseObserver;
import com.seltavex.librarybase.retrofit.rx.ObserverOnNext;
import com.seltavex.librarybase.upload.oss.OSSWrapper;
import com.seltavex.librarybase.upload.oss.OssEntity;
import com.seltavex.librarybase.utils.FileUtils;
import com.seltavex.librarybase.utils.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OssUploadPresenter extends BasePresenterImpl<OssUploadContract.IView> implements OssUploadContract.IPresenter {
    public static final String TAG = OssUploadPresenter.class.getSimpleName();

    /**
     * Each simpleUploadFile call overwrites these, and its response lambda and zipPic's success
     * callback read them later. They therefore describe the most recent request, not necessarily
     * the one that started the callback.
     */
    private File mFile;
    private String docType, fileName;
    /**
     * Replaced by each asyncPutObject call and exposed through getTask.
     */
    private OSSAsyncTask task;

    @Override
    public void simpleUploadFile(final int type, File file) {
        // Without an attached view nothing is fetched or uploaded.
        if (mView == null) {
            return;
        }
        fileName = file.getName();
        // Text after the last dot, e.g. "a.b.png" gives "png"; with no dot lastIndexOf is -1, so
        // "README" is kept whole.
        docType = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        mFile = file;
        // The single item only triggers the flatMap that fetches the entity. BaseObserver then
        // delivers it, puts errors on the view and sets the normal page on completion.
        Observable.just(1)
                .compose(RxUtils.bindToLifecycle(getLifeCycle()))
                .compose(RxUtils.exceptionTransformer())
                .flatMap(integer ->
                        RetrofitClient.getInstance().create(OssService.class).getHeadInfo())
                .compose(RxUtils.schedulersTransformer())
                .subscribe(new BaseObserver<>(getView(), entity -> {
                    if (getView() == null) {
                        return;
                    }
                    KLog.e(TAG, "onNext: " + Thread.currentThread().getName());
                    // The type travels on the entity rather than as an argument, because
                    // asyncPutImage reads it back from OSSWrapper's entity.
                    entity.setCurrentType(type);
                    // With an empty access key the client is not rebuilt, and the upload uses
                    // whatever client OSSWrapper already holds, for the requested type.
                    if (TextUtils.isEmpty(entity.getAccessKeyId())) {
                        OSSWrapper.getInstance().getEntity().setCurrentType(type);
                        // When isPictureFile returns 1, the file is compressed with Luban before
                        // upload; otherwise it is sent as is.
                        if (FileUtils.isPictureFile(fileName) == 1) {
                            zipPic(mFile);
                            return;
                        }
                        asyncPutImage(mFile.getName(), mFile.getAbsolutePath());
                        return;
                    }
                    // Only code 1 is accepted; the client is rebuilt from this fresh entity before
                    // the same compress-or-upload choice as above.
                    if (entity.getCode() == 1) {
                        OSSWrapper.getInstance().build(entity);
                        if (FileUtils.isPictureFile(fileName) == 1) {
                            zipPic(mFile);
                            return;
                        }
                        asyncPutImage(mFile.getName(), mFile.getAbsolutePath());
                    } else {
                        // Any other code shows a message and uploads nothing.
                        getView().showMessage("\u4e0a\u4f20\u5931\u8d25");
                    }
                }));
    }

    /**
     * 压缩图片
     */
    public void zipPic(File picture) {
        // Luban calls onStart, then onSuccess with the compressed file or onError. On success the
        // compressed path is uploaded under the field fileName, so the object key keeps the
        // original picture's name, not the compressed file's.
        Luban.with(mContext)
                .load(picture)                   //传入要压缩的图片
                .setCompressListener(new OnCompressListener() { //设置回调

                    @Override
                    public void onStart() {
                        if (getView() == null) {
                            return;
                        }
                        getView().uploadStart();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // asyncPutImage calls uploadStart again, so the view sees it twice for a
                        // compressed picture.
                        asyncPutImage(fileName, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null) {
                            return;
                        }
                        // The exception message is appended to the fixed text.
                        getView().uploadError("\u56fe\u7247\u538b\u7f29\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9" + e.getMessage());
                    }
                }).launch();
    }

    /**
     * 异步上传
     */
    public void asyncPutImage(String fileName, String localFile) {
        File file = new File(localFile);
        // A missing file returns without any view callback.
        if (!file.exists()) {
            return;
        }
        if (getView() != null) {
            getView().uploadStart();
        }
        // The object key is space/time-name: for space "docs", time 1700000000000 and name "a.png"
        // it is "docs/1700000000000-a.png". The millisecond prefix keeps repeated uploads of one
        // name apart unless they start in the same millisecond.
        PutObjectRequest put = new PutObjectRequest(OSSWrapper.getInstance().getEntity().getBucket(),
                OSSWrapper.getInstance().getEntity().getSpace()+"/" + System.currentTimeMillis() + "-" + fileName, localFile);
        KLog.e(TAG, "obj: " + put.getObjectKey());
        ObjectMetadata metadata = new ObjectMetadata();
        //指定上传的内容类型。
        metadata.setContentType("application/octet-stream");
        try {
            // If the MD5 cannot be computed, the request is sent without Content-MD5.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(localFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);
        //上传成功后，可以执行的回调。
        OssEntity entity = OSSWrapper.getInstance().getEntity();
        // Captured now because a later simpleUploadFile may change the shared entity's type before
        // this upload completes.
        final int type = entity.getCurrentType();
        Log.e("url", entity.getSpace());
        HashMap<String, String> header = new HashMap<>();
        // The ${...} placeholders stay literal for the storage service to fill in. identity and
        // space are appended as fixed values. The service posts this body to callbackUrl, and that
        // server's reply becomes the result's callback body.
        String callbackBody = "bucket=${bucket}&key=${object}&md5=${etag}&size=${size}&mimeType=${mimeType}&identity=" + entity.getIdentity() + "&space=" + entity.getSpace();
        header.put("callbackUrl", entity.getCallbackUrl());
        header.put("callbackBody", callbackBody);
        KLog.e(TAG, "Post \u53c2\u6570: " + callbackBody + "\u6587\u4ef6\u5730\u5740:" + file.getAbsolutePath());
        put.setCallbackParam(header);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (getView() == null) {
                    return;
                }
                // Integer percent with multiplication first in long arithmetic, e.g. 512 of 2048
                // bytes gives 100*512/2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                getView().uploading(progress);
            }
        });

        // A null client, as left by a service failure below, ends in uploadError and creates no
        // task.
        if (OSSWrapper.getInstance().getClient() == null) {
            if (getView() != null) {
                getView().uploadError("\u4e0a\u4f20\u5931\u8d25");
            }
            return;
        }
        task = OSSWrapper.getInstance().getClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                KLog.e(TAG, "onSuccess: ");
                String body = result.getServerCallbackReturnBody();
                KLog.e(TAG, "callback \u53c2\u6570: " + body);
                // Gson returns null for a null or empty body, which the next check reports as a
                // format error.
                final BeanUploadedValue value = new Gson().fromJson(body, BeanUploadedValue.class);
                // An empty body, or a URL that is missing or has no dot, has no extension to
                // compare, so it is rejected.
                if (value == null || value.getUrl() == null || !value.getUrl().contains(".")) {
                    Observable.just("\u6587\u4ef6\u683c\u5f0f\u9519\u8bef").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (getView() == null) {
                                return;
                            }
                            getView().uploadError(s);
                        }
                    });
                    return;
                }
                // The returned extension must match this file's exactly, including case, or the
                // upload is reported as failed.
                if (getFileType(fileName).compareTo(getFileType(value.getUrl())) != 0) {
                    Observable.just("\u6587\u4ef6\u683c\u5f0f\u53d1\u9001\u5f02\u5e38").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (getView() == null) {
                                return;
                            }
                            getView().uploadError("\u6587\u4ef6\u683c\u5f0f\u53d1\u9001\u8fc7\u7a0b\u4e2d\u53d1\u751f\u5f02\u5e38");
                        }
                    });
                    return;
                }
                // Each view update in these callbacks is routed through an Observable subscribed
                // on the Android main thread. Success also needs a non-empty md5 in the reply;
                // otherwise the reply's msg is shown as the error.
                Observable.just(value)
                        .compose(RxUtils.bindToLifecycle(getLifeCycle()))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtils.exceptionTransformer())
                        .subscribe(new BaseObserver<>(getView(), new ObserverOnNext<BeanUploadedValue>() {
                            @Override
                            public void onNext(BeanUploadedValue s) {
                                if (getView() == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(value.getMd5())) {
                                    // The type this upload was started with.
                                    getView().uploadSuccess(value, type);
                                } else {
                                    getView().uploadError(value.getMsg());
                                }

                            }
                        }));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // If both exceptions are set, the service text wins because it is assigned last.
                // If neither is set, an empty string reaches uploadError.
                String value = "";
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                    Log.e(TAG, "onFailure: " + clientException.getMessage());
                    value = "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc";
                }
                if (serviceException != null) {
                    // Clearing the client makes the next asyncPutImage stop early, unless
                    // simpleUploadFile first rebuilds it from a response with an access key and
                    // code 1.
                    OSSWrapper.getInstance().setClient(null);
                    // 服务异常。
                    Log.e(TAG, "onFailure: " + serviceException.getMessage());
                    value = "\u4e0a\u4f20\u5931\u8d25\u91cd\u65b0\u5c1d\u8bd5";
                }
                Observable.just(value).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (getView() == null) {
                            return;
                        }
                        getView().uploadError(s);
                    }
                });
            }
        });

    }

    /**
     * 截取路径中的文件类型
     */
    private String getFileType(String url) {
        // With no dot the whole string is returned. "x/a.PNG" yields "PNG", which fails the exact
        // comparison against "png".
        return url.substring(url.lastIndexOf(".") + 1);
    }

    /**
     * Null until the first asyncPutObject call; afterwards it is the most recent upload's task.
     */
    public OSSAsyncTask getTask() {
        return task;
    }

}
