/*
 * Checks that Startup.run leaves the runtime files installed and no loader work running, even when
 * the loader's unpacking is delayed. It points user.home at a fresh temporary folder and uses
 * reflection to point the time lookup at the local machine. A helper thread holds the loader's
 * checkLock for a second, so run has to wait for it.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.unzipFile.loader;
import org.renvimex.timeNTP.timeNTP;

class StartupWindowTest {

    @Test
    void startInstallsTheRuntimeFilesBeforeItOpensAnything() throws Exception {
        // Each run gets a fresh home folder.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // the licence check's time lookup asks this machine, not time.nist.gov
        Field host = timeNTP.class.getDeclaredField("host");
        host.setAccessible(true);
        host.set(null, "127.0.0.1");
        // the loader's unpacking is held back for a second, as a large archive would hold it
        Field lock = loader.class.getDeclaredField("checkLock");
        lock.setAccessible(true);
        Object checkLock = lock.get(null);
        // The latch makes the test wait until the helper thread really holds checkLock. Without
        // it, run could take the lock first and the delay would not be tested.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (checkLock) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
        }).start();
        held.await();

        // run blocks on the held lock. When it returns, no loader task may still be running and
        // the default files must exist.
        new Startup().run();
        assertEquals(0, loader.getRunning());
        assertTrue(new File(data.getSoundDefaultDir(), "alarm.ogg").exists());
        assertTrue(new File(data.getFontsDir(), "README.txt").exists());
    }
}
