/*
 * Tests AppUtils on Robolectric's Android. formatTime is checked against java.time formatting in
 * the JVM default zone, and writeLog against the day's file under the external files directory.
 * writeLog is also called with no external storage, and getAppName with a label set directly on
 * the package info.
 */
package com.talrabex.uniplugin_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats the millisecond instant with the given pattern in the default zone, so the expected
     * string uses the same zone as the code under test and does not depend on the machine's
     * location.
     */
    private static String local(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(time));
    }

    @Test
    public void formatTimeTakesTheDefaultPatternThenTheGivenOne() {
        long time = 1714566896789L;
        // An empty pattern is expected to fall back to the seconds-precision default. The next
        // assertion shows that a non-empty pattern is used as given, here dropping the seconds.
        assertEquals(local(time, "yyyy-MM-dd HH:mm:ss"), AppUtils.formatTime(time, ""));
        assertEquals(local(time, "yyyy/MM/dd HH:mm"), AppUtils.formatTime(time, "yyyy/MM/dd HH:mm"));
    }

    @Test
    public void writeLogAppendsOneLinePerCallToTheDaysFile() throws Exception {
        AppUtils.writeLog(app, "first");
        AppUtils.writeLog(app, "second");

        // The name uses LocalDate.now() in ISO form (yyyy-MM-dd). Both writes and this lookup must
        // fall on the same day to find one file with both lines.
        File log = new File(app.getExternalFilesDir(null),
                "Logs/AmapLog_" + LocalDate.now() + ".txt");
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // Each line is expected to hold the time of day with milliseconds, a full-width bracket, a
        // colon and the message. Because the second line follows the first, the second call
        // appended rather than overwrote.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d \\d{3}】: first"));
        assertTrue(lines.get(1), lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d \\d{3}】: second"));
    }

    @Test
    public void writeLogWritesNothingWithoutExternalStorage() {
        // With getExternalFilesDir returning null, the test passes only if writeLog returns
        // without throwing. There is no file to inspect.
        AppUtils.writeLog(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        }, "lost");
    }

    @Test
    public void getAppNameReadsAPlainStringLabel() {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Setting labelRes to 0 and a nonLocalizedLabel leaves the plain string as the only label
        // source getAppName can return.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Plain";
        assertEquals("Plain", AppUtils.getAppName(app));
    }
}
