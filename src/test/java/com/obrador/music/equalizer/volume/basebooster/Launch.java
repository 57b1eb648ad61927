/*
 * Test helpers that launch the app from the splash screen, click views and then run the main
 * looper so posted work finishes. They also read private activity fields by reflection and detect
 * System.exit without ending the test JVM. main() grants the audio and storage permissions before
 * anything is created, so MainActivity starts with them held.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

import static org.robolectric.Shadows.shadowOf;

/** Taps through the app from its launcher activity, as a user would. */
final class Launch {
    private Launch() {
    }

    static ActivityController<SplashActivity> splash() {
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // views have been laid out before tests click them.
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The start screen's Start button, then the main screen it opens, focused. */
    static ActivityController<MainActivity> main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = splash().get();
        splash.findViewById(R.id.btnStartMirror).performClick();
        // MainActivity is built from the intent the Start click actually started, so it gets
        // whatever that intent carries, and the window is then given focus.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().windowFocusChanged(true);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so its effects are visible when
        // tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the activity: its audio effects, which only it holds. */
    static <T> T field(Activity activity, String name) {
        // Reads a field by name, private ones included; the name must match the activity's field
        // exactly.
        return ReflectionHelpers.getField(activity, name);
    }

    /** Runs action and reports whether it asked to end the process (System.exit). */
    static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Only exitVM permission checks are refused. Every other check returns normally, so the
        // action runs with no other restriction.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            // The SecurityException may arrive wrapped in other runtime exceptions, so the whole
            // cause chain is searched; anything else is rethrown.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof SecurityException) {
                    return true;
                }
            }
            throw e;
        } finally {
            // The previous manager is restored even when the action throws, so later tests run
            // without the exit trap.
            System.setSecurityManager(previous);
        }
    }

    static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }
}
