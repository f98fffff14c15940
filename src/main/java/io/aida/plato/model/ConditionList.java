package io.aida.plato.model;

import java.util.ArrayList;

/**
 * A plain typed list of conditions with no parsing of its own.
 */
public class ConditionList extends ArrayList<Condition> {
}
