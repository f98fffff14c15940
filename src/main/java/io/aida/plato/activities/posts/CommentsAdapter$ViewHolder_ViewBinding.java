/*
 * Wires the comment card's child views into a CommentsAdapter.ViewHolder and later clears them
 * again. The constructor looks up each view by id in the inflated card and assigns it to the
 * matching holder field, and unbind nulls those same fields. The holder reference is the class's
 * only state, and unbind succeeds once per binding.
 */
package io.aida.plato.activities.posts;

import agency.tango.android.avatarview.views.AvatarView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CommentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind is detected.
   */
  private CommentsAdapter.ViewHolder target;

  public CommentsAdapter$ViewHolder_ViewBinding(CommentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // has the wrong type, so a card layout missing any of these ids cannot be bound.
    target.logoUserImage = Utils.findRequiredViewAsType(source, R.id.source_image_profile, "field 'logoUserImage'", AvatarView.class);
    target.sourceName = Utils.findRequiredViewAsType(source, R.id.source_name, "field 'sourceName'", TextView.class);
    target.createdTime = Utils.findRequiredViewAsType(source, R.id.created_time, "field 'createdTime'", TextView.class);
    target.topDescription = Utils.findRequiredViewAsType(source, R.id.top_description, "field 'topDescription'", TextView.class);
    target.standingTitle = Utils.findRequiredViewAsType(source, R.id.standing_title, "field 'standingTitle'", TextView.class);
    target.standingImage = Utils.findRequiredViewAsType(source, R.id.standing_image, "field 'standingImage'", ImageView.class);
    target.upVoteImage = Utils.findRequiredViewAsType(source, R.id.upvote, "field 'upVoteImage'", ImageView.class);
    target.downVoteImage = Utils.findRequiredViewAsType(source, R.id.downvote, "field 'downVoteImage'", ImageView.class);
    target.upVoteCount = Utils.findRequiredViewAsType(source, R.id.upvote_count, "field 'upVoteCount'", TextView.class);
    // These four fields are typed as plain View, so they are looked up without a type check.
    target.standingContainer = Utils.findRequiredView(source, R.id.standing_container, "field 'standingContainer'");
    target.bottomSeparator = Utils.findRequiredView(source, R.id.bottom_separator, "field 'bottomSeparator'");
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.standingImageCard = Utils.findRequiredView(source, R.id.standing_image_card, "field 'standingImageCard'");
  }

  @Override
  public void unbind() {
    CommentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeat call fails at the check above instead of
    // touching the holder again.
    this.target = null;

    target.logoUserImage = null;
    target.sourceName = null;
    target.createdTime = null;
    target.topDescription = null;
    target.standingTitle = null;
    target.standingImage = null;
    target.upVoteImage = null;
    target.downVoteImage = null;
    target.upVoteCount = null;
    target.standingContainer = null;
    target.bottomSeparator = null;
    target.bottomBar = null;
    target.standingImageCard = null;
  }
}
