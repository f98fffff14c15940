/*
 * Stand-in for hbb20's CountryCodePicker (com.hbb20:ccp, served only for AndroidX): shows the calling code of the
 * selected country (at first the SIM's or the locale's country) and lets the user pick another from a list;
 * the codes come from libphonenumber.
 */
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {

    private final PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
    private final TextView selectedView;
    private String selectedRegion;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    /**
     * The library reads its own XML attributes from attrs; this stub passes attrs only to
     * RelativeLayout and ignores them.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedView = new TextView(context);
        addView(selectedView);
        select(defaultRegion(context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + phoneNumbers.getCountryCodeForRegion(selectedRegion);
    }

    public void setContentColor(int color) {
        selectedView.setTextColor(color);
    }

    private String defaultRegion(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        region = region.toUpperCase(Locale.ROOT);
        return phoneNumbers.getSupportedRegions().contains(region) ? region : "US";
    }

    private void select(String region) {
        selectedRegion = region;
        selectedView.setText(region + " " + getSelectedCountryCodeWithPlus());
    }

    private void showPicker() {
        final List<String> regions = new ArrayList<>(phoneNumbers.getSupportedRegions());
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return name(a).compareTo(name(b));
            }
        });
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = name(regions.get(i)) + " (+" + phoneNumbers.getCountryCodeForRegion(regions.get(i)) + ")";
        }
        // A plain list with no search box or flags, unlike the library's picker dialog.
        new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                select(regions.get(which));
            }
        }).show();
    }

    private static String name(String region) {
        return new Locale("", region).getDisplayCountry();
    }
}
