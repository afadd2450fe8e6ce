package com.seltavex.exam.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;



import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.librarybase.bean.LoginBean;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.sp.SpUtils;
import com.seltavex.librarybase.utils.RandomCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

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
        activity.login.performClick();
        idleUntil(() -> FinalValue.loginBean != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoExamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("batchList", FinalValue.loginBean.getUrl());
        LoginBean stored = SpUtils.getBeanFromSp();
        assertEquals("111111", stored.getPassword());
        assertTrue(SpUtils.getCookie().startsWith("JSESSIONID="));
    }
}
