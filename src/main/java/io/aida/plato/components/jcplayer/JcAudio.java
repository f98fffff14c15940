/*
 * Holds one audio entry's title, path, id and origin as fixed values, plus a position that only
 * code in the same package may set.
 */
package io.aida.plato.components.jcplayer;

public class JcAudio {

    private final String title;
    private final String path;
    private final Origin origin;
    private final String id;
    /**
     * Stays 0 until the package-private setter assigns it.
     */
    private int position;

    public JcAudio(String title, String path, Origin origin, String id) {
        this.title = title;
        this.path = path;
        this.origin = origin;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
