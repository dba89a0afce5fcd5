// Part of the backend stand-in (see BackendServer).
package backend;

public class MainScreen {

    private final BackendServer server;

    MainScreen(BackendServer server) {
        this.server = server;
    }
}
