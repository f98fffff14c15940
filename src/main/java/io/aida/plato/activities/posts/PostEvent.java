/*
 * Carries a posted item's reply data and type over EventBus.
 */
package io.aida.plato.activities.posts;

public class PostEvent {

    public String data;
    public String type;

    public PostEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }
}
