/*
 * Hooks into app startup through the uni-app proxy, with both creation callbacks left empty.
 */
package com.talrabex.uniplugin_amap;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AMapModule_AppProxy implements UniAppHookProxy {
    public void onCreate(Application application) {
    }

    public void onSubProcessCreate(Application application) {
    }
}
