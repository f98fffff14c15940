/*
 * An ArrayList of ProfileConfig with no added behaviour and no JSON constructor.
 */
package io.aida.plato.model;

import java.util.ArrayList;

public class ProfileConfigList extends ArrayList<ProfileConfig> {
}
