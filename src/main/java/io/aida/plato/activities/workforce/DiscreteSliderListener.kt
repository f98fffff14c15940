/*
 * Sends every position change it receives straight back to the slider it was built with.
 */
package io.aida.plato.activities.workforce

import io.aida.plato.components.slider.DiscreteSlider

class DiscreteSliderListener(private val slider: DiscreteSlider) : DiscreteSlider.OnDiscreteSliderChangeListener {
    override fun onPositionChanged(i: Int) {
        slider.setPosition(i)
    }
}
