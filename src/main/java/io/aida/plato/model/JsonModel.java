/*
 * Base for models that keep their source JSON text, from which equality, hash code and toString
 * are all derived.
 */
package io.aida.plato.model;

import java.util.Objects;

public class JsonModel {

    protected final String json;

    public JsonModel(String json) {
        this.json = json;
    }

    @Override
    public boolean equals(Object o) {
        // The exact runtime class must match, so a subclass never equals its parent even with
        // identical JSON.
        return o != null && o.getClass() == getClass() && Objects.equals(json, ((JsonModel) o).json);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(json);
    }

    @Override
    public String toString() {
        return json;
    }
}
