// Part of the backend stand-in (see BackendServer).
package backend;

public class Shares {

    private final BackendServer server;

    Shares(BackendServer server) {
        this.server = server;
    }
}
