/*
 * Binds the photo fragment's image and submit views from the given root view, and fails if either
 * view is missing or has the wrong type. Unbind clears both fields and the target, and a second
 * call to unbind throws IllegalStateException.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

import io.aida.plato.components.aspectviews.AspectImageView;

public class ChallengeTaskTakePhotoFragment_ViewBinding implements Unbinder {
  private ChallengeTaskTakePhotoFragment target;

  public ChallengeTaskTakePhotoFragment_ViewBinding(ChallengeTaskTakePhotoFragment target,
      View source) {
    this.target = target;

    // The image id comes from the imported com.facebook.R class, while submit uses the app's own
    // R.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", AspectImageView.class);
    target.submit = Utils.findRequiredViewAsType(source, io.aida.plato.app.R.id.submit, "field 'submit'",
        Button.class);
  }

  @Override
  public void unbind() {
    ChallengeTaskTakePhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.submit = null;
  }
}
