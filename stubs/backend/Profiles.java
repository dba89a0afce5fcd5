// Part of the backend stand-in (see BackendServer).
package backend;

public class Profiles {

    private final BackendServer server;

    Profiles(BackendServer server) {
        this.server = server;
    }
}
