/*
 * A modal screen for writing a text with an optional picture and sending it through
 * PrivateMessageSender. setupViews hides the title, video and overlay parts of the shared post
 * layout and the action button. setupData wires the picture picker and the post button. A picked
 * picture is copied to a temporary file held in image, and the post button passes the text and
 * that file to send. send reports through sent, so a subclass that overrides send keeps the same
 * result handling.
 */
package io.aida.plato.activities.posts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Post;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PrivateMessageSender;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

// A message with an optional picture, to the organisers in private; SendNotificationActivity sends it to everyone
public class PostPrivateMessageActivity extends ModalActivity {

    private TextView messageView;
    private Button postButton;
    private View overlay;
    private ImageView cameraButton;
    private ImageView imageView;
    /**
     * Null until a picture is picked; each later pick replaces it with a new temporary file.
     */
    private File image;

    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    public void setupViews() {
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        postButton = (Button) findViewById(R.id.post);
        overlay = findViewById(R.id.overlay);
        cameraButton = (ImageView) findViewById(R.id.camera);
        imageView = (ImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.title_text).setVisibility(View.GONE);
        findViewById(R.id.video_container).setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
        hideActionButton();
    }

    @Override
    public void setupData() {
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1001 ties the picker's answer to the check in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageView.getText().toString();
                // A post needs text or a picture: text that is blank, with a picture attached, is
                // allowed; with neither, only a toast is shown.
                if (StringUtils.isBlank(text) && image == null) {
                    Toasts.showSecondaryToast(PostPrivateMessageActivity.this, strings.getString("post.message.validation"));
                    return;
                }
                // The button is disabled and the overlay shown until sent runs, which blocks a
                // second send in the meantime.
                postButton.setEnabled(false);
                overlay.setVisibility(View.VISIBLE);
                send(text, image);
            }
        });
    }

    protected void send(String text, File image) {
        new PrivateMessageSender(this, level).sendMessage(text, image, null, new ResultCallback<Post>() {
            @Override
            public void onResult(boolean success, Post result) {
                // Both outcomes go through sent with string keys, which sent looks up in strings.
                sent(success, "post.message.success", "post.message.error");
            }
        });
    }

    protected void sent(boolean success, String successMessage, String errorMessage) {
        // On success the modal closes; on failure the overlay is hidden and the button enabled
        // again, so the same text and picture can be sent again.
        if (success) {
            Toasts.showAltToast(this, strings.getString(successMessage));
            close();
        } else {
            overlay.setVisibility(View.GONE);
            postButton.setEnabled(true);
            Toasts.showToast(this, strings.getString(errorMessage));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request with data is handled; a cancelled pick leaves
        // any earlier picture in place.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // The bitmap is written to a new temporary file, which is what gets sent, while
                // the preview shows the bitmap itself.
                image = AppFiles.createTempImageFile(this, level);
                AppFiles.saveBitmap(bitmap, image);
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // A failure to load or save the picture only shows a toast; the text already typed
                // is kept.
                Toasts.showToast(this, strings.getString("global.message.image_setting_failure"));
            }
        }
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

    /**
     * The action button is hidden in setupViews, so no action is handled here.
     */
    @Override
    protected void onActionClick() {
    }
}
