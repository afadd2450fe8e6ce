/*
 * Drives the login screen through its real views against the local test server from
 * ServerTestBase. A test fills the form, clicks login, then idles the looper until a result shows,
 * usually FinalValue.loginBean becoming non-null, a toast, or a started activity. The tests cover
 * the order of form checks, credentials remembered through SpUtils, runtime permissions, choosing
 * a school when a user has several, server and network failures, automatic login through
 * LoginHelper, the presenter's loginNew path, and the agreement links. The captcha is typed from
 * the RandomCode singleton's current code so it always matches.
 */
package com.seltavex.exam.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;



import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.exam.select.SelectSchoolActivity;
import com.seltavex.exam.web.WebActivity;
import com.seltavex.librarybase.bean.AutoLoginBean;
import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.bean.LoginHelper;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.retrofit.ProgressObserver;
import com.seltavex.librarybase.sp.SpUtils;
import com.seltavex.librarybase.utils.RandomCode;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {
    /**
     * Tests that expect to reach the exam grant these four permissions first; tests that do not
     * grant them see a permission request instead.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Ticks the agreement box first because login refuses to go on without it, then types the
     * captcha that RandomCode currently holds so the captcha check passes.
     */
    private void fill(LoginActivity activity, String user, String password, boolean remember) {
        activity.accept.setChecked(true);
        activity.editUsername.setText(user);
        activity.editPassword.setText(password);
        activity.rememberPassword.setChecked(remember);
        activity.verificationCode.setText(RandomCode.getInstance().getCode());
    }

    @Test
    public void goodLoginStoresTheUserAndOpensTheExam() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LoginActivity activity = start();
        fill(activity, "lisi", "111111", true);
        click(activity.login);
        idleUntil(() -> FinalValue.loginBean != null);

        // A dialog holding loading_view must have been shown while the request ran.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(R.id.loading_view) != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoExamActivity.class.getName(), next.getComponent().getClassName());
        // FinalValue.loginBean carries the values the test server returned, and the session cookie
        // and password are kept in SpUtils.
        assertEquals("batchList", FinalValue.loginBean.getUrl());
        LoginBean stored = SpUtils.getBeanFromSp();
        assertEquals("111111", stored.getPassword());
        assertTrue(SpUtils.getCookie().startsWith("JSESSIONID="));

        // A fresh LoginActivity refills username and password from storage because remember was
        // ticked on the first login.
        LoginActivity again = start();
        assertEquals("lisi", again.editUsername.getText().toString());
        assertEquals("111111", again.editPassword.getText().toString());
    }

    @Test
    public void loadingWithoutAViewClosesAndHandsOnTheAnswer() {
        LoginActivity activity = start();
        List<String> answers = new ArrayList<>();
        // ProgressObserver gets null as its second argument. Observable.just emits "ok" and
        // completes, the answer must still reach the callback, and the dialog must end up hidden.
        Observable.just("ok").subscribe(new ProgressObserver<>(activity, null, answers::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), answers);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordIsNotKeptWithoutRemember() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LoginActivity activity = start();
        fill(activity, "lisi", "111111", false);
        click(activity.login);
        idleUntil(() -> FinalValue.loginBean != null);

        LoginActivity again = start();
        assertEquals("lisi", again.editUsername.getText().toString());
        // With remember unticked, only the username comes back on the next start and the password
        // field stays empty.
        assertEquals("", again.editPassword.getText().toString());
    }

    @Test
    public void refusalsShowTheirMessageAndSendNothing() {
        LoginActivity activity = start();
        // Opening the screen shows an alert dialog before anything else.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Each click stops at the first failed check, in this order: agreement, username,
        // password, captcha. After each message the test fixes only that one field.
        click(activity.login);
        assertEquals("请先阅读《用户服务协议》和《隐私协议》,并勾选", ShadowToast.getTextOfLatestToast());
        activity.accept.setChecked(true);
        // Ticking the agreement box makes SpUtils.getRememberSecert() report true.
        assertTrue(SpUtils.getRememberSecert());
        click(activity.login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        activity.editUsername.setText("lisi");
        click(activity.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        activity.editPassword.setText("111111");
        String code = RandomCode.getInstance().getCode();
        activity.verificationCode.setText(code + "x");
        click(activity.login);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // A wrong captcha clears the typed text and makes RandomCode hold a different code object.
        assertEquals("", activity.verificationCode.getText().toString());
        assertNotSame(code, RandomCode.getInstance().getCode());
        shadowOf(Looper.getMainLooper()).idle();
        // No request reached the server and no activity started, since every attempt failed a
        // local check.
        assertNull(server.lastPath);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captchaRedrawsAndEyeTogglesThePassword() {
        LoginActivity activity = start();
        String code = RandomCode.getInstance().getCode();
        // Tapping the captcha image redraws the code.
        click(activity.ivShowCode);
        assertNotSame(code, RandomCode.getInstance().getCode());

        // The eye icon toggles the password between shown (HideReturnsTransformationMethod with
        // ic_svg_cipher_eye) and hidden (PasswordTransformationMethod with ic_svg_cipher_eyelash).
        click(activity.ivCipherEye);
        assertTrue(activity.editPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.ic_svg_cipher_eye, shadowOf(activity.ivCipherEye.getDrawable()).getCreatedFromResId());
        click(activity.ivCipherEye);
        assertTrue(activity.editPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_svg_cipher_eyelash, shadowOf(activity.ivCipherEye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void missingPermissionRefusedStaysOnLogin() {
        LoginActivity activity = start();
        fill(activity, "lisi", "111111", false);
        click(activity.login);
        // Without granted permissions a successful login asks for them. The test answers that
        // request by denying everything it asked for.
        idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限被禁止,不能进入考试", ShadowToast.getTextOfLatestToast());
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action. No activity follows it, so the user stays on the login
        // screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userInSeveralSchoolsIsAskedForTheSchool() {
        LoginActivity activity = start();
        // For zhangsan with 123456 the server's answer reveals the school row and opens
        // SelectSchoolActivity instead of logging in.
        fill(activity, "zhangsan", "123456", false);
        click(activity.login);
        idleUntil(() -> activity.rlSelectSchool.getVisibility() == View.VISIBLE);
        assertEquals(SelectSchoolActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting the tag stands for a school chosen in the picker. The next login sends it as the
        // third form field, schoolId=2, and the resulting loginBean holds school id 2.
        activity.textSchool.setTag("2");
        fill(activity, "zhangsan", "654321", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        click(activity.login);
        idleUntil(() -> FinalValue.loginBean != null);
        assertEquals("2", FinalValue.loginBean.getSchoolId());
        assertEquals("schoolId=2", server.lastForm.split("&")[2]);
    }

    @Test
    public void failuresShowTheServerMessageOrTheNetworkError() {
        LoginActivity activity = start();
        fill(activity, "lisi", "wrong", false);
        click(activity.login);
        // A refused password shows the server's message. Once the server is stopped, a network
        // error toast appears instead, and loginBean stays null.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        fill(activity, "lisi", "111111", false);
        click(activity.login);
        idleUntil(() -> "网络连接失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FinalValue.loginBean);
    }

    @Test
    public void autoLoginLogsInWithoutTheForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // An AutoLoginBean set before the screen starts fills the username and logs in with no
        // click, ending in DoExamActivity for user u2001.
        LoginHelper.getInstance().setAutoLoginBean(new AutoLoginBean("zhangsan", "654321", "2", true));
        LoginActivity activity = start();
        assertEquals("zhangsan", activity.editUsername.getText().toString());
        idleUntil(() -> FinalValue.loginBean != null);
        assertEquals("u2001", FinalValue.loginBean.getUserId());
        assertEquals(DoExamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void legacyLoginGoesThroughLoginMySystem() {
        LoginActivity activity = start();
        activity.rememberPassword.setChecked(true);
        activity.editPassword.setText("111111");
        // The presenter is used directly and needs its view and context before loginNew is called.
        LoginPresenter presenter = new LoginPresenter();
        presenter.takeView(activity);
        presenter.setContext(activity);
        presenter.loginNew("lisi", "111111", "3");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // A successful loginNew ends with a request to /portal/login/loginMySystem before the exam
        // opens. A refused one stops at /api/portal/login/loginNew and shows the server's message.
        assertEquals("/portal/login/loginMySystem", server.lastPath);
        assertEquals(DoExamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("batchList", FinalValue.loginBean.getUrl());

        presenter.loginNew("lisi", "wrong", "3");
        idleUntil(() -> "/api/portal/login/loginNew".equals(server.lastPath) && "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void agreementLinksOpenTheWebPage() {
        LoginActivity activity = start();
        // Each agreement link opens WebActivity with exam_title and exam_url extras; the privacy
        // link's URL ends in privacyProtect.html.
        click(activity.secret);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私协议", privacy.getStringExtra("exam_title"));
        assertTrue(privacy.getStringExtra("exam_url").endsWith("privacyProtect.html"));
        click(activity.service);
        assertEquals("用户服务协议", shadowOf(activity).getNextStartedActivity().getStringExtra("exam_title"));
    }
}
