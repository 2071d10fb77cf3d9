// Stand-in for com.jakewharton:process-phoenix (served as an AAR only): restarts the app by
// starting its launch activity in a new task and ending this process.
package com.jakewharton.processphoenix;

import android.content.Context;
import android.content.Intent;

public final class ProcessPhoenix {
    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }
}
