/*
 * Modal screen that hosts a single conversation. It reads the conversation id, recipient and
 * header title from the launching intent, places a ConversationFragment in the container, and
 * reloads it on every resume. The header action button hands off to the fragment's deliver call
 * when the fragment implements Callback, and redraws the icon as muted or unmuted from the Boolean
 * that comes back.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ConversationModalActivity extends ModalActivity {

    private String title;
    private ConversationFragment conversationFragment;
    private Bundle intentExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are kept in a field so createConversationFragment can read conversation_id and
        // to_user from them.
        intentExtras = getIntent().getExtras();
        title = intentExtras.getString("name");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        conversationFragment = createConversationFragment();
        transaction.replace(R.id.fragment_container, conversationFragment).commit();
    }

    private ConversationFragment createConversationFragment() {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("conversation_id", intentExtras.getString("conversation_id"));
        args.putString("to_user", intentExtras.getString("to_user"));
        fragment.setArguments(args);
        fragment.setActivity(this);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload happens on every resume, including the first one right after onCreate has
        // committed the fragment.
        conversationFragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return title;
    }

    /**
     * Dims the button to half opacity while the fragment works, then restores it. A true value
     * shows the muted icon and false the unmuted one, both tinted with the palette's
     * text-on-primary color. On failure the icon stays as it was, and enableAction runs on every
     * path.
     */
    @Override
    protected void onActionClick() {
        if (conversationFragment instanceof Callback) {
            actionButton.setAlpha(0.5f);
            conversationFragment.deliver(new ResultCallback<Object>() {
                @Override
                public void onResult(boolean success, Object value) {
                    actionButton.setAlpha(1f);
                    if (success) {
                        if ((Boolean) value) {
                            actionButton.setImageBitmap(ImageUtils.tintedBitmap(ConversationModalActivity.this, R.drawable.muted_black, palette.textOnPrimaryColor()));
                        } else {
                            actionButton.setImageBitmap(ImageUtils.tintedBitmap(ConversationModalActivity.this, R.drawable.unmuted_black, palette.textOnPrimaryColor()));
                        }
                    }
                    enableAction();
                }
            });
        } else {
            enableAction();
        }
    }

    /**
     * Returns the fragment's getCount() when it implements Callback, and -1 otherwise.
     */
    @Override
    protected int getActionIconRes() {
        if (conversationFragment instanceof Callback) {
            return conversationFragment.getCount();
        } else {
            return -1;
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
