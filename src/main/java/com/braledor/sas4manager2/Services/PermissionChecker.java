package com.braledor.sas4manager2.Services;

import android.view.View;

/** Whether the logged-in manager holds a permission (names such as "prm_users_activate"). */
public class PermissionChecker {

    public static boolean HAS_PERMISSION(String permission) {
        return ApiUtils.AUTH_MODEL != null && ApiUtils.AUTH_MODEL.getClient().getPermissions() != null
                && ApiUtils.AUTH_MODEL.getClient().getPermissions().contains(permission);
    }

    /** Shows the view only when the manager holds the permission. */
    public static boolean HAS_PERMISSION(String permission, View view) {
        boolean has = HAS_PERMISSION(permission);
        view.setVisibility(has ? View.VISIBLE : View.GONE);
        return has;
    }

    /** Whether the manager holds exactly this permission. */
    public static boolean HAS_ABSOLUTE_PERMISSION(String permission) {
        return HAS_PERMISSION(permission);
    }

    /** Whether the manager is the server's admin: the top manager, with no manager above. */
    public static boolean HAS_PERMISSION_ADMIN() {
        return ApiUtils.AUTH_MODEL != null && ApiUtils.AUTH_MODEL.getClient().getParentId() == null;
    }
}
