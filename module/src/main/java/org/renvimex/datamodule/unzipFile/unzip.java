/*
 * Extracts zip archives and gzip-compressed tar streams into a target directory, skipping entries
 * whose resolved path would fall outside it. The public stop flag is checked before each entry and
 * ends an extraction early when set. An error on a single zip entry is logged through
 * data.printStackTrace and the next entry is tried; errors opening an archive are logged for zip
 * and swallowed for tar, so neither method throws to its caller.
 */
package org.renvimex.datamodule.unzipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.renvimex.datamodule.data;

public class unzip{
    /**
     * Only decides whether an existing "<entry>.mod" file beside an extracted entry is deleted;
     * the entry's own file is overwritten either way.
     */
    private boolean overwrite=false;
    /**
     * Not volatile; a value set from another thread is read without synchronisation at the next
     * loop check.
     */
    public boolean stop=false;
    
    public unzip(boolean overwrite){
        this.overwrite=overwrite;
    }
    
    public void unzipArchive(File srcArchive, File destDir){
        ZipFile zipFile=null;
        try{
            zipFile = new ZipFile(srcArchive);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            
            while (e.hasMoreElements() && !stop) {
                ZipEntry entry = e.nextElement();
                try{
                    InputStream in = null;
                    FileOutputStream out = null;
                    try{
                        // Canonical paths resolve ".." and symbolic links. The appended separator
                        // stops sibling folders from passing: for dest "/a/dest", entry
                        // "../dest2/x" becomes "/a/dest2/x", which does not start with "/a/dest/".
                        String destPath = destDir.getCanonicalPath();
                        File outFile = new File(destDir, entry.getName());
                        // reject entries that would be written outside of the target directory
                        if (!outFile.getCanonicalPath().startsWith(destPath + File.separator)){
                            // Thrown inside the inner try, so it is caught just below, logged, and
                            // only this entry is skipped.
                            throw new ArchiverException("Entry is outside of the target dir: " + entry.getName());
                        }
                        // continue leaves before any stream is opened, so the close steps below
                        // have nothing to close.
                        if (entry.isDirectory()){
                            new File(destDir, entry.getName()).mkdirs();
                            continue;
                        }
                        File modFile = new File(destDir, entry.getName() + ".mod");
                        if (overwrite && modFile.exists()){
                            modFile.delete();
                        }
                        // Parent folders are created here because an archive may list files
                        // without separate directory entries for them.
                        if (!outFile.getParentFile().exists()){
                            outFile.getParentFile().mkdirs();
                        }
                        in = zipFile.getInputStream(entry);
                        out = new FileOutputStream(outFile);
                        IOUtils.copy(in, out);
                    }catch(Exception ex){
                        data.printStackTrace(ex);
                    }
                    // The closes sit outside the inner try, so streams are closed even when the
                    // copy failed part way.
                    try{
                        if (in != null) in.close();
                    }catch(IOException ex){}
                    try{
                        if (out != null) out.close();
                    }catch(IOException ex){}
                }catch(Exception ex){
                    data.printStackTrace(ex);
                }
            }  
        }catch(Exception e){
            data.printStackTrace(e);
        }finally{
            if (zipFile != null){
                try {zipFile.close();} catch (Exception e){}
            }            
        }
    }
    
     /**
      * Any exception, including a missing file, is swallowed; the stream opened here is closed
      * through the wrappers in the InputStream overload.
      */
     public void extractTarGz(File   tgzFile,String   pathToUnpack) { 
         try{
            extractTarGz(new FileInputStream(tgzFile), pathToUnpack);
         }catch(Exception ex){
         }
     }

