/*
 * Shows a message with an upgrade button that opens the app's store page in any app that handles
 * an ACTION_VIEW intent for that web address. The page address is built from the application's
 * package name. setupData and refresh use the views that setupViews binds, so setupViews must run
 * before either of them.
 */
package io.aida.plato.activities.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.activities.base.BottomSheetActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class UpgradeActivity extends BottomSheetActivity {


    private TextView messageView;
    private Button upgradeButton;
    private View container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
    }


    @Override
    public void setupViews(){

        messageView = (TextView) findViewById(com.facebook.R.id.message);
        upgradeButton = (Button)findViewById(R.id.upgrade);
        container = findViewById(R.id.container);
    }

    @Override
    public void setupData(){

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the package name at run time makes the link point to whatever package
                // this build is installed as.
                String packageName = "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                startActivity(intent);
            }
        });

    }

    @Override
    public void refresh() {
        // palette2 supplies the card and text colors for the container and message, and the
        // secondary button style for upgradeButton.
        palette2.applyCardAndTexts(container, Arrays.asList(messageView), new ArrayList<TextView>());
        palette2.applySecondaryButtons(Arrays.asList(upgradeButton));
    }




}
