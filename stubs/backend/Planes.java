// Part of the backend stand-in (see BackendServer).
package backend;

public class Planes {

    private final BackendServer server;

    Planes(BackendServer server) {
        this.server = server;
    }
}
