/*
 * Models one app feature parsed from JSON or assembled in code, and maps its feature type to the
 * repository that loads that feature's data. createScreen compares featureType against a fixed set
 * of type names and constructs the matching repository with the caller's Context, this feature's
 * id and the organisation level; some known types and every unrecognised type give null. Features
 * order by position through compareTo. Sub-features, cover, icon and config are built as nested
 * models, with icon and config falling back to empty JSON objects when their keys are missing.
 */
package io.aida.plato.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository2.AssessmentRepository;
import io.aida.plato.repository2.BlogRepository2;
import io.aida.plato.repository2.CatalogueRepository;
import io.aida.plato.repository2.ConnectRepository;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.repository2.ExhibitorLoader;
import io.aida.plato.repository.FaqsRepository;
import io.aida.plato.repository2.ForumsRepository;
import io.aida.plato.repository2.GalleriesRepository;
import io.aida.plato.repository2.InfosRepository;
import io.aida.plato.repository2.MarketplaceHomesRepository;
import io.aida.plato.repository2.PollsService;
import io.aida.plato.repository2.PresentationsService;
import io.aida.plato.repository2.PuzzleRepository;
import io.aida.plato.repository2.QuizRepository;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.SocialRepository;
import io.aida.plato.repository2.SpeakerRepository;
import io.aida.plato.repository2.SpinwheelRepository;
import io.aida.plato.repository2.SponsorCategoryRepository;
import io.aida.plato.repository2.SurveyRepository;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.repository2.WebViewRepository;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class Feature extends JsonModel implements Comparable {

    private final String id;
    private final int position;
    private final String featureType;
    private final String name;
    private final FeatureItemList subFeatures;
    private final Icon icon;
    private final String color;
    private final boolean hidden;
    private final ImageList cover;
    /**
     * Raw per-feature settings, read by key through FeatureConfig's typed getters.
     */
    private final FeatureConfig config;

    @Override
    public int compareTo(Object another1) {
        return comparePosition((Feature) another1);
    }

    /**
     * Position defaults to 0 and hidden to false; icon and config are built from empty objects
     * when absent, so getIcon and getConfig return non-null values after this constructor.
     */
    public Feature(JSONObject json) {
        super(json.toString());

        id = JsonParser.getString(json, "id");
        position = JsonParser.getInt(json, "position", 0);
        featureType = JsonParser.getString(json, "feature_type");
        name = JsonParser.getString(json, "name");
        color = JsonParser.getString(json, "color");
        hidden = JsonParser.getBoolean(json, "hidden", false);
        subFeatures = new FeatureItemList(JsonParser.getArray(json, "sub_features"));
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        icon = new Icon(JsonParser.getObject(json, "icon", new JSONObject()));
        config = new FeatureConfig(JsonParser.getObject(json, "config", new JSONObject()));
    }

    /**
     * Builds a feature in code. The stored JSON string comes from toJson and carries id, position,
     * type, name, color, hidden, icon and sub-features, but neither config nor cover.
     */
    public Feature(String id, int position, String featureType, String name, FeatureItemList subFeatures, String color,
                   Icon icon, boolean hidden, FeatureConfig config) {
        super(toJson(id, position, featureType, name, color, hidden, icon, subFeatures).toString());
        this.id = id;
        this.position = position;
        this.featureType = featureType;
        this.name = name;
        this.subFeatures = subFeatures;
        this.color = color;
        this.icon = icon;
        this.hidden = hidden;
        this.config = config;

        // Features created this way start with an empty cover, so hasCover returns false for them.
        this.cover = new ImageList(new JSONArray());
    }

    /**
     * Every field gets an empty string, zero, false or an empty nested model, and the stored JSON
     * string is empty.
     */
    private Feature() {
        super("");
        this.id = "";
        this.position = 0;
        this.featureType = "";
        this.name = "";
        this.color = "";
        this.hidden = false;
        this.icon = new Icon(new JSONObject());
        this.config = new FeatureConfig(new JSONObject());

        this.subFeatures = new FeatureItemList(new JSONArray());
        this.cover = new ImageList(new JSONArray());
    }

    public FeatureConfig getConfig() {
        return this.config;
    }

    /**
     * Creates the repository for this feature's type, or null when the type has none.
     */
    public BaseRepository createScreen(Context context, OrganisationLevel organisationLevel) {
        // Each branch is an exact, case-sensitive match on featureType, so "info" matches none of
        // them and falls through to null.
        if (isType("Info")) {
            return new InfosRepository(context, id, organisationLevel);
        } else if (isType("Timeline")) {
            return new TimelineRepository(context, id, organisationLevel);
        } else if (isType("Blogs")) {
            return new BlogRepository2(context, id, organisationLevel);
        } else if (isType("Faqs")) {
            return new FaqsRepository(context, id, organisationLevel);
        } else if (isType("Gallery")) {
            return new GalleriesRepository(context, id, organisationLevel);
        } else if (isType("Sponsors")) {
            return new SponsorCategoryRepository(context, id, organisationLevel);
        } else if (isType("Exhibitors")) {
            return new ExhibitorLoader(context, id, organisationLevel);
        } else if (isType("Polls")) {
            return new PollsService(context, id, organisationLevel);
        } else if (isType("WebViews")) {
            return new WebViewRepository(context, id, organisationLevel);
        } else if (isType("Profile")) {
            // Profile and FeatureGroup are recognised but have no repository, so callers get null
            // just as for an unknown type and must check for it.
            return null;
        } else if (isType("FeatureGroup")) {
            return null;
        } else if (isType("Agenda")) {
            return new SessionRepository(context, id, organisationLevel);
        } else if (isType("EventCalendar")) {
            return new EventCalendarRepository(context, id, organisationLevel);
        } else if (isType("Connect")) {
            return new ConnectRepository(context, id, organisationLevel);
        } else if (isType("Speakers")) {
            return new SpeakerRepository(context, id, organisationLevel);
        } else if (isType("Documents")) {
            return new CatalogueRepository(context, id, organisationLevel);
        } else if (isType("Spinwheel")) {
            return new SpinwheelRepository(context, id, organisationLevel);
        } else if (isType("Quiz")) {
            return new QuizRepository(context, id, organisationLevel);
        } else if (isType("Assessments")) {
            return new AssessmentRepository(context, id, organisationLevel);
        } else if (isType("Surveys")) {
            return new SurveyRepository(context, id, organisationLevel);
        } else if (isType("Social")) {
            return new SocialRepository(context, id, organisationLevel);
        } else if (isType("Presentations")) {
            return new PresentationsService(context, id, organisationLevel);
        } else if (isType("Forum")) {
            return new ForumsRepository(context, id, organisationLevel);
        } else if (isType("MarketplaceHome")) {
            return new MarketplaceHomesRepository(context, id, organisationLevel);
        } else if (isType("Puzzle")) {
            return new PuzzleRepository(context, id, organisationLevel);
        } else {
            return null;
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public ImageList getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getName() {
        return name;
    }

    public FeatureItemList getSubFeatures() {
        return subFeatures;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public boolean hasCover() {
        // Unlike Document.hasCover there is no null check; every constructor assigns cover.
        return !cover.isEmpty();
    }

    public boolean isType(String type) {
        return featureType.equals(type);
    }

    public boolean isIconType(String type) {
        // Icon types compare ignoring case, unlike isType: an icon type of "IMAGE" matches
        // "image".
        return icon.getType().equalsIgnoreCase(type);
    }

    public int comparePosition(Feature another) {
        // The sign of the difference gives the order: positions 3 and 5 give -2, placing the first
        // feature ahead.
        return getPosition() - another.getPosition();
    }

    /**
     * Serialises the given values into a JSONObject, re-parsing the icon and each sub-feature from
     * their string forms, so each must yield valid JSON text.
     */
    private static JSONObject toJson(String id, int position, String featureType, String name, String color,
                                     boolean hidden, Icon icon, FeatureItemList subFeatures) {
        try {
            JsonBuilder builder = new JsonBuilder();
            builder.put("id", id);
            builder.put("position", position);
            builder.put("feature_type", featureType);
            builder.put("name", name);
            builder.put("color", color);
            builder.put("hidden", hidden);
            builder.put("icon", new JSONObject(icon.toString()));

            JsonArrayBuilder subFeaturesBuilder = new JsonArrayBuilder();
            // Sub-features keep their list order in the "sub_features" array.
            for (final Feature subFeature : subFeatures) {
                subFeaturesBuilder.add(new JSONObject(subFeature.toString()));
            }
            builder.put("sub_features", subFeaturesBuilder.build());

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
