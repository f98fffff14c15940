/*
 * Looks up the check-in button, task image and distance text by id in the given view and stores
 * them in the activity's fields, then clears them again on unbind. Each lookup throws when the id
 * is missing or the view has another type, and the field description is used in the message.
 */
package io.aida.plato.activities.challenges.gpscheckin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.app.R;

public class ChallengeTaskGpsCheckinModalActivity_ViewBinding implements Unbinder {
  private ChallengeTaskGpsCheckinModalActivity target;

  @UiThread
  public ChallengeTaskGpsCheckinModalActivity_ViewBinding(ChallengeTaskGpsCheckinModalActivity target,
      View source) {
    this.target = target;

    target.checkin = Utils.findRequiredViewAsType(source, R.id.check_in, "field 'checkin'", Button.class);
    target.taskImage = Utils.findRequiredViewAsType(source, R.id.task_image, "field 'taskImage'", CircleImageView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ChallengeTaskGpsCheckinModalActivity target = this.target;
    // Calling unbind a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkin = null;
    target.taskImage = null;
    target.distance = null;
  }
}
