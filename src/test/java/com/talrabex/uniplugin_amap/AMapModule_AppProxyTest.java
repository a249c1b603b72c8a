/*
 * Checks that the app's plugin registration, read through UniAppHostExample.createHooks, names
 * exactly one hooks class, AMapModule_AppProxy, created by name. It then calls both hooks and
 * expects neither to start a service or post a notification.
 */
package com.talrabex.uniplugin_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.dcloud.feature.uniapp.UniAppHookProxy;

@RunWith(RobolectricTestRunner.class)
public class AMapModule_AppProxyTest {
    @Test
    public void theRegisteredHookIsCreatedByNameAndItsHooksDoNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<UniAppHookProxy> hooks = UniAppHostExample.createHooks(app);
        assertEquals(1, hooks.size());
        assertTrue(hooks.get(0) instanceof AMapModule_AppProxy);

        hooks.get(0).onCreate(app);
        hooks.get(0).onSubProcessCreate(app);
        // getNextStartedService returns null only when no startService call was recorded, so a
        // service started by either hook fails this assertion.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
