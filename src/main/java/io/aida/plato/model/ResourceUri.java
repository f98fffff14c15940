/*
 * Splits a resource URI string into a one-letter kind, taken from the first character of the
 * scheme, with the rest of the scheme kept as a suffix. It also keeps the host and the path
 * without its leading slash. The kind tests compare that first character exactly, so the check is
 * case-sensitive. The segment getters read fixed positions from the path.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;

import java.net.URI;

public class ResourceUri {

    private final String kind;

    private final String suffix;

    private final String host;

    private final String path;

    public ResourceUri(String resourceUriString) {
        URI resourceUri = URI.create(resourceUriString);
        String scheme = resourceUri.getScheme();
        kind = scheme.substring(0, 1);
        suffix = scheme.substring(1);
        host = resourceUri.getHost();
        String p = resourceUri.getPath();
        if (StringUtils.isNotEmpty(p)) {
            this.path = p.substring(1);
        } else {
            this.path = "";
        }
    }


    public boolean isKindB() {
        return "b".equals(kind);
    }

    public boolean isKindC() {
        return "c".equals(kind);
    }

    public boolean isKindD() {
        return "d".equals(kind);
    }

    public boolean isKindE() {
        return "e".equals(kind);
    }

    public boolean isKindF() {
        return "f".equals(kind);
    }

    public boolean isKindM() {
        return "m".equals(kind);
    }

    public boolean isKindP() { return "p".equals(kind); }

    public boolean isKindJ() { return "j".equals(kind); }

    /**
     * This needs an uppercase "Q" kind and looks for "like" anywhere in the path.
     */
    public boolean isLike() {
        return "Q".equals(kind) && path.contains("like");
    }

    public boolean isComments() {
        return "Q".equals(kind) && path.contains("comments");
    }

    /**
     * Kinds b and e, and any kind not tested here, count as not actionable. A "Q" URI is
     * actionable only if its path contains "like" or "comments".
     */
    public boolean isNotActionable() {
        return !(isKindP() || isKindF() || isKindD() || isKindJ() || isKindM() || isKindC() || isLike() || isComments());
    }

    /**
     * This is true when the URI has no host, either null or empty.
     */
    public boolean isDismissOnly() {
        return StringUtils.isEmpty(host);
    }


    /**
     * With an empty path, this returns "".
     */
    public String getFirstSegment() {
        return path.split("/")[0];
    }

    /**
     * This throws ArrayIndexOutOfBoundsException when the path has fewer than three segments. For
     * example, "a/b" has only two.
     */
    public String getThirdSegment() {
        return path.split("/")[2];
    }

    /**
     * This needs at least four segments. For example, "a/b/c/d" gives "d".
     */
    public String getFourthSegment() {
        return path.split("/")[3];
    }



    public String getSuffix() {
        return suffix;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

}
