/*
 * Holds one feature id string that is fixed at construction and read through getValue.
 */
package io.aida.plato.activities.connects;

public class FeatureIdHolder {

    private String value;

    public FeatureIdHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
