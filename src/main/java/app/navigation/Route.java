/*
 * Describes a page to open as a path plus a JSON string of arguments, and maps opening codes to
 * such routes. Companion.resolve, reached through the shared COMPANION instance, switches on the
 * code and builds a Route with empty arguments; toJson serializes a route with Gson. equals and
 * hashCode compare both fields, so two routes with the same path and arguments count as one key.
 */
package app.navigation;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Route {
    /**
     * Single instance through which callers reach resolve.
     */
    public static final Companion COMPANION = new Companion(null);
    public Route(String targetPagePath, String argumentStringJSON) {
        this.path = targetPagePath;
        this.argumentStringJSON = argumentStringJSON;
    }

    // Bit 2 in mask replaces argumentStringJSON with an empty string.
    public Route(String path, String argumentStringJSON, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is not read, so path is always kept as given.
        this(path, (mask & 2) != 0 ? "" : argumentStringJSON);
    }

    @SerializedName(value = "path")
    public final String path;
    @SerializedName("argumentStringJSON")
    public final String argumentStringJSON;

    public final String toJson() {
        // A new Gson is built on each call; it writes path and argumentStringJSON under their
        // SerializedName keys and leaves out the static COMPANION, which Gson skips by default.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Route) {
                Route other = (Route) o;
                // areEqual treats two nulls as equal, so fields left null still match.
                if (Intrinsics.areEqual(this.path, other.path) && Intrinsics.areEqual(this.argumentStringJSON, other.argumentStringJSON)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String path = this.path;
        // Null fields hash as 0; path is weighted by 31, so swapping the two values usually
        // changes the result.
        int result = (path != null ? path.hashCode() : 0) * 31;
        String argumentStringJSON = this.argumentStringJSON;
        return result + (argumentStringJSON != null ? argumentStringJSON.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Page(targetPagePath=" + this.path + ", argumentStringJSON=" + this.argumentStringJSON + ")";
    }

    public static final class Companion {

        /** Maps an opening code to the route of its page. */
        public final Route resolve(String code) throws Exception {
            Route route;
            // Switching on a null code throws NullPointerException before any case is tried.
            switch (code) {
                case "loan-accept":
                    // Mask 2 turns the null argument into an empty string, as in every case below.
                    route = new Route("/cashloan-withdraw-confirmation", null, 2, null);
                    return route;
                case "wd-btf-rejected":
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                case "loan-reject":
                    route = new Route("/cashloan-kyc-rejected", null, 2, null);
                    return route;
                case "gql-logger-list":
                    route = new Route("/gql-logger-list", null, 2, null);
                    return route;
                case "loan-apply":
                    // Several codes, such as loan-apply, loan-done and payment-reject, all open
                    // the same /cashloan path.
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                case "loan-repay":
                    route = new Route("/cashloan-repayment-success", null, 2, null);
                    return route;
                case "loan-rejected":
                    route = new Route("/cashloan-kyc-rejected", null, 2, null);
                    return route;
                case "wd-btf-verified":
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                case "loan-done":
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                case "loan-kyc":
                    route = new Route("/cashloan-kyc-pending", null, 2, null);
                    return route;
                case "payment-reject":
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                case "wd-btf-under-verif":
                    route = new Route("/cashloan", null, 2, null);
                    return route;
                default:
                    break;
            }

            // Reached for any code not listed above, so callers must handle the checked Exception.
            throw new Exception("Code " + code + " is not defined in opening page");
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
