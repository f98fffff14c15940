/*
 * Immutable holder for a single string value, set once when constructed.
 */
package io.aida.plato.activities.agenda;

public class Label {

   public final String value;


   public Label(String value) {
      this.value = value;
   }
}
