package io.aida.plato.components.fcm;

public class PushPayload {

    public final String title;
    public final String body;
    public final String imageUrl;
    public final String linkUrl;
    public final String id;

    public String token;

    public PushPayload(String title, String body, String imageUrl, String linkUrl, String id, String token) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.id = id;
        this.token = token;
    }
}
