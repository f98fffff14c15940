/*
 * Shows a fixed coming-soon screen from the coming_soon layout with no data to load. bindContent
 * hides the progress indicator at once, and refresh applies the palette gradient and recolors the
 * label.
 */
package io.aida.plato.activities.marketplace

import android.os.Bundle
import android.widget.TextView

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R

class ComingSoonFragment : StarterFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setupViews() {
    }

    override fun setupData() {
    }

    override fun onProgressHidden() {
    }


    override fun refresh() {
        palette.applyGradient(view)
        view!!.findViewById<TextView>(AppIds.ViewIds.coming_soon_label).setTextColor(palette.textOnBgColor())
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        // onProgressHidden is empty, so a pull-to-refresh changes nothing on this screen.
        onProgressHidden()
    }


    override fun bindContent() {
        hideProgress()
    }

    override fun getLayoutId(): Int {
        return R.layout.coming_soon
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
