// Part of the backend stand-in (see BackendServer).
package backend;

public class Social {

    private final BackendServer server;

    Social(BackendServer server) {
        this.server = server;
    }
}
