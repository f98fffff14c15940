package io.aida.plato.model;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.JsonStringMap;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeColors;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.filter.Filters;
import io.aida.plato.util.filter.Predicate;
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
  private final Integer appType;
  private final String statusText;
  private final ImageList cover;
  private final EntryList additionalUserFields;
  private final ProfileFieldList additionalFieldGroups;
  private final GroupRuleList userBadgeRules;
  private final ItemList2 defaultUserFields;
  private final NavBanner banner;

  public boolean isDemo() {
    return isDemo;
  }

  public String getAppLink() {
    return appLink;
  }

  public boolean isStandard() {

    return appType == 1;
  }

  public boolean isPremium() {
    return appType == 2;
  }

  public OrganisationLevel getOrganisationLevel() {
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
    return features.getVisible();
  }

  public FeatureItemList getAllFeatures() {
    return features.getAll();
  }

  public FeatureItemList getLocalizedFeatures(StringResolver resolver) {
    return features.resolve(resolver);
  }

  public Feature getFeatureByType(String type) {
    return features.findByType(type);
  }

  public Feature getFeatureById(String featureId) {
    return features.findById(featureId);
  }

  public App(JSONObject rep) {
    super(rep.toString());
    this.id = JsonParser.getString(rep, "id");
    this.features = new FeatureItemList(JsonParser.getJSONArray(rep, "features"));
    this.versionCheck = new VersionCheck(JsonParser.getJSONObject(rep, "plato_version", new JSONObject()));
    this.appConfig = new LanguageConfig(JsonParser.getJSONObject(rep, "app_config", new JSONObject()));
    this.categories = new CategoryList(JsonParser.getJSONArray(rep, "level_interests"));
    this.theme = new ThemeColors(JsonParser.getJSONObject(rep, "theme", new JSONObject()));
    this.splashImages = new DownloadList(JsonParser.getJSONArray(rep, "splash_images"));
    this.splashUrl = JsonParser.getString(rep, "splash_url");
    this.resources = new JsonStringMap(JsonParser.getJSONObject(rep, "resources", new JSONObject()));
    this.storeConfig = new StoreConfig(JsonParser.getJSONObject(rep, "store_config", new JSONObject()));
    this.locations = new LocationList(JsonParser.getJSONArray(rep, "locations"));
    this.isDemo = JsonParser.getBoolean(rep, "is_demo", false);
    this.name = JsonParser.getString(rep, "name");
    this.domainId = JsonParser.getString(rep, "domain_id");
    this.appLink = JsonParser.getString(rep, "app_link", "");
    this.platformId = JsonParser.getString(rep, "platform_id");
    this.status = JsonParser.getInteger(rep, "status", 0);
    this.appType = JsonParser.getInteger(rep, "app_type", 0);
    this.statusText = JsonParser.getString(rep, "status_text");
    this.cover = new ImageList(JsonParser.getJSONArray(rep, "cover"));
    this.additionalUserFields = new EntryList(JsonParser.getJSONArray(rep, "additional_user_fields"));
    this.additionalFieldGroups = new ProfileFieldList(JsonParser.getJSONArray(rep, "additional_field_groups"));
    this.userBadgeRules = new GroupRuleList(JsonParser.getJSONArray(rep, "user_badge_rules"));
    this.defaultUserFields = new ItemList2(JsonParser.getJSONArray(rep, "default_user_fields"));
    this.banner = new NavBanner(JsonParser.getJSONObject(rep,"banner", new JSONObject()));
    setTimestamp(JsonParser.getLong(rep, "database_id", -1L));
    setModified(JsonParser.getInteger(rep, "dirty", 1) == 1);
  }

  public boolean isBelowMinimum(int version) {
    return versionCheck.isBelowMinimum(version);
  }

  public boolean isDeprecated(int version) {
    return versionCheck.isDeprecated(version);
  }

  public boolean hasOtherLanguages() {
    return appConfig.getOtherLanguages().size() > 0;
  }

  public boolean supportsLanguage(String language) {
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
    EntryList entryList = this.additionalUserFields.filterActive();
    for (ProfileField2 group : this.additionalFieldGroups) {
      entryList.addAll(group.getAdditionalUserFields());
    }
    return entryList;
  }

  public ProfileFieldList getPopulatedGroups() {
    List<ProfileField2> filteredList = Filters.filter(this.additionalFieldGroups, new Predicate<ProfileField2>() {
      @Override
      public boolean matches(ProfileField2 item) {
        return !item.isKindOne() && item.getAdditionalUserFields().size() > 0;
      }
    });
    return new ProfileFieldList(filteredList);
  }

  public ProfileFieldList getGroupsForUser(final User user) {
    List<ProfileField2> filteredList = Filters.filter(this.additionalFieldGroups, new Predicate<ProfileField2>() {
      @Override
      public boolean matches(ProfileField2 item) {
        if (item.isKindOne()) {
          // a group qualifies as soon as the user has a value for any of its fields
          for (UserField userField : item.getAdditionalUserFields()) {
            if (StringUtils.isNotEmpty(user.getAdditionalField(userField.getId()))) {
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
    return additionalUserFields.filterActive().size() > 0;
  }

  public boolean hasActiveDefaultUserFields() {
    return getActiveDefaultUserFields().size() > 0;
  }

  @Override
  public int compareTo(Object compareTo) {
    return compareRank((App) compareTo);
  }

  @Override
  public String getKey() {
    return id;
  }

  public int compareRank(App compareTo) {
    return getRank() - compareTo.getRank();
  }

  @Override
  public int getRank() {
    return 0;
  }
}
