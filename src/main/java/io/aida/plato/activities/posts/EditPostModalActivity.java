/*
 * Lets the user edit the text of an existing post in a modal. onCreate rebuilds the Post from the
 * JSON string in the post extra and creates a PostsService for the feature and level. setupData
 * relies on setupViews having found messageField, then fills it with the current text.
 * onActionClick sends the trimmed text through updatePost.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.widget.TextView;

import com.facebook.R;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Post;
import io.aida.plato.repository2.PostsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

public class EditPostModalActivity extends ModalActivity {
    private PostsService postRepository;
    private Post post;

    private TextView messageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        String featureId = data.getString("feature_id");
        post = new Post(JsonParser.parse(data.getString("post")));
        postRepository = new PostsService(this, featureId, level);
    }

    @Override
    public void setupViews() {
        messageField = (TextView) findViewById(R.id.message);
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("post.labels.edit");
    }

    @Override
    public void setupData() {
        messageField.setText(post.getText());
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onActionClick() {
        // Three outcomes re-enable the action so the user can retry: no attendee identity, a
        // message that is empty after trimming, and a failed update.
        if (AppPreferences.hasAttendeeIdentity(this, level)) {
            String message = messageField.getText().toString().trim();
            // Example: a message of only spaces trims to empty and shows the validation toast
            // without calling the service.
            if (!message.isEmpty()) {
                postRepository.updatePost(message, post, new ResultCallback<Post>() {
                    @Override
                    public void onResult(boolean success, Post newPost) {
                        // On success the new post is broadcast as a PostEvent, RESULT_OK is
                        // returned to the caller and the screen closes.
                        if (success) {
                            Toasts.showAltToast(EditPostModalActivity.this, strings.getString("post.message.success"));
                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(newPost.toString(), "Post"));
                            setResult(RESULT_OK);
                            close();
                        } else {
                            Toasts.showToast(EditPostModalActivity.this, strings.getString("post.message.error"));
                            enableAction();
                        }
                    }
                });
            } else {
                Toasts.showSecondaryToast(this, strings.getString("post.message.validation"));
                enableAction();
            }
        } else {
            Toasts.showToast(this, strings.getString("login.alert.message"));
            enableAction();
        }
    }

    /**
     * The layout comes from the app's own R class, named in full because the imported R is a
     * different class.
     */
    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.layout.timeline_post_message;
    }

}
