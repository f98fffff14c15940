/*
 * Base for JSON-backed models that order by rank: compareTo casts the argument and orders by
 * ascending getRank.
 */
package io.aida.plato.model;

public abstract class RankedItem<T extends Ranked> extends JsonModel implements Ranked {

    @Override
    public int compareTo(Object another) {
        return compareRank((T) another);
    }

    public RankedItem(String jsonStr) {
        super(jsonStr);
    }

    public int compareRank(T o) {
        // A rank of 3 against 5 gives -2, so lower ranks sort first.
        return this.getRank() - o.getRank();
    }

}
