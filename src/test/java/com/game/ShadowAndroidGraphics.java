package com.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL, so libGDX's Android backend cannot ask it for OpenGL ES 2.0 before it
 * builds its view; this answers yes. No GL frame is drawn in the tests.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Always true, so the backend builds its GLES 2.0 view on any host.
        return true;
    }
}
