/*
 * Finds the views of one task card and stores them in the public fields of
 * ChallengeTasksAdapter.ViewHolder, then clears them again on unbind. The ViewHolder constructor
 * starts this through ButterKnife.bind, so the fields are filled before bindTask first reads them.
 * No click listeners are attached here; the card's tap handling lives in the ViewHolder itself.
 */
package io.aida.plato.activities.challenges;

import agency.tango.android.avatarview.views.AvatarView;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ChallengeTasksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChallengeTasksAdapter.ViewHolder target;

  public ChallengeTasksAdapter$ViewHolder_ViewBinding(ChallengeTasksAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.taskImage = Utils.findRequiredViewAsType(source, R.id.task_image, "field 'taskImage'", CircleImageView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", CircleImageView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", AvatarView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'title'", TextView.class);
    // The connector bars are kept as plain Views, because the adapter only changes their
    // visibility, alpha and background.
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
  }

  @Override
  public void unbind() {
    ChallengeTasksAdapter.ViewHolder target = this.target;
    // A second call throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the card's views from the holder.
    target.taskImage = null;
    target.statusImage = null;
    target.profileImage = null;
    target.points = null;
    target.title = null;
    target.topBar = null;
    target.bottomBar = null;
  }
}
