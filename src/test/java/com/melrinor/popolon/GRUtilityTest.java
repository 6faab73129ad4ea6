/*
 * Builds MainActivity before each test so the static helpers find its instance and context. The
 * tests then drive GRFileUtility and GRUtility against Robolectric's files, cache and external
 * directories. GRUtility reads the build mode from NativeSide.buildMode, which is static, so
 * tearDown puts back release's value to keep tests independent.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files, preferences and build mode, as the game calls them once MainActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class GRUtilityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        NativeSide.buildMode = GRUtility.BuildMode.RELEASE.getInt();
    }

    /**
     * Creates any missing parent directories; empty text makes a zero-length file.
     */
    static File write(File dir, String path, String text) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
        return f;
    }

    @Test
    public void pathsAndDownloadableSize() {
        // The full path is the files directory plus a separator, without the given name.
        assertEquals(activity.getFilesDir().getAbsolutePath() + File.separator, GRFileUtility.getFullPathFileName("save.dat"));
        // Directory, name, a dot and the extension are joined as given.
        assertEquals("/data/x/save.dat", GRFileUtility.getFullPathFileNameExt("/data/x/", "save", "dat"));
        assertTrue(GRFileUtility.checkDownloadable(1));
        // One byte fits, but asking for the whole free space is refused.
        assertFalse(GRFileUtility.checkDownloadable(activity.getFilesDir().getFreeSpace()));
    }

    @Test
    public void externalFilesCountOnlyWhenOneIsNotEmpty() throws IOException {
        File download = activity.getExternalFilesDir("Download/");
        // A zero-length file, even a nested one, does not count as an external file.
        write(download, "a/b/empty.bin", "");
        assertFalse(GRFileUtility.existsExternalFile());
        write(download, "a/data.bin", "x");
        assertTrue(GRFileUtility.existsExternalFile());
        GRFileUtility.deleteExternalFiles();
        // Deletion removes the Download directory itself, not only its contents.
        assertFalse(download.exists());
    }

    @Test
    public void moveExternalFilesToInternalThenMonsterSacToCache() throws IOException {
        File external = activity.getExternalFilesDir(null);
        String sac = "Download/common/sac/monster/";
        // One plain file plus four sac files: a plain monster file, timing.sac, one inside share,
        // and one whose name starts with BMN.
        write(external, "Download/common/data.bin", "data");
        write(external, sac + "m1.sac", "m1");
        write(external, sac + "timing.sac", "t");
        write(external, sac + "share/s.sac", "s");
        write(external, sac + "BMN1.sac", "b");

        assertTrue(GRFileUtility.moveExternalFilesToInternal());
        // Every file left the external directory, whether it went to internal files or to the
        // cache.
        assertEquals(0, external.listFiles().length);
        assertTrue(new File(activity.getFilesDir(), "Download/common/data.bin").isFile());
        File cached = new File(activity.getCacheDir(), sac);
        assertTrue(new File(cached, "m1.sac").isFile());
        // Only m1.sac goes to the cache; timing.sac, the share folder and the BMN file stay in
        // internal files.
        assertEquals(1, cached.list().length);
        File kept = new File(activity.getFilesDir(), sac);
        assertTrue(new File(kept, "timing.sac").isFile() && new File(kept, "share/s.sac").isFile() && new File(kept, "BMN1.sac").isFile());
        assertFalse(new File(kept, "m1.sac").exists());

        assertTrue(GRFileUtility.clearCacheFiles());
        // Clearing leaves the cache directory present but empty.
        assertEquals(0, activity.getCacheDir().list().length);
    }

    @Test
    public void preferencesAndTheirDefaults() {
        // Defaults for unset keys are an empty string, -1, and the caller's boolean.
        assertEquals("", GRFileUtility.getPreferenceStringValue("name"));
        assertEquals(-1, GRFileUtility.getPreferenceIntValue("count"));
        assertTrue(GRFileUtility.getPreferenceBooleanValue("flag", true));
        GRFileUtility.setPreferenceValue("name", "popo");
        GRFileUtility.setPreferenceValue("count", 7);
        GRFileUtility.setPreferenceBooleanValue("flag", false);
        assertEquals("popo", GRFileUtility.getPreferenceStringValue("name"));
        assertEquals(7, GRFileUtility.getPreferenceIntValue("count"));
        assertFalse(GRFileUtility.getPreferenceBooleanValue("flag", true));
        // The high-spec flag reads true on Robolectric's default device.
        assertTrue(GRFileUtility.getHighSpecFlag());
    }

    @Test
    public void buildModeFollowsTheNativeAnswer() {
        assertEquals(GRUtility.BuildMode.RELEASE, GRUtility.getBuildMode());
        assertFalse(GRUtility.isBuildModeDebugTest());
        // An unknown value such as 99 maps to NONE and does not count as debug or test.
        NativeSide.buildMode = 99;
        assertEquals(GRUtility.BuildMode.NONE, GRUtility.getBuildMode());
        assertFalse(GRUtility.isBuildModeDebugTest());
        NativeSide.buildMode = 2;
        assertFalse(GRUtility.isBuildModeDebugTest());
        // Values 0 and 1 count as debug or test, 2 does not, and 1 is TEST.
        NativeSide.buildMode = 0;
        assertTrue(GRUtility.isBuildModeDebugTest());
        NativeSide.buildMode = 1;
        assertEquals(GRUtility.BuildMode.TEST, GRUtility.getBuildMode());
        assertTrue(GRUtility.isBuildModeDebugTest());
    }
}
