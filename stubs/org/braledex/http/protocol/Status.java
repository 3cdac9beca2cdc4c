// Framework stand-in (see README).
package org.braledex.http.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Status {
    private static final Map<Integer, Status> KNOWN = new ConcurrentHashMap<>();

    public static final Status SWITCHING_PROTOCOLS = known(101);
    public static final Status OK = known(200);
    public static final Status BAD_REQUEST = known(400);
    public static final Status PAYLOAD_TOO_LARGE = known(413);
    public static final Status INTERNAL_SERVER_ERROR = known(500);
    public static final Status BAD_GATEWAY = known(502);

    private final int code;

    private Status(int code) {
        this.code = code;
    }

    private static Status known(int code) {
        return KNOWN.computeIfAbsent(code, Status::new);
    }

    public static Status valueOf(int code) {
        return KNOWN.getOrDefault(code, new Status(code));
    }

    public int getCode() {
        return code;
    }
}
