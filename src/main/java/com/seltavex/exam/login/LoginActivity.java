/*
 * Login screen that checks agreement consent and a locally drawn image captcha, then signs in
 * through the presenter and moves on to the exam screen. initView restores saved credentials and
 * may start an auto-login before any other setup; otherwise it wires the consent checkbox, shows a
 * consent reminder and draws the first captcha. A manual login must pass the consent, empty-field
 * and captcha checks before loginNewC30 is called, and the presenter reports back through the
 * success and error callbacks. On success the bean is saved and published in FinalValue, the
 * required permissions are requested, and DoExamActivity replaces this activity; code -100 instead
 * asks the user to pick a school, whose id comes back as a select_school event.
 */
package com.seltavex.exam.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.seltavex.exam.R;
import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.exam.select.SchoolBean;
import com.seltavex.exam.select.SelectSchoolActivity;
import com.seltavex.exam.web.WebActivity;
import com.seltavex.librarybase.bean.AutoLoginBean;
import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.bean.LoginHelper;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.mvp.BaseMvpActivity;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.sp.SpUtils;
import com.seltavex.librarybase.utils.KLog;
import com.seltavex.librarybase.utils.PermissionUtil;
import com.seltavex.librarybase.utils.RandomCode;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.View {

    @BindView(R.id.image_head)
    ImageView imageHead;
    @BindView(R.id.edit_username)
    EditText editUsername;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.remember_password)
    CheckBox rememberPassword;
    @BindView(R.id.login)
    TextView login;
    @BindView(R.id.icon1)
    TextView icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.icon3)
    TextView icon3;
    @BindView(R.id.rl_select_school)
    RelativeLayout rlSelectSchool;
    @BindView(R.id.text_school)
    TextView textSchool;
    @BindView(R.id.accept)
    CheckBox accept;
    @BindView(R.id.iv_showCode)
    ImageView ivShowCode;
    @BindView(R.id.verificationCode)
    EditText verificationCode;
    @BindView(R.id.secret)
    TextView secret;
    @BindView(R.id.service)
    TextView service;
    /**
     * Lower-cased text of the captcha currently shown; it is replaced each time changeRandomCode
     * draws a new image.
     */
    private String realCode;
    /**
     * Mirrors the remember-password checkbox and is read on login success to decide whether the
     * typed password is stored with the saved bean.
     */
    private boolean remember;
    /**
     * True while the password is masked; each click on the eye icon flips it.
     */
    private Boolean mShowSetPassword = true;

    /**
     * Permissions that must all be granted after a successful loginNewC30 before the exam screen
     * opens.
     */
    String[] request = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    @BindView(R.id.iv_cipher_eye)
    ImageView ivCipherEye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(this);
    }

    @Override
    protected void initTopView() {

    }

    @Override
    protected void initPresenter() {
        mPresenter = new LoginPresenter();
    }

    @Override
    public void initView() {
        // The listener is registered before the saved state is restored, so the setChecked call
        // below also updates remember.
        rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remember = isChecked;
            }
        });
        LoginBean bean = SpUtils.getBeanFromSp();
        if (bean != null) {
            editUsername.setText(bean.getUserName());
            rememberPassword.setChecked(bean.isRemember());
            // The password is restored only when the saved bean was stored with remember on.
            if (bean.isRemember())
                editPassword.setText(bean.getPassword());
        }
        // When auto-login starts, this returns early, so the consent listener, the consent dialog
        // and the captcha are not set up on that path.
        if (autoLogin())
            return;

        accept.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtils.setRememberSecert(isChecked);
        });
        // Restores the saved consent state; the listener above writes every later change back.
        accept.setChecked(SpUtils.getRememberSecert());
        if (!SpUtils.getRememberSecert()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请先阅读《用户服务协议》和《隐私协议》");
            builder.setCancelable(false);
            builder.setPositiveButton("知道", (DialogInterface dialog, int which) -> {
                dialog.dismiss();
            });
            builder.show();
        }
        changeRandomCode();

    }

    private void changeRandomCode() {
        ivShowCode.setImageBitmap(RandomCode.getInstance().createBitmap());
        // Read from the same RandomCode instance right after createBitmap, so it matches the image
        // just shown; lower-casing makes the later comparison case-insensitive.
        realCode = RandomCode.getInstance().getCode().toLowerCase();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setCurrentPage(PageType currentPage) {
        switch (currentPage) {
            case loading:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Returns true only when a stored auto-login bean exists with auto-login enabled. The stored
     * credentials are then shown in the fields and sent straight to loginNewC30, without the
     * consent or captcha checks.
     */
    private boolean autoLogin() {
        AutoLoginBean bean = LoginHelper.getInstance().getAutoLoginBean();
        if (bean == null)
            return false;
        if (!bean.isAutoLogin())
            return false;
        String userName = bean.getUserName();
        String password = bean.getPassword();
        String schoolId = bean.getSchoolId();
        editUsername.setText(userName);
        editPassword.setText(password);
        mPresenter.loginNewC30(userName, password, schoolId);
        return true;
    }


    @OnClick({R.id.login, R.id.iv_showCode, R.id.rl_select_school, R.id.iv_cipher_eye, R.id.secret, R.id.service})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                if (!canDoSomething())
                    return;
                if (editUsername == null || TextUtils.isEmpty(editUsername.getText())) {
                    showMessage("用户名不能为空");
                    return;
                }
                String userName = editUsername.getText().toString();

                if (editPassword == null || TextUtils.isEmpty(editPassword.getText())) {
                    showMessage("密码不能为空");
                    return;
                }
                String password = editPassword.getText().toString();

                // The school id travels in the tag of textSchool, which the select_school event
                // sets; with no school selected, an empty id is sent.
                String schoolId = "";
                if (textSchool != null && textSchool.getTag() != null)
                    schoolId = textSchool.getTag().toString();

                String code = "";
                if (verificationCode != null && verificationCode.getText() != null)
                    code = verificationCode.getText().toString().toLowerCase();

                // Both sides are lower-case, so typing ABCD matches a shown abcd. A wrong or empty
                // code clears the input and draws a new captcha, so each attempt faces a fresh
                // code.
                if (TextUtils.isEmpty(code) || !TextUtils.equals(realCode, code)) {
                    showMessage("请输入正确的验证码");
                    verificationCode.setText("");
                    changeRandomCode();
                    return;
                }
                mPresenter.loginNewC30(userName, password, schoolId);
                break;
            case R.id.iv_showCode:
                verificationCode.setText("");
                changeRandomCode();
                break;
            case R.id.rl_select_school:
                startActivity(SelectSchoolActivity.class);
                break;
            case R.id.iv_cipher_eye:
                if (mShowSetPassword) {
                    ivCipherEye.setImageDrawable(getResources().getDrawable(R.drawable.ic_svg_cipher_eye));
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Places the cursor at the end of the text after the display switch.
                    editPassword.setSelection(editPassword.getText().toString().length());
                    mShowSetPassword = !mShowSetPassword;
                } else {
                    ivCipherEye.setImageDrawable(getResources().getDrawable(R.drawable.ic_svg_cipher_eyelash));
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPassword.setSelection(editPassword.getText().toString().length());
                    mShowSetPassword = !mShowSetPassword;
                }
                break;
            case R.id.secret:
                Bundle bundle1 = new Bundle();
                bundle1.putString("exam_url", "http://portal.example/agreement/privacyProtect.html");
                bundle1.putString("exam_title", "隐私协议");
                startActivity(WebActivity.class, bundle1);
                break;
            case R.id.service:
                Bundle bundle2 = new Bundle();
                bundle2.putString("exam_url", "http://portal.example/agreement/userServiceAgreement.html");
                bundle2.putString("exam_title", "用户服务协议");
                startActivity(WebActivity.class, bundle2);
                break;
        }
    }

    private void goToExam() {
        startActivity(DoExamActivity.class);
        // finish removes the login screen from the back stack, so pressing back from the exam does
        // not return here.
        finish();
    }

    @Override
    public void loginNewSuccess(LoginBean bean) {
        // Code 1 means success. Code -100 means a school must be chosen, so the selector row is
        // shown and the school picker opened. Other codes are ignored here.
        if (bean.getCode() == 1) {
            bean.setRemember(remember);
            KLog.e(remember);
            if (remember) {
                // Without remember, the typed password is not written into the bean, so the stored
                // bean and the loginMySystem call carry the bean's own password value.
                bean.setPassword(editPassword.getText().toString());
            }
            SpUtils.saveBean2sp(bean);
            FinalValue.loginBean = bean;
            // A second sign-in; its success callback opens the exam when its code is 1.
            mPresenter.loginMySystem(bean.getUserId(), bean.getUserName(), bean.getPassword(),
                    bean.getDisplayName(), bean.getSchoolId(), bean.getUserType());
        } else if (bean.getCode() == -100) {
            rlSelectSchool.setVisibility(View.VISIBLE);
            startActivity(SelectSchoolActivity.class);
        }
    }

    @Override
    public void loginNewError(String userName, String password, String schoolId) {
        mPresenter.loginNewC30(userName, password, schoolId);
    }

    @Override
    public void loginMySystemSuccess(LoginBean bean) {
        if (bean.getCode() == 1) {
            goToExam();
        }
    }

    @Override
    public void loginNewC30Success(LoginBean bean) {
        if (bean.getCode() == 1) {
            bean.setRemember(remember);
            if (remember) {
                bean.setPassword(editPassword.getText().toString());
            }
            SpUtils.saveBean2sp(bean);
            FinalValue.loginBean = bean;
            // lacksPermissions decides whether to prompt at all. RxPermissions emits a single
            // granted flag, which is true only if every permission in request was granted.
            if (PermissionUtil.lacksPermissions(this, request)) {
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(request).subscribe((granted) -> {
                    if (!granted) {
                        // On denial the user stays on this screen; logging in again triggers the
                        // request again.
                        showToast("权限被禁止,不能进入考试");
                    } else {
                        goToExam();
                    }
                });
            } else {
                goToExam();
            }
        } else if (bean.getCode() == -100) {
            rlSelectSchool.setVisibility(View.VISIBLE);
            startActivity(SelectSchoolActivity.class);
        }
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        super.onEventMainThread(event);
        // A select_school event carries a SchoolBean: its text is shown, and its id is stored as
        // the tag that the login click reads.
        if ("select_school".contentEquals(event.getKey())) {
            SchoolBean bean = (SchoolBean) event.getObj();
            if (textSchool == null)
                return;
            textSchool.setText(bean.getText());
            textSchool.setTag(bean.getId());
        }

    }

    /**
     * Gates the login click on the consent checkbox; when it is unchecked, the user is reminded to
     * read and tick both agreements.
     */
    private boolean canDoSomething() {
        if (canLogin()) {
            return true;
        }
        showMessage("请先阅读《用户服务协议》和《隐私协议》,并勾选");
        return false;
    }

    private boolean canLogin() {
        return accept.isChecked();
    }


}
