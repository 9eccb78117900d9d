package com.vellario.gttax.utils.permission;

/**
 * Passed to BaseActivity.requestAppPermissions. onGranted runs once every permission asked for is
 * granted. permissionName is shown to the user when a permission is refused. With force set, a
 * refusal cannot be skipped: cancelling the permission dialog closes the screen.
 */
public abstract class PermissionHandler {

    private String permissionName;
    private boolean force;

    public abstract void onGranted();

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
