/*
 * Binds AssistantFragment's six view fields from a root view by resource id and clears them again
 * on unbind. The fields are package-private, so this binder sits in the same package to assign
 * them directly.
 */
package io.aida.plato.activities.assistant;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AssistantFragment_ViewBinding implements Unbinder {
    private AssistantFragment target;

    public AssistantFragment_ViewBinding(AssistantFragment target, View source) {
        this.target = target;

        // Each lookup passes the field name as the label for the error raised when the id is
        // missing or the view has another type; edit_container is fetched as a plain View because
        // its field is untyped.
        target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
        target.commentEdit = Utils.findRequiredViewAsType(source, R.id.comment_edit, "field 'commentEdit'", EditText.class);
        target.editContainer = Utils.findRequiredView(source, R.id.edit_container, "field 'editContainer'");
        target.progress = Utils.findRequiredViewAsType(source, R.id.posting_progress, "field 'progress'", ProgressWheel.class);
        target.speak = Utils.findRequiredViewAsType(source, R.id.speak, "field 'speak'", ImageView.class);
        target.post = Utils.findRequiredViewAsType(source, R.id.post, "field 'post'", ImageView.class);
    }

    @Override
    public void unbind() {
        AssistantFragment target = this.target;
        // A binding can be cleared only once; a second call finds target already null and throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target and then every field drops the fragment's references to the
            // destroyed view hierarchy.
            this.target = null;
            target.result = null;
            target.commentEdit = null;
            target.editContainer = null;
            target.progress = null;
            target.speak = null;
            target.post = null;
        }
    }
}
