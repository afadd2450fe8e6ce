package com.seltavex.exam.face;

import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.retrofit.RxUtils;
import com.seltavex.librarybase.upload.OssService;
import com.seltavex.librarybase.upload.oss.OSSWrapper;
import com.seltavex.librarybase.utils.KLog;

public class FileUpload {
    /**
     * Fetches the upload signature and builds the OSS client with it, so the first photo need not
     * wait.
     */
    public static void uploadToken() {
        RetrofitClient.getInstance().create(OssService.class)
                .getHeadInfo()
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(entity -> {
                    if (entity.getCode() == 1) {
                        OSSWrapper.getInstance().build(entity);
                    }
                }, e -> KLog.e(e.getMessage()));
    }
}
