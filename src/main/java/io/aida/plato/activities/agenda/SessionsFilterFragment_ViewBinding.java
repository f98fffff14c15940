/*
 * Looks up the filter fragment's list, background, filter button and Apply button in its root view
 * and assigns them; unbind clears them once and throws if called again.
 */
package io.aida.plato.activities.agenda;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.organisation.R;

public class SessionsFilterFragment_ViewBinding implements Unbinder {
  private SessionsFilterFragment target;

  public SessionsFilterFragment_ViewBinding(SessionsFilterFragment target, View source) {
    this.target = target;

    // Typed lookups are cast to each field's class; background stays a plain View.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.filterBtn = Utils.findRequiredViewAsType(source, R.id.filter_btn, "field 'filterBtn'", FloatingActionButton.class);
    target.apply = Utils.findRequiredViewAsType(source, R.id.apply, "field 'apply'", Button.class);
  }

  @Override
  public void unbind() {
    SessionsFilterFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.background = null;
    target.filterBtn = null;
    target.apply = null;
  }
}
