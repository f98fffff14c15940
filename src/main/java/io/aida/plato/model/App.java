/*
 * Wraps one app's JSON representation and parses each key once in the constructor into final
 * members. Most members are typed sub-models built from a nested object or array, and a missing
 * nested object is replaced by an empty JSONObject. Accessors return those members directly or
 * through derived views: features by visibility, type or id; languages from the language config;
 * and additional user fields merged from the flat list and the field groups. Version questions go
 * to the parsed VersionCheck. The id serves as both the tracking key and the lookup key used by
 * AppList.
 */
package io.aida.plato.model;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.JsonStringMap;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeColors;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class App extends TrackedItem implements Ranked {

  private final String id;
  private final FeatureItemList features;
  private final VersionCheck versionCheck;
  private final LanguageConfig appConfig;
  private final ThemeColors theme;
  private final DownloadList splashImages;
  private final String splashUrl;
  private final JsonStringMap resources;
  private final CategoryList categories;
  private final LocationList locations;
  private final StoreConfig storeConfig;
  private final boolean isDemo;
  private final String name;
  private final String domainId;
  private final String appLink;
  private final String platformId;
  private final Integer status;
  /**
   * Parsed with a default of 0, so an app without app_type is neither standard (1) nor premium
   * (2).
   */
  private final Integer appType;
  private final String statusText;
  private final ImageList cover;
  private final EntryList additionalUserFields;
  private final ProfileFieldList additionalFieldGroups;
  private final GroupRuleList userBadgeRules;
  private final ItemList2 defaultUserFields;
  private final NavBanner banner;
  private final Navigation navigation;
  private final LoginConfig loginConfig;
  private final Media media;
  private final Links links;
  private final AnalyticsConfig analyticsConfig;
  private final AwsConfig awsConfig;
  private final Settings settings;
  private final Branding branding;
  private final AppInfo info;
  private final StringList requiredGroups;
  private final StringList requiredCompanies;

  public boolean isDemo() {
    return isDemo;
  }

  public String getAppLink() {
    return appLink;
  }

  /**
   * Unboxes appType and treats 1 as standard; the parsed default of 0 makes both this and
   * isPremium false.
   */
  public boolean isStandard() {

    return appType == 1;
  }

  public boolean isPremium() {
    return appType == 2;
  }

  public OrganisationLevel getOrganisationLevel() {
    // Arguments go in the order platform id, domain id, app id, all taken from this app's own
    // JSON.
    return OrganisationLevel.create(getPlatformId(), getDomainId(), id);
  }

  public String getPlatformId() {
    return platformId;
  }

  public ItemList2 getDefaultUserFields() {
    return defaultUserFields;
  }

  public GroupRuleList getUserBadgeRules() {
    return userBadgeRules;
  }

  public NavBanner getBanner() {
    return banner;
  }

  public ItemList2 getActiveDefaultUserFields() {
    // The active subset is computed by ItemList2 on each call; App keeps only the full list.
    return defaultUserFields.getActive();
  }

  public LocationList getLocations() {
    return locations;
  }

  public StoreConfig getStoreConfig() {
    return storeConfig;
  }

  public JsonStringMap getResources() {
    return resources;
  }

  public DownloadList getSplashImages() {
    return splashImages;
  }

  public LanguageConfig getAppConfig() {
    return appConfig;
  }

  public ThemeColors getTheme() {
    return theme;
  }

  public String getId() {
    return id;
  }

  public FeatureItemList getFeatures() {
    // Returns only the visible subset; callers that need hidden features as well must use
    // getAllFeatures.
    return features.getVisible();
  }

  public FeatureItemList getAllFeatures() {
    return features.getAll();
  }

  public FeatureItemList getLocalizedFeatures(StringResolver resolver) {
    // The resolver is applied by the feature list; the stored list stays unresolved, so each call
    // resolves again.
    return features.resolve(resolver);
  }

  public Feature getFeatureByType(String type) {
    return features.findByType(type);
  }

  public Feature getFeatureById(String featureId) {
    return features.findById(featureId);
  }

  public App(JSONObject rep) {
    // The raw JSON text is handed to the superclass before any field is parsed; every nested
    // object below falls back to an empty JSONObject, so each sub-model is built even when its key
    // is absent.
    super(rep.toString());
    this.id = JsonParser.getString(rep, "id");
    this.features = new FeatureItemList(JsonParser.getArray(rep, "features"));
    // The plato_version object feeds isBelowMinimum and isDeprecated; when it is missing, both
    // thresholds default to 0 in VersionCheck.
    this.versionCheck = new VersionCheck(JsonParser.getObject(rep, "plato_version", new JSONObject()));
    this.appConfig = new LanguageConfig(JsonParser.getObject(rep, "app_config", new JSONObject()));
    // Categories come from the level_interests key.
    this.categories = new CategoryList(JsonParser.getArray(rep, "level_interests"));
    this.theme = new ThemeColors(JsonParser.getObject(rep, "theme", new JSONObject()));
    this.splashImages = new DownloadList(JsonParser.getArray(rep, "splash_images"));
    this.splashUrl = JsonParser.getString(rep, "splash_url");
    this.resources = new JsonStringMap(JsonParser.getObject(rep, "resources", new JSONObject()));
    this.storeConfig = new StoreConfig(JsonParser.getObject(rep, "store_config", new JSONObject()));
    this.locations = new LocationList(JsonParser.getArray(rep, "locations"));
    // Defaults to false, so an app without is_demo ends up in AppList.getNonDemoApps.
    this.isDemo = JsonParser.getBoolean(rep, "is_demo", false);
    this.name = JsonParser.getString(rep, "name");
    this.domainId = JsonParser.getString(rep, "domain_id");
    // Only appLink has an empty-string default; the other plain string keys here are read without
    // one.
    this.appLink = JsonParser.getString(rep, "app_link", "");
    this.platformId = JsonParser.getString(rep, "platform_id");
    this.status = JsonParser.getInt(rep, "status", 0);
    this.appType = JsonParser.getInt(rep, "app_type", 0);
    this.statusText = JsonParser.getString(rep, "status_text");
    this.cover = new ImageList(JsonParser.getArray(rep, "cover"));
    this.additionalUserFields = new EntryList(JsonParser.getArray(rep, "additional_user_fields"));
    this.additionalFieldGroups = new ProfileFieldList(JsonParser.getArray(rep, "additional_field_groups"));
    this.userBadgeRules = new GroupRuleList(JsonParser.getArray(rep, "user_badge_rules"));
    this.defaultUserFields = new ItemList2(JsonParser.getArray(rep, "default_user_fields"));
    this.banner = new NavBanner(JsonParser.getObject(rep,"banner", new JSONObject()));
    this.navigation = new Navigation(JsonParser.getObject(rep, "navigation", new JSONObject()));
    this.loginConfig = new LoginConfig(JsonParser.getObject(rep, "login_config", new JSONObject()));
    this.media = new Media(JsonParser.getObject(rep, "media", new JSONObject()));
    this.links = new Links(JsonParser.getObject(rep, "links", new JSONObject()));
    this.analyticsConfig = new AnalyticsConfig(JsonParser.getObject(rep, "analytics", new JSONObject()));
    this.awsConfig = new AwsConfig(JsonParser.getObject(rep, "aws", new JSONObject()));
    this.settings = new Settings(JsonParser.getObject(rep, "settings", new JSONObject()));
    this.branding = new Branding(JsonParser.getObject(rep, "branding", new JSONObject()));
    this.info = new AppInfo(JsonParser.getObject(rep, "info", new JSONObject()));
    this.requiredGroups = new StringList(JsonParser.getArray(rep, "required_groups"));
    this.requiredCompanies = new StringList(JsonParser.getArray(rep, "required_companies"));
    // The tracked timestamp is read from database_id and is -1 when absent; AppList.getTimestampOf
    // reads it back.
    setTimestamp(JsonParser.getLong(rep, "database_id", -1L));
    // dirty defaults to 1, so an app parsed without the flag is marked modified; for example,
    // dirty 0 clears it and dirty 1 or a missing key sets it.
    setModified(JsonParser.getInt(rep, "dirty", 1) == 1);
  }

  public boolean isBelowMinimum(int version) {
    return versionCheck.isBelowMinimum(version);
  }

  public boolean isDeprecated(int version) {
    return versionCheck.isDeprecated(version);
  }

  public boolean hasOtherLanguages() {
    // True when the config lists at least one language besides the default one.
    return appConfig.getOtherLanguages().size() > 0;
  }

  public boolean supportsLanguage(String language) {
    // The default language is checked first and then each other language; the first match returns
    // true, and the matching rule itself belongs to the language items.
    if (appConfig.getDefaultLanguage().matches(language)) {
      return true;
    }
    for (LanguageItem otherLanguage : appConfig.getOtherLanguages()) {
      if (otherLanguage.matches(language)) {
        return true;
      }
    }
    return false;
  }

  public LanguageList getLanguages() {
    // Builds a new list with the default language at index 0, followed by the other languages in
    // config order; adding to or removing from it leaves the config's own list alone.
    LanguageList languages = new LanguageList();
    languages.add(appConfig.getDefaultLanguage());
    languages.addAll(appConfig.getOtherLanguages());
    return languages;
  }

  public String getName() {
    return name;
  }

  public String getDomainId() {
    return domainId;
  }

  public EntryList getActiveAdditionalUserFields() {
    return additionalUserFields.filterActive();
  }

  public EntryList getAllAdditionalUserFields() {
    // Starts from the active flat fields and appends each group's fields as the group returns
    // them, with no further active filter here. For example, 2 active flat fields plus groups of 3
    // and 1 fields give 6 entries.
    EntryList entryList = this.additionalUserFields.filterActive();
    for (ProfileField2 group : this.additionalFieldGroups) {
      entryList.addAll(group.getAdditionalUserFields());
    }
    return entryList;
  }

  public ProfileFieldList getPopulatedGroups() {
    // Keeps groups that are not kind one and have at least one field; kind-one groups are handled
    // only by getGroupsForUser.
    List<ProfileField2> filteredList = Filters.filter(this.additionalFieldGroups, new Predicate<ProfileField2>() {
      @Override
      public boolean test(ProfileField2 item) {
        return !item.isKindOne() && item.getAdditionalUserFields().size() > 0;
      }
    });
    return new ProfileFieldList(filteredList);
  }

  public ProfileFieldList getGroupsForUser(final User user) {
    // Only kind-one groups can pass, and only when the user has a non-empty value for at least one
    // of the group's field ids. A null user therefore yields an empty list.
    List<ProfileField2> filteredList = Filters.filter(this.additionalFieldGroups, new Predicate<ProfileField2>() {
      @Override
      public boolean test(ProfileField2 item) {
        if (item.isKindOne()) {
          // a group qualifies as soon as the user has a value for any of its fields
          for (UserField userField : item.getAdditionalUserFields()) {
            if (user != null && StringUtils.isNotEmpty(user.getAdditionalField(userField.getId()))) {
              return true;
            }
          }
          return false;
        }
        return false;
      }
    });
    return new ProfileFieldList(filteredList);
  }

  public boolean hasAdditionalUserFields() {
    // Runs the active filter again on every call; nothing is cached.
    return additionalUserFields.filterActive().size() > 0;
  }

  public boolean hasActiveDefaultUserFields() {
    return getActiveDefaultUserFields().size() > 0;
  }

  @Override
  public int compareTo(Object compareTo) {
    // The unchecked cast means comparing with anything other than an App throws
    // ClassCastException.
    return compareRank((App) compareTo);
  }

  @Override
  public String getKey() {
    return id;
  }

  public int compareRank(App compareTo) {
    // Subtracts ranks. As defined in this class getRank returns 0, so two App instances compare as
    // 0.
    return getRank() - compareTo.getRank();
  }

  @Override
  public int getRank() {
    return 0;
  }

  public Navigation getNavigation() {
    return navigation;
  }

  public LoginConfig getLoginConfig() {
    return loginConfig;
  }

  public Media getMedia() {
    return media;
  }

  public Links getLinks() {
    return links;
  }

  public AnalyticsConfig getAnalyticsConfig() {
    return analyticsConfig;
  }

  public AwsConfig getAwsConfig() {
    return awsConfig;
  }

  public Settings getSettings() {
    return settings;
  }

  public AppInfo getInfo() {
    return info;
  }

  public Branding getBranding() {
    return branding;
  }

  public StringList getRequiredGroups() {
    return requiredGroups;
  }

  public boolean requiresGroups() {
    // True when at least one required group id is listed; requiresCompanies follows the same rule.
    return !requiredGroups.isEmpty();
  }

  public StringList getRequiredCompanies() {
    return requiredCompanies;
  }

  public boolean requiresCompanies() {
    return !requiredCompanies.isEmpty();
  }
}
