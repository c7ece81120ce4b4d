// Stand-in for the PermissionsEx plug-in: made once for each stand-in server, it holds the
// permission manager that the plug-in asks.
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionManager;

public class PermissionsEx {
    private static PermissionManager manager;

    public PermissionsEx() {
        manager = new PermissionManager();
    }

    public static PermissionManager getPermissionManager() {
        return manager;
    }
}
