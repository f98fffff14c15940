package io.aida.plato.activities.workforce

import io.aida.plato.components.slider.DiscreteSlider

class DiscreteSliderListener(private val slider: DiscreteSlider) : DiscreteSlider.PositionListener {
    override fun onPositionSelected(i: Int) {
        slider.setPosition(i)
    }
}