     public void extractTarGz(InputStream tgzStream,String   pathToUnpack) { 
         try{
            GzipCompressorInputStream in = new GzipCompressorInputStream(tgzStream); 

            TarArchiveInputStream tin =new TarArchiveInputStream(in); 
            TarArchiveEntry entry;
            try{
                // Two containment checks are prepared: rootPath for a lexical check on normalised
                // absolute paths, and realRoot, with symbolic links resolved, for staysInside and
                // for symlink targets.
                Path rootPath = new File(pathToUnpack).getAbsoluteFile().toPath().normalize();
                File rootDir = new File(pathToUnpack);
                if (!rootDir.exists()) rootDir.mkdirs();
                // The root is created first because toRealPath throws on a path that does not
                // exist.
                Path realRoot = rootDir.toPath().toRealPath();
                // An IOException from getNextEntry or from any unguarded step is caught below and
                // ends the whole loop, not just one entry.
                while ((entry = tin.getNextEntry())!=null&&!stop) { 
                    File outfile = new File(pathToUnpack, entry.getName()); 
                    // skip entries that would be written outside of the target directory
                    if (!outfile.getAbsoluteFile().toPath().normalize().startsWith(rootPath)) {
                        continue;
                    }
                    // Catches escapes through symbolic links already on disk, which the lexical
                    // check above cannot see.
                    if (!staysInside(realRoot, outfile)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        try{
                            new File(pathToUnpack, entry.getName()).mkdirs();
                        }catch(Exception e){
                        }
                        continue; 
                    }
                    if (entry.isSymbolicLink())// Symlink 
                    {
                        File src = new File(entry.getLinkName());
                        File linkDir = outfile.getParentFile();
                        if (!linkDir.exists()) linkDir.mkdirs();
                        // A relative link target is resolved against the real folder that will
                        // contain the link, and links pointing outside realRoot are skipped. The
                        // link itself is created with the target exactly as stored in the archive.
                        Path linkTarget = linkDir.toPath().toRealPath().resolve(src.toPath()).normalize();
                        if (!linkTarget.startsWith(realRoot)) {
                            continue;
                        }
                        Files.createSymbolicLink(outfile.toPath(), src.toPath());
                        continue;
                    }
                    // mode % 2 tests the lowest octal bit, the execute bit for others. Example:
                    // mode 0755 is 493 decimal, 493 % 2 = 1, so executable; 0644 is 420, giving 0.
                    boolean executable = ((entry.getMode() % 2) == 1);
                    if (!entry.isDirectory()) {
                        File partDir = outfile.getParentFile();
                        if(!partDir.exists())partDir.mkdirs();
                    } 

                    OutputStream out2 = new FileOutputStream(outfile); 
                    try{
                        // TarArchiveInputStream reports end of stream at the end of the current
                        // entry, so the copy reads only this file's bytes.
                        IOUtils.copy(tin, out2);
                    }catch(Exception ex){
                        data.printStackTrace(ex);
                    }
                    try{
                        out2.close();
                    }catch(Exception ex){
                        data.printStackTrace(ex);
                    }
                    // The single-argument setExecutable changes the owner's execute permission
                    // only.
                    outfile.setExecutable(executable);
                } 
            }catch(Exception ex){
                data.printStackTrace(ex);
            }
            try{tin.close();}catch(Exception ex){} 
            try{in.close();}catch(Exception ex){}                         
        }catch(Exception ex){
        }
    } 

    /**
     * Walks up from target to its nearest existing ancestor and checks that the ancestor's real
     * path lies under realRoot. A nonexistent path that is still a symbolic link, meaning a
     * dangling link, fails at once. Example: for root/a/b/f where root/a is a link to /tmp, p
     * stops at root/a, whose real path /tmp is not under the root, so false.
     */
    private static boolean staysInside(Path realRoot, File target) throws IOException {
        Path p = target.getAbsoluteFile().toPath();
        while (p != null && !Files.exists(p)) {
            if (Files.isSymbolicLink(p)) return false;
            p = p.getParent();
        }
        // Null means no ancestor exists at all, which also counts as outside.
        if (p == null) return false;
        return p.toRealPath().startsWith(realRoot);
    }

}
