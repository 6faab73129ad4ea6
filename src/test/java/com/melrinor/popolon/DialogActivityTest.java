/*
 * Checks DialogActivity under Robolectric when it is started with a message extra. Its launch
 * button opens MainActivity and stops the timer. Its close button, or 13 seconds without input,
 * finishes the activity and exits with status 0. A security manager turns System.exit into a
 * SecurityException, so run can report the exit as a string instead of ending the JVM.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    DialogActivity activity;
    AlertDialog dialog;

    /** Turns System.exit into an exception, so that it never ends the test JVM. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        /**
         * Permits every other check, so installing the manager does not deny operations the tests
         * need.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void setUp() {
        // Installed before the activity is built, so an exit at any point in a test is caught.
        System.setSecurityManager(new NoExit());
        activity = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("message", "A new event has begun")).setup().get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        // Removed so that later tests and the JVM itself can exit normally.
        System.setSecurityManager(null);
    }

    /** Runs the main looper, for a button's click or the timer, and returns how it ended. */
    static String run(Duration time) {
        try {
            // idleFor advances the main looper's clock and runs whatever comes due; an exit inside
            // those tasks throws out of it.
            shadowOf(Looper.getMainLooper()).idleFor(time);
            return "running";
        } catch (SecurityException e) {
            return e.getMessage();
        }
    }

    @Test
    public void showsTheMessageAndLaunchStopsTheTimer() {
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Popolon Game", shown.getTitle().toString());
        assertEquals("A new event has begun", shown.getMessage().toString());
        assertEquals(R.drawable.icon, shown.getIconId());
        assertEquals("起動する", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Fourteen seconds passes the 13-second timer, so a result of running means the launch
        // click cancelled it.
        assertEquals("running", run(Duration.ofSeconds(14)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Exact equality, so no flags other than these two are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeEndsTheProcess() {
        assertEquals("閉じる", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero time still runs the tasks already queued, which is where the click takes effect.
        assertEquals("exit 0", run(Duration.ZERO));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerEndsTheProcessAfter13Seconds() {
        // Nothing happens by 12 seconds and the exit comes by 13, so the timer fires in that last
        // second.
        assertEquals("running", run(Duration.ofSeconds(12)));
        assertEquals("exit 0", run(Duration.ofSeconds(1)));
        assertTrue(activity.isFinishing());
        // Timing out starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
