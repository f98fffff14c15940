package io.aida.plato.activities.timeline;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.NotificationPublisher;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;

import java.util.Arrays;

// An admin writes an organiser notification
public class SendNotificationActivity extends ModalActivity {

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
                new NotificationPublisher(SendNotificationActivity.this, level).createNotification(
                        messageView.getText().toString(), null, new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                if (success) {
                                    Toasts.showAltToast(SendNotificationActivity.this, strings.getString("admin.message.noti_success"));
                                    close();
                                } else {
                                    overlay.setVisibility(View.GONE);
                                    postButton.setEnabled(true);
                                    Toasts.showToast(SendNotificationActivity.this, strings.getString("admin.message.noti_failed"));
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
        return strings.getString("timeline.labels.admin");
    }

    @Override
    protected void onActionClick() {
    }
}
