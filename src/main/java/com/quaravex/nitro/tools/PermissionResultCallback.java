package com.quaravex.nitro.tools;

/** Called by PermissionResultHelper with the outcome of a permission request. */
public interface PermissionResultCallback {
    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);
}
