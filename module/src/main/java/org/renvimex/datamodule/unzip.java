/*
 * Extracts every entry of a zip archive into an output directory. unzipArchive walks the entries
 * and hands each one to unzipEntry. unzipEntry rejects names that resolve outside the directory,
 * creates folders, removes a stale ".mod" companion file and copies the entry's bytes. Failures
 * are logged per entry, so the remaining entries are still extracted.
 */
package org.renvimex.datamodule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.unzipFile.ArchiverException;

public class unzip {

    public void unzipArchive(File archive, File outputDir) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(archive);
            for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                // Each entry has its own try, so a failing entry is logged and the loop goes on to
                // the next one.
                try {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    // An entry named exactly like the archive file, ignoring case, is skipped.
                    if (archive.getName().equalsIgnoreCase(entry.getName())) {
                        continue;
                    }
                    unzipEntry(zipfile, entry, outputDir);
                }catch (Exception ex) {
                    data.printStackTrace(ex);
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                    zipfile = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Writes one entry below outputDir and overwrites any existing file. Exceptions raised here,
     * including the rejection below, are logged by this method's own catch.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir)
            throws IOException {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String outputDirCanonicalPath = outputDir.getCanonicalPath();
            File filed = new File(outputDir, entry.getName());
            String canonicalPath = filed.getCanonicalPath();
            // Appending the separator rejects siblings that share a prefix. With outputDir "/out",
            // the entry "../out2/x" resolves to "/out2/x", which does not start with "/out/".
            if (!canonicalPath.startsWith(outputDirCanonicalPath + File.separator)) {
                throw new ArchiverException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                createDirectory(new File(outputDir, entry.getName()));
                return;
            }
            File outputFile = new File(outputDir, entry.getName());
            File outputFileMOD = new File(outputDir, entry.getName() + ".mod");

            // A leftover "name.mod" file beside the target is deleted before the fresh copy is
            // written.
            if (outputFileMOD.exists()) {
                outputFileMOD.delete();
            }

            if (!outputFile.getParentFile().exists()) {
                createDirectory(outputFile.getParentFile());
            }

            inputStream = zipfile.getInputStream(entry);
            outputStream = new FileOutputStream(outputFile);
            IOUtils.copy(inputStream, outputStream);
        } catch (Exception ex) {
            data.printStackTrace(ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Creates the folder and any missing parents. The result of mkdirs is ignored, so a failure
     * shows up later when the file is opened.
     */
    private static void createDirectory(File directory) {
        try {
            directory.mkdirs();
        } catch (Exception e) {
        }
    }
}
