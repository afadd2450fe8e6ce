/*
 * Connects LoginActivity's view fields to the views in its layout and sends clicks on six of them
 * to the activity's single onViewClicked handler, using ButterKnife's lookup helpers. The
 * constructor can only succeed once the activity's content is in place, because every lookup is
 * required and fails if its id is absent. unbind reverses the work: it clears the activity's view
 * fields and the six click listeners, and it can run once per binding.
 */
package com.seltavex.exam.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavex.exam.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets this to null, which is how a second unbind call is detected.
   */
  private LoginActivity target;

  /**
   * Each clickable view is kept in a field like this so unbind can still remove its listener after
   * the activity's own fields are nulled.
   */
  private View view7f0b024f;

  private View view7f0b021e;

  private View view7f0b01b7;

  private View view7f0b01c1;

  private View view7f0b041f;

  private View view7f0b0343;

  /**
   * Binds against the window's decor view, so lookups search the whole activity layout.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view whose hierarchy holds every id below; each required lookup throws when
   * an id is missing, and the quoted text names the field in that error.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.imageHead = Utils.findRequiredViewAsType(source, R.id.image_head, "field 'imageHead'", ImageView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", TextView.class);
    target.textSchool = Utils.findRequiredViewAsType(source, R.id.text_school, "field 'textSchool'", TextView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", TextView.class);
    target.editUsername = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'editUsername'", EditText.class);
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", TextView.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    target.verificationCode = Utils.findRequiredViewAsType(source, R.id.verificationCode, "field 'verificationCode'",
      EditText.class);
    // Clickable views are found untyped first, so the same View can be cast into the field, kept
    // for unbind and given a listener; all six listeners call the same onViewClicked(v), which
    // must tell the views apart by v.
    view = Utils.findRequiredView(source, R.id.iv_showCode, "field 'ivShowCode' and method 'onViewClicked'");
    target.ivShowCode = Utils.castView(view, R.id.iv_showCode, "field 'ivShowCode'", ImageView.class);
    view7f0b021e = view;
    // DebouncingOnClickListener ignores clicks that follow an accepted click before the next
    // main-thread frame, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // rememberPassword and accept only get their fields set; no listener is attached to them here.
    target.rememberPassword = Utils.findRequiredViewAsType(source, R.id.remember_password, "field 'rememberPassword'",
      CheckBox.class);
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", TextView.class);
    view7f0b01b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_select_school, "field 'rlSelectSchool' and method 'onViewClicked'");
    target.rlSelectSchool = Utils.castView(view, R.id.rl_select_school, "field 'rlSelectSchool'", RelativeLayout.class);
    view7f0b041f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cipher_eye, "field 'ivCipherEye' and method 'onViewClicked'");
    target.ivCipherEye = Utils.castView(view, R.id.iv_cipher_eye, "field 'ivCipherEye'", ImageView.class);
    view7f0b024f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.service, "field 'service' and method 'onViewClicked'");
    target.service = Utils.castView(view, R.id.service, "field 'service'", TextView.class);
    view7f0b0343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.secret, "field 'secret' and method 'onViewClicked'");
    target.secret = Utils.castView(view, R.id.secret, "field 'secret'", TextView.class);
    view7f0b01c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer references any of the bound views.
    target.imageHead = null;
    target.icon1 = null;
    target.textSchool = null;
    target.icon2 = null;
    target.editUsername = null;
    target.icon3 = null;
    target.editPassword = null;
    target.verificationCode = null;
    target.ivShowCode = null;
    target.rememberPassword = null;
    target.login = null;
    target.rlSelectSchool = null;
    target.ivCipherEye = null;
    target.accept = null;
    target.service = null;
    target.secret = null;

    // Removing each listener drops the anonymous listener's captured reference to target.
    view7f0b021e.setOnClickListener(null);
    view7f0b021e = null;
    view7f0b01b7.setOnClickListener(null);
    view7f0b01b7 = null;
    view7f0b041f.setOnClickListener(null);
    view7f0b041f = null;
    view7f0b024f.setOnClickListener(null);
    view7f0b024f = null;
    view7f0b0343.setOnClickListener(null);
    view7f0b0343 = null;
    view7f0b01c1.setOnClickListener(null);
    view7f0b01c1 = null;
  }
}
