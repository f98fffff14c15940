/*
 * Null-tolerant text checks, plus joining and e-mail validation through Android's TextUtils and
 * Patterns.
 */
package io.aida.plato.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        // trim drops every character up to the space, so a string of only spaces, tabs or newlines
        // counts as blank.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static String join(Iterable<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static boolean isValidEmail(CharSequence s) {
        // The blank test runs first, so null never reaches the matcher.
        return isNotBlank(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }
}
