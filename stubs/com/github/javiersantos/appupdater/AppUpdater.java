// Stand-in for AppUpdater (com.github.javiersantos.appupdater), not served by Maven Central: an
// app-store update check. No store is reachable here, so it finds no update and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public void start() {
    }
}
