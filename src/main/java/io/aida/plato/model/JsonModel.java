package io.aida.plato.model;

public class JsonModel {

    protected final String json;

    public JsonModel(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
