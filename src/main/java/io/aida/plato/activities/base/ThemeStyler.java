/*
 * Resolves the app's theme colors and paints views with them. Each color accessor takes a hex
 * string from the ThemeColors held in theme and falls back to a color resource when that string is
 * null; parseColor normalizes the string and substitutes the primary color when parsing fails. The
 * apply methods set backgrounds, typefaces and text, hint and link colors on a view and its lists
 * of text views, pairing each surface color with its matching text color. The two-argument
 * constructor loads the theme from the current App, the one-argument constructor starts from an
 * empty ThemeColors, and loadTheme can reload it later.
 */
package io.aida.plato.activities.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.util.Action;
import io.aida.plato.util.FontUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import com.squareup.picasso.Target;
import io.aida.plato.app.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ThemeStyler {

    private Context context;
    /**
     * Source of every themed hex string read by the accessors; loadTheme replaces it as a whole
     * and getTheme exposes the same instance.
     */
    private ThemeColors theme;

    private OrganisationLevel appContainer;
    /**
     * Kept in a field so the Picasso Target stays strongly referenced until the image arrives,
     * because Picasso holds targets only weakly; each loadBackgroundImage call overwrites it.
     */
    private Target imageCallback;

    public ThemeStyler(Context context, OrganisationLevel appContainer) {
        this.context = context;
        this.appContainer = appContainer;
        loadTheme();
    }

    public ThemeStyler(Context context) {
        this.context = context;
        this.theme = new ThemeColors(new JSONObject());
    }

    /**
     * Needs appContainer, which only the two-argument constructor sets. When the store has no
     * current App, an empty ThemeColors is used, so the accessors can fall through to the resource
     * colors.
     */
    public void loadTheme() {
        App app = appContainer.createStore(context).current();
        if (app == null) {
            this.theme = new ThemeColors(new JSONObject());
        } else {
            this.theme = app.getTheme();
        }
    }


    public int fallbackColor1() {
        return parseColor("");
    }

    public int fallbackColor2() {
        return parseColor("");
    }

    public int fallbackColor3() {
        return parseColor("");
    }

    public int fallbackColor4() {
        return parseColor("");
    }

    public int fallbackColor5() {
        return parseColor("");
    }

    public int fallbackColor6() {
        return parseColor("");
    }

    public int fallbackColor7() {
        return parseColor("");
    }

    public int fallbackColor8() {
        return parseColor("");
    }

    public int fallbackColor9() {
        return parseColor("");
    }
    /**
     * Generate HSL based complementing color
     *
     * @param color Base color
     * @param count Resulting colors count
     * @return Array of complementing colors
     */
    public int[] generateShades(int color, int count) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Starts from the complementary hue, shifted by 180 degrees and reduced modulo 360; for
        // example, hue 30 becomes 210.
        hsl[0] += 180;
        hsl[0] %= 360;
        int[] colors = new int[count];
        // The hue moves alternately down and up in growing steps while saturation and lightness
        // stay fixed: from 210, i=1 gives 205, i=2 gives 215, i=3 gives 200 and i=4 gives 220.
        // Each shade is stored at index i-1.
        for (int i = 1; i <= count; i++) {

            if (i % 2 == 0) {
                hsl[0] += (i * 5);
            } else {
                hsl[0] += (i * -5);
            }
            colors[i - 1] = ColorUtils.HSLToColor(hsl);
        }
        // Sorting compares the packed ARGB ints, not hues, so after this the array order no longer
        // matches the order in which the shades were generated.
        Arrays.sort(colors);
        return colors;
    }

    /**
     * Every theme accessor from here on applies one rule: a non-null theme string goes through
     * parseColor, otherwise the matching color resource is returned.
     */
    private int background1Color() {
        if (theme.getBackground1Color() != null)
            return parseColor(theme.getBackground1Color());
        else
            return context.getResources().getColor(R.color.custom_background1);
    }

    private int background2Color() {
        if (theme.getBackground2Color() != null)
            return parseColor(theme.getBackground2Color());
        else
            return context.getResources().getColor(R.color.custom_background2);
    }

    public int primaryDarkColor() {
        if (theme.getPrimaryDarkColor() != null)
            return parseColor(theme.getPrimaryDarkColor());
        else
            return context.getResources().getColor(R.color.custom_primary_dark_color);
    }

    public int primaryColor() {
        if (theme.getPrimaryColor() != null)
            return parseColor(theme.getPrimaryColor());
        else
            return context.getResources().getColor(R.color.custom_primary_color);
    }

    public int tabColor() {
        if (theme.getTabColor() != null)
            return parseColor(theme.getTabColor());
        else
            return context.getResources().getColor(R.color.custom_tab);
    }

    public int textOnTabColor() {
        if (theme.getTextTabColor() != null)
            return parseColor(theme.getTextTabColor());
        else
            return context.getResources().getColor(R.color.custom_text_on_tab);
    }

    public int textOnPrimaryColor() {
        if (theme.getTextPrimaryColor() != null)
            return parseColor(theme.getTextPrimaryColor());
        else
            return context.getResources().getColor(R.color.custom_text_on_primary);
    }

    /**
     * A missing leading "#" is added before the string is expanded and parsed. For example, "f0a"
     * becomes "#f0a" and then "#ff00aa".
     */
    public int parseColor(String colorHex) {
        try {
            if (colorHex.startsWith("#"))
                return Color.parseColor(expandShortHex(colorHex));
            else
                return Color.parseColor(expandShortHex("#" + colorHex));
        } catch (Exception e) {
            // Parse failures are reported to Crashlytics and do not reach the caller.
            Crashlytics.logException(e);
            // If the bad string is the theme's own primary color, the resource primary color is
            // returned directly, because calling primaryColor() would parse the same string again
            // and recurse without end.
            return colorHex.equals(theme.getPrimaryColor()) ? context.getResources().getColor(R.color.custom_primary_color) : primaryColor();
        }
    }

    private String expandShortHex(String colorHex) {
        // Only a four-character "#rgb" form is expanded, by doubling each digit: "#abc" becomes
        // "#aabbcc". Any other length is returned unchanged.
        if (colorHex.length() == 4) {
            return colorHex.substring(0, 1) + colorHex.substring(1, 2) + colorHex.substring(1, 2) + colorHex.substring(2, 3) + colorHex.substring(2, 3) + colorHex.substring(3, 4) + colorHex.substring(3, 4);
        }
        return colorHex;
    }

    public int textOnSecondaryColor() {
        if (theme.getTextSecondaryColor() != null) {
            return parseColor(theme.getTextSecondaryColor());
        } else {
            return context.getResources().getColor(R.color.custom_text_on_secondary);
        }
    }

    public int secondaryColor() {
        if (theme.getSecondaryColor() != null)
            return parseColor(theme.getSecondaryColor());
        else
            return context.getResources().getColor(R.color.custom_secondary_color);
    }

    public int textOnBgColor() {
        if (theme.getTextBackgroundColor() != null)
            return parseColor(theme.getTextBackgroundColor());
        else
            return context.getResources().getColor(R.color.custom_text_on_bg);
    }

    public int cardColor() {
        if (theme.getCardColor() != null)
            return parseColor(theme.getCardColor());
        else
            return context.getResources().getColor(R.color.custom_card_color);
    }

    public int textOnCardColor() {
        if (theme.getTextCardColor() != null)
            return parseColor(theme.getTextCardColor());
        else
            return context.getResources().getColor(R.color.custom_text_on_card);
    }

    public void applyCardColor(View card) {
        // The check matches the exact class, so a CardView subclass falls to the else branch and
        // gets a plain background color instead of a card background.
        if (card.getClass().equals(CardView.class)) {
            ((CardView) card).setCardBackgroundColor(cardColor());
        } else {
            card.setBackgroundColor(cardColor());
        }
    }

    public void applyCardAndTexts(View card, List<TextView> textViews, List<TextView> tos) {
        applyCardColor(card);
        applyMixedTexts(textViews, tos);
    }

    public void applySurfaceColors(List<TextView> textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundColor(cardColor());
        }
        applyCardTexts(textViews);
    }

    public void applyBorderedSurfaces(List<TextView> textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundColor(cardColor());
            // The plain background set above is replaced by this rounded drawable. It has the same
            // card fill, a radius of 8 on each of the four corners (given as x,y pairs), and a
            // 3-pixel border in the card text color at 30% alpha.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
            gradientDrawable.setColor(cardColor());
            gradientDrawable.setStroke(3, ImageUtils.withAlpha(textOnCardColor(), 0.3f));
            textView.setBackgroundDrawable(gradientDrawable);
        }
        applyCardTexts(textViews);
    }


    public void applyColor(View card, int color) {
        if (card.getClass().equals(CardView.class)) {
            ((CardView) card).setCardBackgroundColor(color);
        } else {
            card.setBackgroundColor(color);
        }
    }

    public void applyPrimaryColor(View view) {
        if (view.getClass().equals(CardView.class)) {
            ((CardView) view).setCardBackgroundColor(primaryColor());
        } else {
            view.setBackgroundColor(primaryColor());
        }
    }

    public void applyPrimaryWithTexts(View view, List<TextView> textViews, List<TextView> tos) {
        applyPrimaryColor(view);
        applyPrimaryTexts(textViews, tos);
    }

    public void applyGradientWithTexts(View card, List<TextView> textViews, List<TextView> tos) {
        applyGradient(card);
        applyOnBgTexts(textViews, tos);
    }

    public void applyGradient(View view) {
        // Fills the view from background1 at the top to background2 at the bottom. When the theme
        // has a background image URL, that image later replaces this gradient.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{background1Color(), background2Color()});
        gd.setCornerRadius(0f);
        view.setBackground(gd);

        if (StringUtils.isNotEmpty(theme.getBackgroundImageUrl())) {
            loadBackgroundImage(view, theme.getBackgroundImageUrl());
        }
    }

    public void loadBackgroundImage(final View view, String imgUrl) {
        // The bitmap is scaled to the view's width and centred vertically. If loading fails, or
        // the view has no size yet, the gradient already set stays in place.
        imageCallback = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A one-element array carries the result out of the anonymous Action, because an
                // anonymous class can only capture effectively final locals.
                final Bitmap[] imageResult = {null};
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {
                        // Needs a laid-out view. If the width or height is still zero, no bitmap
                        // is made and the background is left as it is.
                        if (view.getWidth() > 0 && view.getHeight() > 0) {
                            Bitmap result = Bitmap.createBitmap(view.getWidth(),
                                    view.getHeight(), Bitmap.Config.ARGB_8888);
                            float origWidth = bitmap.getWidth();
                            float origHeight = bitmap.getHeight();
                            Canvas canvas = new Canvas(result);
                            // Example: for a 1080x1920 view and a 540x800 bitmap, scale is 2, the
                            // scaled height is 1600, and yTranslation is (1920 - 1600) / 2 = 160.
                            // A taller image gives a negative value, cropping equal amounts from
                            // the top and bottom.
                            float scale = (float) view.getWidth() / origWidth;
                            float yTranslation = (view.getHeight() - origHeight * scale) / 2.0f;
                            Matrix transformation = new Matrix();
                            // preScale after postTranslate gives a matrix that scales first and
                            // translates second, so the translation is in view pixels and is not
                            // scaled.
                            transformation.postTranslate(0, yTranslation);
                            transformation.preScale(scale, scale);
                            Paint paint = new Paint();
                            paint.setFilterBitmap(true);
                            canvas.drawBitmap(bitmap, transformation, paint);
                            imageResult[0] = result;
                        }

                    }
                });
                if (imageResult[0] != null) {
                    view.setBackground(new BitmapDrawable(context.getResources(), imageResult[0]));
                }
            }

            // Neither the placeholder callback nor the failure callback changes the view.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }
        };
        Picasso.get().load(imgUrl).into(imageCallback);
    }

    public void applySecondaryColor(View view) {
        view.setBackgroundColor(secondaryColor());
    }

    public void applySecondaryWithTexts(View tab, List<TextView> textViews, List<TextView> tos) {
        applySecondaryColor(tab);
        applyOnPrimaryTexts(textViews, tos);
    }

    /**
     * Inverts the usual pairing: the view background uses the text-on-secondary color and the
     * texts and hints use the secondary color.
     */
    public void applyBackgroundAndTexts(View view, List<TextView> textViews) {
        view.setBackgroundColor(textOnSecondaryColor());
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(secondaryColor());
            textView.setHintTextColor(secondaryColor());
        }
    }

    public void applyCardTexts(List<TextView> textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnCardColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnCardColor(), 0.5f));
            textView.setLinkTextColor(textOnCardColor());
        }
    }

    /**
     * Plain texts get the regular typeface and the tos list gets the bold one, both in the card
     * text color. In each loop the second setHintTextColor call takes effect, leaving hints at 50%
     * alpha.
     */
    public void applyMixedTexts(List<TextView> textViews, List<TextView> tos) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnCardColor());
            textView.setHintTextColor(textOnCardColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnCardColor(), 0.5f));
            textView.setLinkTextColor(textOnCardColor());
        }

        for (TextView textView : tos) {
            textView.setTypeface(boldTypeface());
            textView.setTextColor(textOnCardColor());
            textView.setHintTextColor(textOnCardColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnCardColor(), 0.5f));
            textView.setLinkTextColor(textOnCardColor());
        }
    }

    public void applyTexts(List<TextView> textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnCardColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnCardColor(), 0.5f));
            textView.setLinkTextColor(textOnCardColor());
        }
    }

    /**
     * Texts and hints meant to sit on the primary color. Hints use the same color at half alpha,
     * and the tos list is bold.
     */
    public void applyPrimaryTexts(List<TextView> textViews, List<TextView> tos) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnPrimaryColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnPrimaryColor(), 0.5f));
        }
        for (TextView textView : tos) {
            textView.setTypeface(boldTypeface());
            textView.setTextColor(textOnPrimaryColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnPrimaryColor(), 0.5f));
        }
    }

    /**
     * Uses the text-on-secondary color, which matches applySecondaryWithTexts, where these texts
     * sit on the secondary background.
     */
    public void applyOnPrimaryTexts(List<TextView> textViews, List<TextView> tos) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnSecondaryColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnSecondaryColor(), 0.5f));
        }
        for (TextView textView : tos) {
            textView.setTypeface(boldTypeface());
            textView.setTextColor(textOnSecondaryColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnSecondaryColor(), 0.5f));
        }
    }

    /**
     * Asks FontUtils for the typeface each time it is called. The apply loops call it once per
     * text view.
     */
    protected Typeface regularTypeface() {
        return FontUtils.loadRegularTypeface(context);
    }

    protected Typeface boldTypeface() {
        return FontUtils.loadBoldTypeface(context);
    }


    public void applyOnBgTexts(List<TextView> textViews, List<TextView> boldTextViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(regularTypeface());
            textView.setTextColor(textOnBgColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnBgColor(), 0.5f));
        }
        for (TextView textView : boldTextViews) {
            textView.setTypeface(boldTypeface());
            textView.setTextColor(textOnBgColor());
            textView.setHintTextColor(ImageUtils.withAlpha(textOnBgColor(), 0.5f));
        }
    }

    public void applyOutlinedText(TextView textView) {
        // Gives only a stroke, with no fill color set, so the outline is the primary color at 2
        // pixels wide. The text and hint take the same primary color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(2.1311656E9f);
        gradientDrawable.setStroke(2, primaryColor());
        textView.setBackground(gradientDrawable);
        textView.setTypeface(regularTypeface());
        textView.setTextColor(primaryColor());
        textView.setHintTextColor(primaryColor());
    }

    public void applySecondaryButtons(List<Button> buttons) {
        for (Button button : buttons) {
            button.setTypeface(regularTypeface());
            button.setTextColor(textOnSecondaryColor());
            button.setBackgroundColor(secondaryColor());
        }
    }

    public void applyTabLayout(TabLayout tabLayout) {
        FontUtils.applyTabFont(tabLayout, regularTypeface(), textOnTabColor());
    }

    public void applyPrimaryButtons(List<Button> buttons) {
        for (Button button : buttons) {
            button.setTypeface(regularTypeface());
            button.setTextColor(textOnPrimaryColor());
            button.setBackgroundColor(primaryColor());
        }
    }


    /**
     * Every view gets the bold typeface. The color is changed only when StringUtils.isNotEmpty
     * accepts colorHex; otherwise each view keeps its current text color.
     */
    public void applyTextColorHex(List<TextView> textViews, String colorHex) {
        for (TextView textView : textViews) {
            textView.setTypeface(boldTypeface());
            if (StringUtils.isNotEmpty(colorHex)) {
                textView.setTextColor(parseColor(colorHex));
            }
        }
    }

    public void applyTextColor(List<TextView> textViews, int textColor) {
        for (TextView textView : textViews) {
            textView.setTypeface(boldTypeface());
            textView.setTextColor(textColor);
        }
    }


    public ThemeColors getTheme() {
        return theme;
    }

    public int getBackgroundColor() {
        return background1Color();
    }

    public int getSeparatorColor() {
        // Alpha 0x33 is 51 of 255, about 20% opacity, applied to the card text color. The muted
        // color below uses 0x99, which is 153 of 255, about 60%.
        return ColorUtils.setAlphaComponent(textOnCardColor(), 0x33);
    }

    public int getMutedColor() {
        return ColorUtils.setAlphaComponent(textOnCardColor(), 0x99);
    }

    // The same color for the same name, picked from shades of the secondary color
    public int getColorForName(String name) {
        int[] shades = generateShades(secondaryColor(), 9);
        // The remainder can be negative, so Math.abs keeps the index in 0..8. For example, a
        // hashCode of -20 gives -20 % 9 = -2, which becomes index 2. A null name throws
        // NullPointerException.
        return shades[Math.abs(name.hashCode() % shades.length)];
    }
}
