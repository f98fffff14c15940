/*
 * Returns the tail of an already sorted list that lies strictly after a pivot, using the elements'
 * compareTo.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

public class SortedListFinder<T extends Comparable> {

    /**
     * Finds the first element greater than the pivot and copies it and every later one; [1,3,5]
     * with pivot 3 gives [5], and pivot 5 gives an empty list. The list must be sorted ascending
     * for this to hold.
     */
    public ArrayList<T> getSubListAfter(List<T> sortedList, T pivot) {
        ArrayList<T> answer = new ArrayList<T>();
        for (int i = 0; i < sortedList.size(); i++) {
            T item = sortedList.get(i);
            if (pivot.compareTo(item) < 0) {
                answer.addAll(sortedList.subList(i, sortedList.size()));
                break;
            }
        }
        return answer;
    }

}
