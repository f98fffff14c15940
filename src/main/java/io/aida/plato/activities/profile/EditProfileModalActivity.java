/*
 * Shows the profile editing fragment in a modal screen. onCreate reads the "post_login" flag from
 * the extras and passes it to the fragment along with the level. When the flag is set, it hides
 * the close button as well as the action button. Each resume calls load on the fragment, and
 * activity results are forwarded to it.
 */
package io.aida.plato.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class EditProfileModalActivity extends ModalActivity {

  private EditProfileFragment fragment;
  private boolean postLogin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Edit your profile");
    // Bundle.getBoolean gives false when the key is absent, so a launch without the flag keeps the
    // close button.
    this.postLogin = this.extras.getBoolean("post_login");
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    fragment = createFragment();
    transaction.replace(R.id.fragment_container, fragment).commit();
    hideActionButton();
    if (postLogin) {
      hideCloseButton();
    }
  }

  private EditProfileFragment createFragment() {
    EditProfileFragment fragment = new EditProfileFragment();
    Bundle args = new Bundle();
    args.putParcelable("level", this.level);
    args.putBoolean("post_login", this.postLogin);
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
    return strings.getString("edit_profile.action");
  }

  @Override
  protected void onActionClick() {}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    fragment.onActivityResult(requestCode, resultCode, data);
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
