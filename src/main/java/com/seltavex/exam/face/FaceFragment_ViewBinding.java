/*
 * Looks up the camera and face views in the given root view and assigns them to the fragment's
 * fields; unbind clears those fields again. Unbind may run only once: a second call throws
 * IllegalStateException because the target reference has already been cleared.
 */
package com.seltavex.exam.face;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavex.exam.R;
import com.seltavex.librarybase.face.CameraView;
import com.seltavex.librarybase.face.FaceView;

public class FaceFragment_ViewBinding implements Unbinder {
  private FaceFragment target;

  public FaceFragment_ViewBinding(FaceFragment target, View source) {
    this.target = target;

    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.faceView = Utils.findRequiredViewAsType(source, R.id.face_view, "field 'faceView'", FaceView.class);
  }

  @Override
  public void unbind() {
    FaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.faceView = null;
  }
}
