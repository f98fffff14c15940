/*
 * Wires the session card's child views into a SessionsAdapter.ViewHolder by looking up each
 * required id in the inflated card and assigning it to the matching field, and clears them again
 * on unbind. The ids for image, title and time come from the imported com.facebook.R class, while
 * every other id is written out against the organisation R class. The quoted strings name each
 * field for the error raised if that view is absent.
 */
package io.aida.plato.activities.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public class SessionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SessionsAdapter.ViewHolder target;

  public SessionsAdapter$ViewHolder_ViewBinding(SessionsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Typed lookups cast the found view to the field's class; a view of another class fails here
    // rather than later at use.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.speaker1 = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.speaker1, "field 'speaker1'", AvatarView.class);
    target.speaker2 = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.speaker2, "field 'speaker2'", AvatarView.class);
    target.speaker3 = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.speaker3, "field 'speaker3'", AvatarView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.location, "field 'location'", TextView.class);
    // Untyped lookups leave the field as a plain View, which covers containers and separators.
    target.agendaDetailsContainer = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.agenda_details_container, "field 'agendaDetailsContainer'");
    target.topSeparator = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.top_separator, "field 'topSeparator'");
    target.rsvpBadge = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.rsvp_badge, "field 'rsvpBadge'", TextView.class);
    target.locationImage = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.location_image, "field 'locationImage'", ImageView.class);
    target.locationContainer = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.location_container, "field 'locationContainer'");
    target.speakersContainer = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.speakers_container, "field 'speakersContainer'");
    target.container = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    SessionsAdapter.ViewHolder target = this.target;
    // Unbind works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing fields, so no later call can reach the
    // holder.
    this.target = null;

    // Nulling each field lets the holder stop holding on to the card's views.
    target.image = null;
    target.speaker1 = null;
    target.speaker2 = null;
    target.speaker3 = null;
    target.title = null;
    target.time = null;
    target.location = null;
    target.agendaDetailsContainer = null;
    target.topSeparator = null;
    target.rsvpBadge = null;
    target.locationImage = null;
    target.locationContainer = null;
    target.speakersContainer = null;
    target.container = null;
  }
}
