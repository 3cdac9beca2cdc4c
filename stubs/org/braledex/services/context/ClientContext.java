// Framework stand-in (see README).
package org.braledex.services.context;

import java.security.cert.Certificate;

public final class ClientContext extends Context {
    private String remoteUser;
    private String remoteAddress;
    private int remotePort;
    private boolean secure;
    private Certificate[] certificates;
    private String userAgent;
    private String localAddress;
    private int localPort;

    private ClientContext(Context parent) {
        super(parent);
    }

    public static Builder buildExternalClientContext(Context parent) {
        return new Builder(new ClientContext(parent));
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public record Builder(ClientContext context) {
        public Builder remoteUser(String remoteUser) {
            context.remoteUser = remoteUser;
            return this;
        }

        public Builder remoteAddress(String remoteAddress) {
            context.remoteAddress = remoteAddress;
            return this;
        }

        public Builder remotePort(int remotePort) {
            context.remotePort = remotePort;
            return this;
        }

        public Builder secure(boolean secure) {
            context.secure = secure;
            return this;
        }

        public Builder certificates(Certificate[] certificates) {
            context.certificates = certificates;
            return this;
        }

        public Builder userAgent(String userAgent) {
            context.userAgent = userAgent;
            return this;
        }

        public Builder localAddress(String localAddress) {
            context.localAddress = localAddress;
            return this;
        }

        public Builder localPort(int localPort) {
            context.localPort = localPort;
            return this;
        }

        public ClientContext build() {
            return context;
        }
    }
}
