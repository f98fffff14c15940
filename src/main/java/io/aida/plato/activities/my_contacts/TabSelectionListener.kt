package io.aida.plato.activities.my_contacts

import android.support.design.widget.TabLayout

class TabSelectionListener : TabLayout.b_2 {
    override fun a(tab: TabLayout.e_2) {
    }

    override fun b(tab: TabLayout.e_2) {
    }

    override fun c(tab: TabLayout.e_2) {
    }

}
