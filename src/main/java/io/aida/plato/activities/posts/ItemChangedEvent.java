/*
 * Event object carrying a changed item's data string and its type name.
 */
package io.aida.plato.activities.posts;

public class ItemChangedEvent {

    public String data;
    public String type;

    public ItemChangedEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }
}
