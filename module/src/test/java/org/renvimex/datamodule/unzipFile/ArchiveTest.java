/*
 * Checks the archive extractors and the bundled runtime installer, with the home directory
 * redirected to a temporary folder. Both unzip classes and the tar.gz extractor must unpack normal
 * entries and keep the executable bit, while writing nothing for an entry whose path climbs out of
 * the target. loader runs its installs in the background and records the installed bundle version
 * in a file, so a waitLoader call follows each call to loader.
 */
package org.renvimex.datamodule.unzipFile;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.data;

class ArchiveTest {

    static File home;

    @BeforeAll
    static void freshHome() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Each entry's content is its own name, so the extracted text can be compared with the path.
     */
    static File zip(String... entries) throws Exception {
        File f = File.createTempFile("test", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(e.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    void unpacksZipAndTarGzButNothingOutsideTheTarget() throws Exception {
        File target = Files.createTempDirectory("out").toFile();
        // A sibling of the target folder that an entry named "../" plus its name would reach; it
        // must still not exist after each extraction.
        File outside = new File(target.getParentFile(), "evil-" + target.getName() + ".txt");
        // This is the unzip class in the datamodule package, not the one in this test's own
        // package used below.
        new org.renvimex.datamodule.unzip().unzipArchive(zip("a/b.txt", "../" + outside.getName()), target);
        assertEquals("a/b.txt", FileUtils.readFileToString(new File(target, "a/b.txt"), "UTF-8"));
        assertFalse(outside.exists());

        File target2 = Files.createTempDirectory("out").toFile();
        new unzip(true).unzipArchive(zip("c.txt", "../" + outside.getName()), target2);
        assertTrue(new File(target2, "c.txt").exists());
        assertFalse(outside.exists());

        ByteArrayOutputStream tgz = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(tgz))) {
            for (String name : new String[]{"bin/run", "../" + outside.getName()}) {
                TarArchiveEntry e = new TarArchiveEntry(name);
                // The size must match the two bytes written, and mode 0755 sets the execute bits
                // that extraction is expected to keep.
                e.setSize(2);
                e.setMode(0755);
                tar.putArchiveEntry(e);
                tar.write("ok".getBytes(StandardCharsets.UTF_8));
                tar.closeArchiveEntry();
            }
        }
        File target3 = Files.createTempDirectory("out").toFile();
        new unzip(false).extractTarGz(new ByteArrayInputStream(tgz.toByteArray()), target3.getPath());
        assertTrue(new File(target3, "bin/run").canExecute());
        assertFalse(outside.exists());
    }

    /**
     * Polls every 100 ms for up to about ten seconds until no loader task is running, then asserts
     * that none is.
     */
    static void waitLoader() throws Exception {
        for (int i = 0; i < 100 && loader.getRunning() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, loader.getRunning());
    }

    @Test
    void installsBundledRuntimeFilesOnceAVersion() throws Exception {
        loader.createFonts();
        loader.createOpc();
        loader.createBinary();
        loader.createSounds();
        loader.createScriptDebugLinux("lin64");
        waitLoader();
        assertFalse(loader.getRunningScriptDebug());
        File readme = new File(data.getFontsDir(), "README.txt");
        assertTrue(readme.exists());
        assertTrue(new File(data.getSoundDefaultDir(), "alarm.ogg").exists());
        assertTrue(new File(data.getBinaryDir("lin64", "gnuplot"), "gnuplot").canExecute());
        assertTrue(new File(data.getDebugDir(), "lin64/bin/node").canExecute());
        // Records the installed bundle version, which decides whether a later call to createFonts
        // installs the fonts again.
        File version = new File(data.getHomeDir(), "defaultFonts.zip.ver");
        assertTrue(version.exists());

        readme.delete();
        loader.createFonts();
        waitLoader();
        // The version file is unchanged, so the call skips the install and the deleted file is not
        // restored.
        assertFalse(readme.exists());
        FileUtils.writeStringToFile(version, "0.9", "UTF-8");
        loader.createFonts();
        waitLoader();
        // A different value in the version file makes createFonts install the bundle again.
        assertTrue(readme.exists());
        FileUtils.writeStringToFile(version, "", "UTF-8");
        readme.delete();
        loader.createFonts();
        waitLoader();
        // A blank version file also counts as out of date and triggers an install.
        assertTrue(readme.exists());
    }

    @Test
    void projectScriptFolderIsMade() throws Exception {
        File nbproject = new File(Files.createTempDirectory("prj").toFile(), "nbproject");
        // The nbproject folder does not exist yet, so this call must create it along with
        // project.xml.
        loader.createNbprojectScriptMake(nbproject.getPath());
        assertTrue(FileUtils.readFileToString(new File(nbproject, "project.xml"), "UTF-8").contains("<project"));
        File other = Files.createTempDirectory("nb").toFile();
        FileUtils.writeStringToFile(new File(other, "old.txt"), "x", "UTF-8");
        loader.createNbproject(other.getPath());
        assertTrue(new File(other, "project.properties").exists());
        // createNbproject is expected to clear what the folder held before and then write
        // project.properties.
        assertFalse(new File(other, "old.txt").exists());
    }
}
