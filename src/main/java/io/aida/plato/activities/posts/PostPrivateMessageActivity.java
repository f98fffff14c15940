package io.aida.plato.activities.posts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Post;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PrivateMessageSender;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;

import java.util.Arrays;

// A text message from the user to the organisers
public class PostPrivateMessageActivity extends ModalActivity {

    private TextView messageView;
    private Button postButton;
    private View overlay;

    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    public void setupViews() {
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        postButton = (Button) findViewById(R.id.post);
        overlay = findViewById(R.id.overlay);
        findViewById(R.id.title_text).setVisibility(View.GONE);
        findViewById(R.id.image_container).setVisibility(View.GONE);
        findViewById(R.id.video_container).setVisibility(View.GONE);
        hideActionButton();
    }

    @Override
    public void setupData() {
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postButton.setEnabled(false);
                overlay.setVisibility(View.VISIBLE);
                new PrivateMessageSender(PostPrivateMessageActivity.this, level).sendMessage(
                        messageView.getText().toString(), null, null, new ResultCallback<Post>() {
                            @Override
                            public void onResult(boolean success, Post result) {
                                if (success) {
                                    Toasts.showAltToast(PostPrivateMessageActivity.this, strings.getString("post.message.success"));
                                    close();
                                } else {
                                    overlay.setVisibility(View.GONE);
                                    postButton.setEnabled(true);
                                    Toasts.showToast(PostPrivateMessageActivity.this, strings.getString("post.message.error"));
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyTexts(Arrays.asList(messageView));
        palette.applySecondaryButtons(Arrays.asList(postButton));
        palette.applyGradient(findViewById(R.id.container));
        messageView.setHint(strings.getString("post.message.hint"));
        postButton.setText(strings.getString("post.labels.post"));
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("timeline.labels.private_message");
    }

    @Override
    protected void onActionClick() {
    }
}
