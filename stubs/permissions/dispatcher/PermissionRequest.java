// Stand-in for PermissionsDispatcher (permissions.dispatcher, not served): a pending ask, to go on with or drop.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
