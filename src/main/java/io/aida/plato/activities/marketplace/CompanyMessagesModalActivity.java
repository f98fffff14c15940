/*
 * Lists company messages in a modal, either for one company or for a general received or sent
 * view. onCreate parses the optional "company" extra into a Business and builds a
 * CompanyMessagesFragment whose arguments hold the level, the company if there is one, and the
 * "to_my_companies" flag. The same two inputs choose the header title. The fragment loads on each
 * resume.
 */
package io.aida.plato.activities.marketplace;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Business;
import io.aida.plato.app.R;
import io.aida.plato.util.json.JsonParser;

public class CompanyMessagesModalActivity extends ModalActivity {

    private StarterFragment fragment;
    /**
     * Stays null when the caller passes no "company" extra; createFragment and getHeaderTitle both
     * check for that.
     */
    private Business company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String companyStr = this.extras.getString("company");
        // Without the extra, parsing is skipped and the fragment gets no "company" argument.
        if(companyStr != null) {
            this.company = new Business(JsonParser.parse(companyStr));
        }

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        this.fragment = createFragment();
        transaction.replace(R.id.fragment_container, this.fragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {

        StarterFragment fragment = new CompanyMessagesFragment();

        Bundle b = new Bundle();
        b.putParcelable("level", this.level);
        if(this.company != null) {
            b.putString("company", this.company.toString());
        }
        // The flag is passed on as a plain boolean, false when the caller did not set it.
        b.putBoolean("to_my_companies", this.extras.getBoolean("to_my_companies", false));
        fragment.setArguments(b);
        return fragment;

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.fragment.load();
    }

    @Override
    protected String getHeaderTitle() {

        // The company check comes before the flag. A company named "Lakeside Print" gives
        // "Messages to Lakeside Print"; with no company and the flag true the title is "Received
        // Messages"; with neither it falls to the sent title.
        if(this.company != null) {
            return "Messages to " + company.getName();
        } else if(this.extras.getBoolean("to_my_companies", false)) {
            return "Received Messages";
        } else {
            return "Sent Messaages";
        }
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

    @Override
    protected void close() {
        finish();
        // Called right after finish so the fade and top-to-bottom exit replace the default
        // transition.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
