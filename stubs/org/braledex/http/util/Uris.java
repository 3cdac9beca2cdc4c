// Framework stand-in (see README).
package org.braledex.http.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class Uris {

    public static URI createUri(String scheme, String rawUserInfo, String host, int port, String rawPath,
            String rawQuery, String rawFragment, boolean preserveOriginalQueryString) throws URISyntaxException {
        StringBuilder uri = new StringBuilder(scheme).append("://");
        if (rawUserInfo != null) {
            uri.append(rawUserInfo).append('@');
        }
        uri.append(host);
        if (port > 0) {
            uri.append(':').append(port);
        }
        uri.append(rawPath);
        if (rawQuery != null) {
            String query = preserveOriginalQueryString
                    ? rawQuery
                    : new URI(null, null, null, new URI("?" + rawQuery).getQuery(), null).getRawQuery();
            uri.append('?').append(query);
        }
        if (rawFragment != null) {
            uri.append('#').append(rawFragment);
        }
        return new URI(uri.toString());
    }
}
