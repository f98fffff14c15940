/*
 * Screen hooks: BottomSheetActivity calls setupViews then setupData after creation, and refresh on
 * each resume.
 */
package io.aida.plato.activities.base;

public interface ScreenLifecycle {

    void setupViews();

    void setupData();

    void refresh();

}
