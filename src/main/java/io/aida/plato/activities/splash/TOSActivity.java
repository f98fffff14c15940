/*
 * Shows the terms screen for a level. It has a welcome line with the app name and a centered HTML
 * sentence linking to the current app's privacy and terms URLs, styled with the level's card
 * colors. Tapping accept records acceptance for the level in AppPreferences, routes to the profile
 * step and finishes. The text is rebuilt on every resume.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.LevelActivity;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;

import java.util.ArrayList;

public class TOSActivity extends LevelActivity {


    private TextView messageView;
    private TextView tosMessage;
    private Button acceptButton;
    private ImageView iconView;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        Bundle extras = getIntent().getExtras();


        setContentView(R.layout.tos);

        bindViews();
        setupAcceptButton();


    }

    private void setupAcceptButton(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before dispatchStep, so it is already set when the next step
                // starts.
                AppPreferences.setAcceptPolicy(TOSActivity.this, level, true);
                SplashRouter.dispatchStep(SplashRouter.STEP_PROFILE, TOSActivity.this, level);
                finish();
            }
        });
    }

    private void bindViews() {
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        tosMessage = (TextView)findViewById(R.id.tos_message);
        acceptButton =  (Button)findViewById(R.id.accept);
        iconView =(ImageView) findViewById(com.facebook.R.id.icon);
        container = findViewById(R.id.container);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Filling the text on resume means language or theme changes made elsewhere show up when
        // the user returns.
        populateText();
    }

    private void populateText() {

        OrganisationService config = level.createStore(this);
        // Requires a cached current app, whose links supply both URLs.
        App currentApp = config.current();
        palette.applyCardColor(container);

        // The double-brace initializer builds an anonymous ArrayList subclass holding both text
        // views for a single styling call.
        palette.applyCardTexts(new ArrayList<TextView>() {{
            add(messageView);
            add(tosMessage);
        }});


        messageView.setText(String.format("%s %s", strings.getString("tos.labels.welcome"), AppConfig.INSTANCE.getAppName(this)));

        // The theme's text color goes into the div style, and each URL fills an href next to its
        // label. Example: the privacy and terms URLs become two anchors joined by "&" after the
        // agree text.
        String agreeString = String.format("<div style=\"text-align: center; color: %s;\">%s <a href=\"%s\">%s</a> & <a href=\"%s\">%s</a></div>",
                palette.getTheme().getTextBackgroundColor(),
                strings.getString("tos.message.agree"),
                currentApp.getLinks().getPrivacyUrl(),
                strings.getString("tos.labels.privacy_policy"),
                currentApp.getLinks().getTermsUrl(),
                strings.getString("tos.labels.tos"));


        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes them
        // respond to taps.
        tosMessage.setText(Html.fromHtml(agreeString));
        tosMessage.setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton.setText(strings.getString("tos.labels.accept"));
    }




}
