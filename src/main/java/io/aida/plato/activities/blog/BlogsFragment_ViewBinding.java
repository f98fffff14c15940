/*
 * Created by ButterKnife.bind with the fragment and its root view. Unbinding may happen only once;
 * after that target is null.
 */
package io.aida.plato.activities.blog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

/**
 * BlogsFragment_ViewBinding class finds the bottomSheet Layout
 * and binds it to the fragment's bottomSheet field
 */
public class BlogsFragment_ViewBinding implements Unbinder {
    private BlogsFragment target;

    public BlogsFragment_ViewBinding(BlogsFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a BottomSheetLayout, so the layout must contain
        // it.
        target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottomsheet, "field 'bottomSheet'", BottomSheetLayout.class);
    }

    @Override
    public void unbind() {
        BlogsFragment target = this.target;
        // A second unbind call fails here instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomSheet = null;
    }
}
