/*
 * Connects the views of one challenge task screen to fields of ChallengeTaskFragment and sends
 * taps on three of them to its methods; unbind later undoes both. The constructor looks up each
 * view by id in the given source layout and casts it to the field's type, and any failure names
 * the field in its message. For the three clickable views, the raw View is also kept in a private
 * field so that unbind can detach its listener after the target's fields are cleared. The
 * constructor runs once, and unbind may follow only once.
 */
package io.aida.plato.activities.challenges;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChallengeTaskFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null; the null then marks the bindings as cleared.
   */
  private ChallengeTaskFragment target;

  /**
   * Kept apart from target.completedImage so its listener can still be removed after the
   * fragment's fields are nulled.
   */
  private View completedImageView;

  private View printView;

  private View startView;

  public ChallengeTaskFragment_ViewBinding(final ChallengeTaskFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.description, "field 'description'", TextView.class);
    target.taskImage = Utils.findRequiredViewAsType(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.task_image, "field 'taskImage'", CircleImageView.class);
    target.userImage = Utils.findRequiredViewAsType(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.user_image, "field 'userImage'", ImageView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised if the id is missing.
    view = Utils.findRequiredView(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.completed_image, "field 'completedImage' and method 'onComplete'");
    target.completedImage = Utils.castView(view, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.completed_image, "field 'completedImage'", CircleImageView.class);
    completedImageView = view;
    // The debouncing listener keeps a quick double tap from running onComplete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComplete();
      }
    });
    target.points = Utils.findRequiredViewAsType(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.points, "field 'points'", TextView.class);
    view = Utils.findRequiredView(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.print, "field 'print' and method 'onPrint'");
    target.print = Utils.castView(view, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.print, "field 'print'", ImageView.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrint();
      }
    });
    view = Utils.findRequiredView(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.start, "field 'start' and method 'startTask'");
    target.start = Utils.castView(view, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.start, "field 'start'", Button.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTask();
      }
    });
    target.photoTitle = Utils.findRequiredViewAsType(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.photo_title, "field 'photoTitle'", TextView.class);
    // Looked up as plain Views with no cast, since only View methods are needed on these.
    target.photoBottomBar = Utils.findRequiredView(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.photo_bottom_bar, "field 'photoBottomBar'");
    target.userImageContainer = Utils.findRequiredView(source, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.user_image_container, "field 'userImageContainer'");
  }

  @Override
  public void unbind() {
    ChallengeTaskFragment target = this.target;
    // A second unbind fails here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references so it no longer holds the unbound views.
    target.title = null;
    target.description = null;
    target.taskImage = null;
    target.userImage = null;
    target.completedImage = null;
    target.points = null;
    target.print = null;
    target.start = null;
    target.photoTitle = null;
    target.photoBottomBar = null;
    target.userImageContainer = null;

    // Each stored view loses its listener, so a late tap cannot reach the unbound fragment.
    completedImageView.setOnClickListener(null);
    completedImageView = null;
    printView.setOnClickListener(null);
    printView = null;
    startView.setOnClickListener(null);
    startView = null;
  }
}
