/*
 * Holds a page title and body that Gson maps under the names title and body; the masked
 * constructor lets callers default either field to an empty string.
 */
package app.navigation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class PageContent {
    public PageContent() {
        // Mask 3 sets bits 1 and 2, so both fields start as empty strings, not null.
        this(null, null, 3, null);
    }

    public PageContent(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Expose
    @SerializedName(value = "title")
    public String title;
    @Expose
    @SerializedName(value = "body")
    public String body;

    public final String getBody() {
        return this.body;
    }

    public final String getTitle() {
        return this.title;
    }

    // Bits set in mask replace the matching argument with an empty string.
    public PageContent(String title, String body, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : title, (mask & 2) != 0 ? "" : body);
    }
}
