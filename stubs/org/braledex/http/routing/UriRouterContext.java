// Framework stand-in (see README).
package org.braledex.http.routing;

import java.net.URI;

import org.braledex.services.context.Context;

public final class UriRouterContext extends Context {
    private String matchedUri;
    private String remainingUri;
    private URI originalUri;

    private UriRouterContext(Context parent) {
        super(parent);
    }

    public static Builder uriRouterContext(Context parent) {
        return new Builder(new UriRouterContext(parent));
    }

    public String getRemainingUri() {
        return remainingUri;
    }

    public record Builder(UriRouterContext context) {
        public Builder matchedUri(String matchedUri) {
            context.matchedUri = matchedUri;
            return this;
        }

        public Builder remainingUri(String remainingUri) {
            context.remainingUri = remainingUri;
            return this;
        }

        public Builder originalUri(URI originalUri) {
            context.originalUri = originalUri;
            return this;
        }

        public UriRouterContext build() {
            return context;
        }
    }
}
