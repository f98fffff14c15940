/*
 * Implements TabLayout.OnTabSelectedListener with empty callbacks, so attaching it changes no tab
 * behaviour.
 */
package io.aida.plato.activities.my_contacts

import android.support.design.widget.TabLayout

class TabSelectionListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

}
