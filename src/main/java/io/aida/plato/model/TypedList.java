/*
 * A list whose elements are typed as Named, while T is bounded by Named but not used for the
 * element type.
 */
package io.aida.plato.model;

import java.util.ArrayList;

public class TypedList<T extends Named> extends ArrayList<Named> {


}
