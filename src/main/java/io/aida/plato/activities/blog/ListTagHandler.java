/*
 * Turns HTML list items into plain text, with a tab and a bullet for ul or a running number for
 * ol, for example "1. " and "2. ".
 */
package io.aida.plato.activities.blog;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    boolean expectItem = true;
    String listType = null;
    int itemNumber = 1;

    @Override
    public void handleTag(final boolean opening,
                          final String tag,
                          final Editable output,
                          final XMLReader xmlReader) {
        if (tag.equals("ul")) listType = "ul";
        else if (tag.equals("ol")) listType = "ol";

        // Opening and closing li tags are told apart by alternating expectItem, not by the opening
        // flag; the current list type decides between a bullet and a number.
        if (tag.equals("li")) {
            if (listType.equals("ul")) {
                if (expectItem) {
                    output.append("\n\t" + "\u2022" + " ");
                    expectItem = false;
                } else {
                    expectItem = true;
                }
            } else {
                if (expectItem) {
                    output.append("\n\t" + itemNumber + ". ");
                    expectItem = false;
                    itemNumber++;
                } else {
                    expectItem = true;
                }

            }
        }
    }

}
