/*
 * Holder for the fields of one push notification, all fixed at construction except actionLabel.
 */
package io.aida.plato.components.fcm;

public class PushPayload {

    public final String title;
    public final String message;
    public final String uri;
    public final String imageUrl;
    public final String logoUrl;
    public final String notificationId;

    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public String actionLabel;

    public PushPayload(String title, String message, String uri, String imageUrl, String logoUrl, String notificationId) {
        this.title = title;
        this.message = message;
        this.uri = uri;
        this.imageUrl = imageUrl;
        this.logoUrl = logoUrl;
        this.notificationId = notificationId;
    }
}
