// Part of the backend stand-in (see BackendServer).
package backend;

public class Tools {

    private final BackendServer server;

    Tools(BackendServer server) {
        this.server = server;
    }
}
