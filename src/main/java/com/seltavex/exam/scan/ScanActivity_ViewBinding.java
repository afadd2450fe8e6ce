/*
 * Binds ScanActivity's four view fields from its layout and sends clicks on the album view to
 * onViewClicked through ButterKnife. Every lookup is required, so a missing id fails during
 * construction. unbind clears the fields and the album listener, and throws if it is called a
 * second time.
 */
package com.seltavex.exam.scan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavex.exam.R;
import com.seltavex.librarybase.fastscan.view.CameraView;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  /**
   * The album view is held only so unbind can remove its listener; the activity has no field for
   * it.
   */
  private View view7f0b0140;

  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.qrdecoderview, "field 'mCameraView'", CameraView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivIncludeHeaderLeft = Utils.findRequiredViewAsType(source, R.id.iv_includeHeaderLeft, "field 'ivIncludeHeaderLeft'", ImageView.class);
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    View view;
    // The description names only the method, because the album view fills no field; the text
    // appears in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.ll_album, "method 'onViewClicked'");
    view7f0b0140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.tvTitle = null;
    target.ivIncludeHeaderLeft = null;
    target.llBack = null;

    // Clearing the listener releases the target it captured.
    view7f0b0140.setOnClickListener(null);
    view7f0b0140 = null;
  }
}
