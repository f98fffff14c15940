/*
 * A list of annotations whose copy method returns a shallow copy: a new list that shares the same
 * annotation objects.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

public class AnnotationList extends ArrayList<Annotation> {

    public AnnotationList() {}

    public AnnotationList(Collection<? extends Annotation> c) {
        super(c);
    }

    public AnnotationList copy() {
        return new AnnotationList(this);
    }

}
