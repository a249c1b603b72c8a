/*
 * Stand-in for the uni-app runtime's entry screen, the app's launcher activity, which no registry
 * serves. It draws nothing; ForegroundService's notification opens it.
 */
package io.dcloud.feature.uniapp;

import android.app.Activity;

public class RuntimeEntryActivity extends Activity {
}
