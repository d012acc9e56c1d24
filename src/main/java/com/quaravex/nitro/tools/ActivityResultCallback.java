package com.quaravex.nitro.tools;

import android.content.Intent;

/** Called by ActivityResultHelper with a matching activity result. */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
