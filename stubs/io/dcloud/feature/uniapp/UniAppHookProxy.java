/*
 * Stand-in for the uni-app runtime's hook type, which no registry serves. It holds only the two
 * hooks that AMapModule_AppProxy writes: the runtime calls onCreate at app start and
 * onSubProcessCreate when a subprocess starts.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
