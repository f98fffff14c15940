/*
 * Identifies one organisation by its platform, domain and organisation ids, and builds the server
 * URLs for that organisation's data from the configured base URL. Instances are immutable. They
 * are created through create or restored from a Parcel, where the three ids are written and read
 * back in the same fixed order. equals and hashCode compare all three ids, so two separately built
 * levels with the same ids are equal. The organisation id alone is also used elsewhere as the
 * suffix for per-organisation preference keys.
 */
package io.aida.plato;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.StringUtils;

import java.util.Objects;

public class OrganisationLevel implements Parcelable {

    private final String platformId;
    private final String domainId;
    private final String organisationId;

    public static OrganisationLevel create(String platformId, String domainId, String organisationId) {
        return new OrganisationLevel(platformId, domainId, organisationId);
    }

    private OrganisationLevel(String platformId, String domainId, String organisationId) {
        this.platformId = platformId;
        this.domainId = domainId;
        this.organisationId = organisationId;
    }

    /**
     * This no-argument constructor always throws, so it cannot be used to build an instance
     * without ids.
     */
    private OrganisationLevel() {
        throw new RuntimeException("Why call me, eh, why??");
    }

    public String getOrganisationId() {
        return organisationId;
    }

    public OrganisationService createStore(Context context) {
        return new OrganisationService(context, this);
    }

    public String getUrl() {
        return buildUrl();
    }

    /**
     * This builds base + "/platforms/p/domains/d/organisations/o.json", where p, d and o are the
     * three ids.
     */
    private String buildUrl() {
        return String.format(AppConfig.INSTANCE.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s.json",
                platformId,
                domainId,
                organisationId);
    }

    public String toJsonUrl(String featureId, String path) {
        return buildFeatureUrl(featureId, path) + ".json";
    }

    public String toJsonUrlForId(String path) {
        return buildFeatureUrl(null, path) + ".json";
    }

    /**
     * With an empty or null featureId, path goes straight under the organisation. Otherwise it is
     * nested under "feature_selections/<featureId>/". For example, featureId "f1" and path "posts"
     * give base + ".../organisations/o/feature_selections/f1/posts". path is joined to the format
     * string itself, not passed as an argument.
     */
    public String buildFeatureUrl(String featureId, String path) {
        if (StringUtils.isEmpty(featureId)) {

            return String.format(AppConfig.INSTANCE.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s/" + path, platformId, domainId, organisationId);

        } else {

            return String.format(AppConfig.INSTANCE.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s/feature_selections/%s/" + path, platformId, domainId, organisationId, featureId);

        }
    }

    /**
     * Parameters come in the order before, after, while the query string uses after, before. The
     * format arguments are ordered to match the query. For example, after "10", before "20" and
     * count "5" give ".../published.json?after=10&before=20&count=5".
     */
    public String publishedUrl(String featureId, String path, String before, String after, String count) {
        return String.format(buildFeatureUrl(featureId, path) + "/published.json?after=%s&before=%s&count=%s",
                after,
                before,
                count);
    }

    public String draftsUrl(String featureId, String path, String before, String after, String count) {
        return String.format(buildFeatureUrl(featureId, path) + "/drafts.json?after=%s&before=%s&count=%s",
                after,
                before,
                count);
    }

    public String prefixedId(String id) {
        return "organisation_" + id;
    }

    /**
     * Unlike the URLs, this leaves out the platform id and has no leading slash or extension.
     */
    public String getPath() {
        return "domains" + "/" + domainId + "/organisations/" + organisationId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ids go out as one three-element array in platform, domain, organisation order. The
     * Parcel constructor reads them back by the same indexes, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] r = new String[3];
        r[0] = platformId;
        r[1] = domainId;
        r[2] = organisationId;
        dest.writeStringArray(r);
    }

    /**
     * readStringArray fills an array sized to match what writeToParcel wrote. Here that is exactly
     * three entries.
     */
    public OrganisationLevel(Parcel s) {
        String[] r = new String[3];
        s.readStringArray(r);
        platformId = r[0];
        domainId = r[1];
        organisationId = r[2];
    }

    public static final Creator CREATOR = new Creator() {
        public OrganisationLevel createFromParcel(Parcel in) {
            return new OrganisationLevel(in);
        }

        public OrganisationLevel[] newArray(int size) {
            return new OrganisationLevel[size];
        }
    };

    @Override
    public String toString() {
        return "Level{" +
                "platformId='" + platformId + '\'' +
                ", domainId='" + domainId + '\'' +
                ", organisationId='" + organisationId + '\'' +
                '}';
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getDomainId() {
        return domainId;
    }

    /**
     * This returns the same value as getOrganisationId.
     */
    public String getOrganisationKey() {
        return organisationId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrganisationLevel)) return false;
        OrganisationLevel that = (OrganisationLevel) o;
        return Objects.equals(platformId, that.platformId) &&
                Objects.equals(domainId, that.domainId) &&
                Objects.equals(organisationId, that.organisationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(platformId, domainId, organisationId);
    }

    public String getOrganisationIdKey() {
        return "organisation_id";

    }
}
