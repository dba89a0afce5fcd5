// Part of the backend stand-in (see BackendServer).
package backend;

public class Scenes {

    private final BackendServer server;

    Scenes(BackendServer server) {
        this.server = server;
    }
}
