/*
 * Defines two callbacks, each receiving an array of permission strings.
 */
package app.permission;

public interface PermissionCallback {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);

}
