/*
 * Holds two version thresholds read from JSON, each defaulting to 0, and compares a given version
 * against them strictly.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class VersionCheck extends JsonModel {

  private final int deprecatedVersion;
  private final int minimumVersion;

  public VersionCheck(JSONObject rep) {
    super(rep.toString());
    this.deprecatedVersion = JsonParser.getInt(rep, "deprecated_version", 0);
    this.minimumVersion = JsonParser.getInt(rep, "minimum_version", 0);
  }

  public boolean isBelowMinimum(int version) {
    // Strictly less than: with minimum_version 40, version 40 passes and 39 is below; the default
    // 0 lets any non-negative version pass.
    return version < minimumVersion;
  }

  public boolean isDeprecated(int version) {
    return version < deprecatedVersion;
  }

}
