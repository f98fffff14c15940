/*
 * Empty class with no fields or methods.
 */
package io.aida.plato.activities.workforce;

public class JobPlaceholder {
}
