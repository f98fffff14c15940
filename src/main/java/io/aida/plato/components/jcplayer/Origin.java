/*
 * Kind of location an audio path points to; URL is the single kind.
 */
package io.aida.plato.components.jcplayer;

public enum Origin {
    URL
}
