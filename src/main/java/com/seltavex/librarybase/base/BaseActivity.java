/*
 * Base for activities. onCreate sets the subclass layout, binds its views, registers for EventBus
 * posts, reads the shared header and only then calls initView, so subclasses find their views and
 * header ready. onDestroy undoes the registration and the binding. Subclasses override
 * onEventMainThread to receive posts on the main thread.
 */
package com.seltavex.librarybase.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.seltavex.librarybase.R;
import com.seltavex.librarybase.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets the layout, binds its views, reads the header and receives EventBus posts while the
 * activity lives.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected TextView mToolTitle;
    protected Button mRightButton;
    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        // EventBus needs at least one @Subscribe method to register; the inherited one below
        // provides it for every subclass.
        EventBus.getDefault().register(this);
        initTopView();
        // Called last so that initView can use the bound views and the header fields.
        initView();
    }

    /**
     * Reads the header of include_header; screens without one get null fields.
     */
    protected void initTopView() {
        mToolTitle = findViewById(R.id.tv_title);
        mRightButton = findViewById(R.id.btn_right);
        View back = findViewById(R.id.ll_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        // Passes no bundle, so the intent gets no extras.
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void fullScreen(Activity activity) {
        // Sets the flag on the window of the activity passed in, which need not be this one.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before unbinding keeps posts from reaching a subscriber whose bound views
        // are already cleared.
        EventBus.getDefault().unregister(this);
        mUnbinder.unbind();
        super.onDestroy();
    }
}
