/*
 * A base class for JSON models that carry a key, a modified flag and an optional timestamp.
 */
package io.aida.plato.model;

public abstract class TrackedItem extends JsonModel {

    private boolean modified = false;
    private long timestamp = -1;

    public TrackedItem(String data) {
        super(data);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp(){
        // -1 marks a missing timestamp and is reported as null.
        return this.timestamp != -1? timestamp: null;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Each subclass chooses which id identifies the item.
     */
    public abstract String getKey();
}
