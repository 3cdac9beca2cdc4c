// Framework stand-in (see README).
package org.braledex.http.handler;

import java.time.Duration;

import org.braledex.http.io.Buffer;
import org.braledex.util.Factory;
import org.braledex.util.Option;

public final class HttpClientHandler {
    public static final Option<Factory<Buffer>> OPTION_TEMPORARY_STORAGE =
            Option.withDefault(() -> new Buffer(8 * 1024 * 1024));
    public static final Option<Duration> OPTION_CONNECT_TIMEOUT = Option.withDefault(Duration.ofSeconds(10));
    public static final Option<Duration> OPTION_SO_TIMEOUT = Option.withDefault(Duration.ofSeconds(10));
    public static final Option<Integer> OPTION_MAX_CONNECTIONS = Option.withDefault(64);

}
