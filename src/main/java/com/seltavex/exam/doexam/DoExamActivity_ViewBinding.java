/*
 * Binds the activity's three view fields from the inflated layout: each required view is looked up
 * by id and cast, and unbind clears them again. A second unbind throws IllegalStateException,
 * because the first nulls target.
 */
package com.seltavex.exam.doexam;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavex.exam.R;

@SuppressWarnings("unchecked")
public class DoExamActivity_ViewBinding implements Unbinder {
  private DoExamActivity target;

  public DoExamActivity_ViewBinding(DoExamActivity target) {
    // With no explicit root view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public DoExamActivity_ViewBinding(DoExamActivity target, View source) {
    this.target = target;

    target.contain = Utils.findRequiredViewAsType(source, R.id.contain, "field 'contain'", FrameLayout.class);
    target.frVideo = Utils.findRequiredViewAsType(source, R.id.fr_video, "field 'frVideo'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DoExamActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contain = null;
    target.frVideo = null;
    target.loading = null;
  }
}
