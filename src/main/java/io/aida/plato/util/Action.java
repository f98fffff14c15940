/*
 * A single no-argument callback for code to run later.
 */
package io.aida.plato.util;

public interface Action {
    void execute();
}
