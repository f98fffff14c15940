/*
 * Modal screen listing the user's conversations. onCreate puts a ConversationsFragment, given only
 * the organisation level, into the container and hides the header action button, and onResume
 * reloads that fragment each time. The header title comes from the localized my-conversations
 * label. Action handling mirrors the single-conversation screen, toggling a muted or unmuted icon
 * from the Boolean a Callback fragment delivers.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ConversationsModalActivity extends ModalActivity {

    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited extras field; none of its values are read in this class.
        extras = getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();
        // The action button is hidden from creation, though onActionClick and getActionIconRes
        // still handle a fragment that implements Callback.
        hideActionButton();
    }

    private StarterFragment createFragment() {
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("profile.labels.my_conversations");
    }

    /**
     * The Callback check is on the runtime type, so the cast is reached only for fragments that
     * implement it; enableAction runs whether or not delivery succeeds.
     */
    @Override
    protected void onActionClick() {
        if (fragment instanceof Callback) {
            actionButton.setAlpha(0.5f);
            ((Callback) fragment).deliver(new ResultCallback<Object>() {
                @Override
                public void onResult(boolean success, Object value) {
                    actionButton.setAlpha(1f);
                    if (success) {
                        if ((Boolean) value) {
                            actionButton.setImageBitmap(ImageUtils.tintedBitmap(ConversationsModalActivity.this, R.drawable.muted_black, palette.textOnPrimaryColor()));
                        } else {
                            actionButton.setImageBitmap(ImageUtils.tintedBitmap(ConversationsModalActivity.this, R.drawable.unmuted_black, palette.textOnPrimaryColor()));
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
     * -1 is returned when the fragment gives no count through Callback.
     */
    @Override
    protected int getActionIconRes() {
        if (fragment instanceof Callback) {
            return ((Callback) fragment).getCount();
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
