// Stand-in for the Bukkit 1.8 API: something that holds permissions.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean hasPermission(String name);
}
