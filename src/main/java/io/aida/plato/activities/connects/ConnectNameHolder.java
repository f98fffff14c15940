/*
 * Wraps one string value that is set at construction and read only through getValue.
 */
package io.aida.plato.activities.connects;

public class ConnectNameHolder {

    private String value;

    public ConnectNameHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
