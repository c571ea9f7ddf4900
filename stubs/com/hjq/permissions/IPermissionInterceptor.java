// Stands in for XXPermissions' IPermissionInterceptor (com.hjq.permissions): the caller's own way of
// starting a permission request. Java, so overrides may take List or MutableList, nullable or not.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback);
}
