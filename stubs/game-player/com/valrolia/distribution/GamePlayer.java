package com.valrolia.distribution;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.common.AOSNativeAdapter;
import com.common.CopyToClipboard;
import com.common.DeviceCapabilityChecker;
import com.common.InstallApk;
import com.fenranix.stub.server.StubApiServer;
import com.valrolia.gpdownloader.ObbDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the game's part: starts MainActivity with the stand-in API server, then makes each call of the
 * file named by -Dcalls, one a line: a static method the game calls and its arguments split at spaces,
 * the last taking the rest of the line (a byte[] is read from the file named), and prints each return
 * value. UnityPlayer prints each message sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayer {

    private static final Class<?>[] GAME_CALLS = {DistributionTools.class, StatisticDotTools.class,
            MainActivity.class, AOSNativeAdapter.class, CopyToClipboard.class,
            DeviceCapabilityChecker.class, InstallApk.class};

    @Test
    public void play() throws Exception {
        StubApiServer.start(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the system's part for the OBB download: the service the game starts and binds
        ServiceController<ObbDownloadService> obb = Robolectric.buildService(ObbDownloadService.class).create();
        ShadowApplication system = shadowOf(activity.getApplication());
        ComponentName obbService = new ComponentName(activity, ObbDownloadService.class);
        system.setComponentNameAndServiceForBindService(obbService, obb.get().onBind(null));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(activity, line.trim());
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            boolean obbStarted = false; // started and bound, the service starts once
            for (Intent started; (started = system.getNextStartedService()) != null; ) {
                obbStarted |= obbService.equals(started.getComponent());
            }
            if (obbStarted) {
                obb.startCommand(0, 1);
            }
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    private static void call(Context activity, String line) throws Exception {
        String name = line.split(" ", 2)[0];
        for (Class<?> c : GAME_CALLS) {
            for (Method m : c.getMethods()) {
                if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                int given = 0;
                for (Class<?> t : types) {
                    given += Context.class.isAssignableFrom(t) ? 0 : 1;
                }
                String[] words = line.split(" ", given + 1);
                Object[] args = new Object[types.length];
                for (int i = 0, w = 1; i < types.length; i++) {
                    if (Context.class.isAssignableFrom(types[i])) {
                        args[i] = activity;
                        continue;
                    }
                    String word = w < words.length ? words[w++] : null;
                    args[i] = types[i] == boolean.class ? Boolean.valueOf(word)
                            : types[i] == byte[].class && word != null ? Files.readAllBytes(Paths.get(word)) : word;
                }
                Object ret = m.invoke(null, args);
                if (m.getReturnType() != void.class) {
                    System.out.println("< " + ret);
                }
                return;
            }
        }
        System.out.println("! no such call: " + name);
    }
}
