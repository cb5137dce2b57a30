package org.renvimex.datamodule.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;

/**
 * Extracts a zip file or a tar.gz stream into a directory.
 */
public class unzip {
    
    private boolean overwrite=false;
    
    public unzip(boolean overwrite)
    {
        this.overwrite=overwrite;
    }
    
    public void unzipArchive(File archive, File outputDir) {
    ZipFile zipfile = null;
    try 
    {
        zipfile = new ZipFile(archive);
        // A failing entry is logged and skipped, and the remaining entries are still extracted.
        for (Enumeration e = zipfile.entries(); e.hasMoreElements();) 
        {
            ZipEntry entry = (ZipEntry) e.nextElement();
            try 
            {
                if (entry.isDirectory())
                {
                    (new File(outputDir, entry.getName())).mkdirs();
                } 
                else 
                {
                    // Entry names resolve under outputDir, e.g. "a/b.txt" becomes
                    // outputDir/a/b.txt.
                    File fOut=new File(outputDir, entry.getName());
                    File fMod=new File(outputDir, entry.getName()+".mod");
                    // Parents are created here because an archive need not list a directory entry
                    // before its files, or at all.
                    if(!fOut.getParentFile().exists()){fOut.getParentFile().mkdirs();}
                    if(overwrite)
                    {
                        if(fMod.exists()){fMod.delete();}
                    }
                    BufferedInputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fOut));
                    try 
                    {
                        new Utility().fileCopy(in, out);
                    } 
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } 
            catch (Exception ex) 
            {
                data.printStackTrace(ex);
            }
        }
    } 
    catch (Exception ex) 
    {
        data.printStackTrace(ex);
    } 
    finally 
    {
        try 
        {
            if (zipfile != null)
            {
                zipfile.close();
            }
        } 
        catch (Exception ex) 
        {
        }
    }
    }     
    
    /**
     * Any exception ends extraction at that entry without logging. Closing the tar stream also
     * closes in. Parents of file entries are not created, so each directory entry must come before
     * its files.
     */
    public void extractTarGz(InputStream in, String destinationDirectory) {
    try 
    {
        BufferedInputStream bin = new BufferedInputStream(in);
        final GzipCompressorInputStream compressorInputStream = new GzipCompressorInputStream(bin);
        TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(compressorInputStream);
        try 
        {
            TarArchiveEntry entry;
            while ((entry = (TarArchiveEntry) tarArchiveInputStream.getNextEntry()) != null) 
            {
                final File outputFile = new File(destinationDirectory, entry.getName());
                
                if (entry.isDirectory()) 
                {
                    File dest = new File(destinationDirectory, entry.getName());
                    try
                    {
                        dest.mkdirs();
                    }
                    catch(Exception e)
                    {}
                } 
                else if(entry.isSymbolicLink()) 
                {                
                    File target = new File(entry.getLinkName());
                    // A relative link target stays relative to the link's own directory.
                    Files.createSymbolicLink(outputFile.toPath(), target.toPath());
                }
                else
                {
                    // odd mode means the owner-other execute bit is set
                    final int i=entry.getMode();
                    boolean isFileToExecute=false;
                    // E.g. mode 0755 (decimal 493) is odd and marks the file executable, while
                    // 0644 (420) does not. setExecutable changes the owner bit only.
                    if(i%2==1){isFileToExecute=true;}
                    final OutputStream outputFileStream = new FileOutputStream(outputFile);
                    try
                    {
                        IOUtils.copy(tarArchiveInputStream, outputFileStream);
                    }
                    catch(Exception ex)
                    {
                        data.printStackTrace(ex);
                    }
                    outputFileStream.close();
                    outputFile.setExecutable(isFileToExecute);
                }
            }
        } catch (final Exception exception) {}
        tarArchiveInputStream.close();
    } catch (final Exception exception) {}
    }    
}
