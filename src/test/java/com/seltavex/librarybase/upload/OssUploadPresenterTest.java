package com.seltavex.librarybase.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.upload.oss.OSSWrapper;
import com.seltavex.librarybase.upload.oss.OssEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload's error branches: the stub server stores the file; a local server answers the
 * signature and the upload callback as a test needs.
 */
@RunWith(RobolectricTestRunner.class)
public class OssUploadPresenterTest extends ServerTestBase {
    private final MockWebServer exam = new MockWebServer();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private OssUploadPresenter presenter;
    private File picture;
    private OssEntity issued;

    @Before
    public void setUp() throws IOException {
        login();
        issued = RetrofitClient.getInstance().create(OssService.class).getHeadInfo().blockingFirst();
        exam.start();
        System.setProperty("exam.base.url", exam.url("/").toString());

        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        presenter = new OssUploadPresenter();
        presenter.setContext(RuntimeEnvironment.getApplication());
        presenter.takeView(new OssUploadContract.IView() {
            @Override
            public void uploadError(String msg) {
                errors.add(msg);
            }

            @Override
            public void uploadSuccess(BeanUploadedValue beanUploadedValue, int type) {
                errors.add("success " + type);
            }

            @Override
            public void uploading(int progress) {
            }

            @Override
            public void uploadStart() {
            }

            @Override
            public void showMessage(String msg) {
                messages.add(msg);
            }

            @Override
            public void setCurrentPage(PageType page) {
            }
        });
    }

    @After
    public void tearDown() throws IOException {
        exam.shutdown();
    }

    private void answerSignature(int code, String accessKeyId, String callbackUrl) {
        OssEntity entity = new Gson().fromJson(new Gson().toJson(issued), OssEntity.class);
        entity.setCode(code);
        entity.setAccessKeyId(accessKeyId);
        entity.setCallbackUrl(callbackUrl);
        exam.enqueue(new MockResponse().setBody(new Gson().toJson(entity)));
    }

    private String upload(int errorsBefore) {
        presenter.simpleUploadFile(1, picture);
        idleUntil(() -> errors.size() > errorsBefore);
        return errors.get(errorsBefore);
    }

    @Test
    public void refusedKeyMissingClientAndFailedSignatureEndInAnError() {
        answerSignature(1, "unknown", issued.getCallbackUrl());
        assertEquals("\u4e0a\u4f20\u5931\u8d25\u91cd\u65b0\u5c1d\u8bd5", upload(0));
        assertNull(OSSWrapper.getInstance().getClient());

        answerSignature(1, "", issued.getCallbackUrl());
        assertEquals("\u4e0a\u4f20\u5931\u8d25", upload(1));

        answerSignature(0, issued.getAccessKeyId(), issued.getCallbackUrl());
        presenter.simpleUploadFile(1, picture);
        idleUntil(() -> !messages.isEmpty());
        assertEquals("\u4e0a\u4f20\u5931\u8d25", messages.get(0));
    }

    @Test
    public void callbackAnswersThatDoNotFitTheFileEndInAnError() {
        String callback = exam.url("/oss/callback").toString();
        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody("{\"url\":\"http://localhost/noextension\",\"md5\":\"AB\"}"));
        assertEquals("\u6587\u4ef6\u683c\u5f0f\u9519\u8bef", upload(0));

        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody("{\"url\":\"http://127.0.0.1/a.png\",\"md5\":\"AB\"}"));
        assertEquals("\u6587\u4ef6\u683c\u5f0f\u53d1\u9001\u8fc7\u7a0b\u4e2d\u53d1\u751f\u5f02\u5e38", upload(1));

        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody("{\"url\":\"http://127.0.0.1/a.jpg\",\"md5\":\"\",\"msg\":\"md5 missing\"}"));
        assertEquals("md5 missing", upload(2));

        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody("{\"msg\":\"no url\"}"));
        assertEquals("\u6587\u4ef6\u683c\u5f0f\u9519\u8bef", upload(3));

        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody(""));
        assertEquals("\u6587\u4ef6\u683c\u5f0f\u9519\u8bef", upload(4));
    }

    @Test
    public void uploadWithTheHeldClientReportsItsOwnType() {
        String callback = exam.url("/oss/callback").toString();
        answerSignature(1, issued.getAccessKeyId(), callback);
        exam.enqueue(new MockResponse().setBody("{\"url\":\"http://127.0.0.1/a.jpg\",\"md5\":\"AB\"}"));
        assertEquals("success 1", upload(0));

        answerSignature(1, "", callback);
        exam.enqueue(new MockResponse().setBody("{\"url\":\"http://127.0.0.1/b.jpg\",\"md5\":\"CD\"}"));
        presenter.simpleUploadFile(2, picture);
        idleUntil(() -> errors.size() > 1);
        assertEquals("success 2", errors.get(1));
    }
}
