/*
 * One user read from JSON: profile strings, point counters, optional standing, badge and home
 * location, nested lists such as groups, companies and tickets, and free-form additional fields.
 * At the end of construction the user adds itself to each parsed company's user list. The rule
 * methods check profile completeness, group membership, group rules and visibility conditions by
 * comparing this user's values, or another user's, without regard to case. getAttribute and the
 * additional fields give those checks access to any top-level or extra JSON key.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class User extends JsonModel implements Identified {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String status;
    private final String gender;
    private final String company;
    private final String designation;
    private final String facebookId;
    private final String phone;
    private final String assistantPhone;
    private final String about;
    private final String externalId;
    private final String salutation;
    private final String authenticationToken;
    private final String photoUrl;
    private final int points;
    private final int redeemedPoints;
    private final int monthlyPoints;
    private final int loginStatus;
    private final Standing standing;
    private final Tile badge;
    private final CountResult score;
    private final CategoryGroupList groups;
    private final TileList badges;
    private final AccessCodeList tickets;
    private final SessionData sessions;
    private final JobCategoryList jobCategories;
    private final BusinessList companies;
    private final boolean admin;
    private final boolean confirmed;
    private final Date dateOfBirth;
    private final LocationList locations;
    private final Location2 homeLocation;
    private final Integer appointmentCredits;
    private final JSONObject additionalFields;

    private float progress = 0;
    private float rating = 0;

    public User(JSONObject json) {
        super(json.toString());
        this.id = JsonParser.getString(json, "id");
        this.firstName = JsonParser.getString(json, "first_name");
        this.lastName = JsonParser.getString(json, "last_name");
        this.email = JsonParser.getString(json, "email");
        this.status = JsonParser.getString(json, "status");
        this.gender = JsonParser.getString(json, "gender");
        this.company = JsonParser.getString(json, "company");
        this.designation = JsonParser.getString(json, "designation");
        this.facebookId = JsonParser.getString(json, "fb_id");
        this.phone = JsonParser.getString(json, "phone");
        // Unlike the other profile strings, a missing "assistant_phone" becomes an empty string.
        this.assistantPhone = JsonParser.getString(json, "assistant_phone", "");
        this.about = JsonParser.getString(json, "about");
        this.externalId = JsonParser.getString(json, "external_id");
        this.salutation = JsonParser.getString(json, "salutation");
        this.authenticationToken = JsonParser.getString(json, "authentication_token");
        this.photoUrl = JsonParser.getString(json, "photo_url");
        this.points = JsonParser.getInt(json, "points", 0);
        this.redeemedPoints = JsonParser.getInt(json, "redeemed_points", 0);
        this.monthlyPoints = JsonParser.getInt(json, "monthly_points", 0);
        this.loginStatus = JsonParser.getInt(json, "login_status", 0);
        // standing stays null when "standing" is absent. The object is fetched once to test it and
        // again to build it, and callers of getStanding must handle null.
        this.standing = JsonParser.getObject(json, "standing", (JSONObject) null) == null ? null : new Standing(JsonParser.getObject(json, "standing", (JSONObject) null));
        // badge follows the same rule: null when "badge" is absent, otherwise a Tile built from
        // that object.
        this.badge = JsonParser.getObject(json, "badge", (JSONObject) null) == null ? null : new Tile(JsonParser.getObject(json, "badge", (JSONObject) null));
        // A missing "score" gives a CountResult built from an empty object, so getScoreText always
        // has a score to format.
        this.score = new CountResult(JsonParser.getObject(json, "score", new JSONObject()));
        this.groups = new CategoryGroupList(JsonParser.getArray(json, "groups"));
        this.badges = new TileList(JsonParser.getArray(json, "badges"));
        this.tickets = new AccessCodeList(JsonParser.getArray(json, "tickets"));
        this.sessions = new SessionData(JsonParser.getArray(json, "sessions"));
        this.jobCategories = new JobCategoryList(JsonParser.getArray(json, "job_categories"));
        this.companies = new BusinessList(JsonParser.getArray(json, "companies"));
        this.admin = JsonParser.getBoolean(json, "is_admin", false);
        // confirmed defaults to true when the key is absent, while admin defaults to false.
        this.confirmed = JsonParser.getBoolean(json, "confirmed", true);
        // Null when absent; hasMandatoryFields treats a null date of birth as missing.
        this.dateOfBirth = JsonParser.getDate(json, "date_of_birth", (Date) null);
        this.locations = new LocationList(JsonParser.getArray(json, "locations"));
        // homeLocation is null when "home_location" is absent or an empty object. The second
        // lookup's null default is only reached once the object is known to be non-empty.
        this.homeLocation = JsonParser.getObject(json, "home_location", new JSONObject()).length() == 0 ? null : new Location2(JsonParser.getObject(json, "home_location", (JSONObject) null));
        // -1 marks a missing "appointment_credits", so callers can tell it apart from a real count
        // of 0.
        this.appointmentCredits = JsonParser.getInt(json, "appointment_credits", -1);
        this.additionalFields = JsonParser.getObject(json, "additional_fields", new JSONObject());
        // Runs after every field is set and adds this user to the user list of each company parsed
        // from "companies".
        for (Business business : companies) {
            business.getUsers().add(this);
        }
    }

    public Integer getAppointmentCredits() {
        return appointmentCredits;
    }

    /**
     * Logged in only when "login_status" is exactly 1; the default of 0 means not logged in.
     */
    public boolean isLoggedIn() {
        return loginStatus == 1;
    }

    public Location2 getHomeLocation() {
        return homeLocation;
    }

    public LocationList getLocations() {
        return locations;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public AccessCodeList getTickets() {
        return tickets;
    }

    public SessionData getSessions() {
        return sessions;
    }

    public Standing getStanding() {
        return standing;
    }

    public String getPointsText() {
        return String.valueOf(points);
    }

    public String getRedeemedPointsText() {
        return String.valueOf(redeemedPoints);
    }

    /**
     * Available points are total minus redeemed. For example, 120 points with 45 redeemed gives
     * "75". The value goes negative when redeemed points exceed the total.
     */
    public String getAvailablePointsText() {
        return String.valueOf(points - redeemedPoints);
    }

    public String getMonthlyPointsText() {
        return String.valueOf(monthlyPoints);
    }

    public BusinessList getCompanies() {
        return companies;
    }

    public boolean isAdmin() {
        return admin;
    }

    public CategoryGroupList getGroups() {
        return groups;
    }

    /**
     * Formats the score total with a suffix. For example, a total of 30 gives "30 Points".
     */
    public String getScoreText() {
        return String.format("%s Points", String.valueOf(score.getTotal()));
    }

    public String getAbout() {
        return about;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Builds the authorization header value in the form Token token="U:<id>:<token>" from the user
     * id and the authentication token.
     */
    @Override
    public String getAuthorization() {
        return String.format("Token token=\"U:%s:%s\"", getId(), getAuthenticationToken());
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Tile getBadge() {
        return badge;
    }

    public TileList getBadges() {
        return badges;
    }

    public String getDesignation() {
        return designation;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Private, so the token leaves this class only inside getAuthorization's header string.
     */
    private String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Appends the last name after a space only when it is non-empty, then trims. For example,
     * "Ana" and "Lee" give "Ana Lee", and "Ana" with an empty last name gives "Ana".
     */
    public String getFullName() {
        String name = firstName;
        if (StringUtils.isNotEmpty(lastName)) {
            name += " " + lastName;
        }
        return name.trim();
    }

    /**
     * Reads one key from "additional_fields" and returns an empty string when it is absent.
     */
    public String getAdditionalField(String fieldName) {
        return JsonParser.getString(additionalFields, fieldName, "");
    }

    public JSONObject getAdditionalFields() {
        return additionalFields;
    }

    /**
     * Returns false at the first field marked mandatory whose additional field is empty. Fields
     * that are not mandatory are ignored, and an empty field list returns true.
     */
    public boolean isProfileComplete(ItemList2 mandatoryProfileFields) {
        for (ProfileField field : mandatoryProfileFields) {
            if (field.isMandatory() && StringUtils.isEmpty(getAdditionalField(field.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each config can mark profile fields as mandatory; && binds tighter than ||, so every flag is
     * checked only against its own field. The first config that requires a field the user left
     * empty makes the result false, and an empty config list gives true.
     */
    public boolean hasMandatoryFields(ProfileConfigList profileConfigs) {
        for (ProfileConfig config : profileConfigs) {
            if (config.isPhoneMandatory() && StringUtils.isEmpty(phone) || config.isLastNameMandatory() && StringUtils.isEmpty(lastName)
                    || config.isCompanyMandatory() && StringUtils.isEmpty(company) || config.isAboutMandatory() && StringUtils.isEmpty(about)
                    || config.isStatusMandatory() && StringUtils.isEmpty(status) || config.isDateOfBirthMandatory() && dateOfBirth == null
                    || config.isDesignationMandatory() && StringUtils.isEmpty(designation)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one of the user's groups is featured; with no groups it is false.
     */
    public boolean hasFeaturedGroup() {
        for (CategoryGroup featuredGroup : groups) {
            if (featuredGroup.isFeatured()) {
                return true;
            }
        }
        return false;
    }

    public String getAssistantPhone() {
        return assistantPhone;
    }

    /**
     * A rule applies when this user matches its from-group and the target matches its to-group. A
     * rule without a comparison matches at once. A rule with a comparison matches only if that
     * field agrees between both users; otherwise the scan goes on to the next rule. No rules, or
     * none that match, give false.
     */
    public boolean matchesAnyRule(User target, GroupRuleList groupRules) {
        for (GroupRule groupRule : groupRules) {
            if (groupRule.getFromGroup().matches(this) &&
                    groupRule.getToGroup().matches(target)) {

                if (groupRule.getComparison() != null) {
                    if (matchesRule(groupRule.getComparison(), target)) {
                        return true;
                    }
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the same field of both users, ignoring case: an additional field when the reference
     * says so, otherwise a top-level attribute. An empty value on this user never matches, even if
     * the target's value is also empty.
     */
    private boolean matchesRule(FieldReference fieldReference, User target) {
        if (fieldReference.isAdditional()) {
            String additionalKey = fieldReference.getAdditionalKey();
            String source = getAdditionalField(additionalKey);
            if (StringUtils.isNotEmpty(source) &&
                    source.equalsIgnoreCase(target.getAdditionalField(additionalKey))) {
                return true;
            }
        } else {
            String attribute = fieldReference.getFieldName();
            String source = getAttribute(attribute);
            if (StringUtils.isNotEmpty(source) &&
                    source.equalsIgnoreCase(target.getAttribute(attribute))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares ids only, so a separate CategoryGroup object with the same id still counts as
     * membership.
     */
    public boolean belongsToGroup(CategoryGroup categoryGroup) {
        for (CategoryGroup group : groups) {
            if (group.getId().equals(categoryGroup.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same id scan as belongsToGroup, but takes a bare group id string.
     */
    public boolean isInGroup(String groupId) {
        for (CategoryGroup group : groups) {
            if (group.getId().equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every condition must match; the first mismatch returns false, and an empty list returns
     * true.
     */
    public boolean matchesAllConditions(ConditionList visibilityRule) {
        for (Condition condition : visibilityRule) {
            if (!matchesCondition(condition)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the condition's value, ignoring case, with either an additional field or a
     * top-level attribute. A missing top-level attribute fails the match unless the condition's
     * value equals what getString returns for an absent key.
     */
    private boolean matchesCondition(Condition condition) {
        if (condition.isAdditional()) {
            String value = getAdditionalField(condition.getAdditionalKey());
            return condition.getValue().equalsIgnoreCase(value);
        } else {
            return condition.getValue().equalsIgnoreCase(getAttribute(condition.getFieldName()));
        }
    }

    // Reads a top-level attribute from the raw JSON this user was built from.
    public String getAttribute(String attribute) {
        // Parses the stored JSON text again on every call, so each attribute lookup costs a full
        // parse.
        return JsonParser.getString(JsonParser.parse(json), attribute);
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Each required id is satisfied either by a group with that id or by a company with that id,
     * and the first id that is satisfied by neither returns false. For example, the ids "g1" and
     * "c7" pass for a user in group g1 who works for company c7. An empty list returns true.
     */
    public boolean hasAllRequiredGroups(StringList requiredIds) {
        for (String requiredId : requiredIds) {
            boolean found = isInGroup(requiredId);
            for (Business company : companies) {
                found = found || requiredId.equals(company.getId());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
