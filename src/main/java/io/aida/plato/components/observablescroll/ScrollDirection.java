/*
 * UP means the scroll offset grew and DOWN means it shrank.
 */
package io.aida.plato.components.observablescroll;

public enum ScrollDirection {
    UP,
    DOWN
}
