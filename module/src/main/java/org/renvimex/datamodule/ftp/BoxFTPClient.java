/*
 * Wraps an Apache Commons Net FTPClient with a boolean-result API for connecting, logging in, and
 * uploading, downloading or deleting files and directory trees. The four-argument connect is the
 * intended entry point: it resets any old session, opens the socket, installs the shared
 * TransferListener, switches to passive mode, logs in and selects binary type. Transfers report
 * progress through that listener, which writes the public transferBytes and, during uploads,
 * updates a Swing label from the totals that upload sets first. Recursive delete and download walk
 * the remote tree by changing into each directory and back up, so they act on the current remote
 * working directory.
 */
package org.renvimex.datamodule.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JLabel;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.renvimex.datamodule.ProjectData;

public class BoxFTPClient {

    /**
     * Label updated by the listener with progress; set by each upload, including to null to turn
     * progress text off.
     */
    private JLabel label = null;
    /**
     * Prefix captured from the label before an upload, so the percentage is appended to the
     * original text rather than to the previous percentage.
     */
    private String labelText = "";

    /**
     * Inner so it can write the outer transferBytes and read totalBytes, lastPercent and the label
     * that upload prepares before each store.
     */
    final class TransferListener implements CopyStreamListener {

        /**
         * Running total for the current transfer; upload and download zero it directly before each
         * transfer, then compare it with the expected size.
         */
        private long bytesDone;

        private TransferListener() {
            bytesDone = 0;
        }


        public final long getBytesDone() {
            return bytesDone;
        }

        public final void bytesTransferred(final CopyStreamEvent event) {
            bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
        }

        /**
         * Percentages are truncated to multiples of 5 and written only when they rise, which
         * limits label updates. Example: totalBytes 1000 and 237 bytes done gives 23, rounded down
         * to 20; this is shown only if lastPercent is below 20. With totalBytes 0 no percentage is
         * computed, so there is no division by zero.
         */
        public final void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize) {
            long percentage;

            bytesDone = totalBytesTransferred;
            transferBytes = bytesDone;

            if (label != null) {
                if (totalBytes > 0) {
                    percentage = 100 * transferBytes / totalBytes;
                    percentage = 5 * (percentage / 5);
                    if (percentage > lastPercent) {
                        lastPercent = percentage;
                        label.setText(labelText + "  " + percentage + " %");
                    }
                }
            }
        }
    }

    private final FTPClient ftpClient;
    private final TransferListener transferListener;
    public boolean appleZip = false;
    public boolean appleStack = false;

    public BoxFTPClient() {
        ftpClient = new FTPClient();
        transferListener = new TransferListener();
        transferBytes = 0;
    }

    /**
     * Mirror of the listener's byte count that callers can poll while a transfer runs.
     */
    public long transferBytes;
    private long totalBytes = 0;
    private long lastPercent = 0;

    // Basic functions

    public boolean connect(final String host, final int remotePort) {

        // A UTF-8 control-channel charset and a 30-second connect timeout are set before connect,
        // since they apply when the socket opens.
        try {
            ftpClient.setCharset(Charset.forName("UTF-8"));
            ftpClient.setAutodetectUTF8(true);
            ftpClient.setConnectTimeout(30000);
            ftpClient.connect(host, remotePort);

            // A keep-alive failure is ignored, so it cannot stop an otherwise working connection.
            try {
                ftpClient.setKeepAlive(true);
            } catch (Exception e) {
            }

            int reply = ftpClient.getReplyCode();

            // A negative greeting closes the socket, so the isConnected check below returns false;
            // no exception is thrown for this case.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                System.err.println(">>>> FTP server: refused connection.");
            }

            if (!ftpClient.isConnected()) {
                return false;
            }

            // The buffer size and progress listener are set only after a successful connect, so
            // every transfer on this connection reports to transferListener.
            ftpClient.setBufferSize(1024);
            ftpClient.setCopyStreamListener(transferListener);
            return true;

        } catch (final Exception e) {
            // Closes any half-open socket so a later isConnected call does not report a broken
            // session as live.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (final IOException f) {
                    // do nothing
                }
            }
            System.err.println(">>>> FTP server: could not connect to server.");
            org.renvimex.datamodule.data.printStackTrace(e);
            return false;
        }
    }

    /**
     * Removes the listener first; afterwards transfers report no bytes until connect installs it
     * again. Every failure here is ignored, so calling it while already disconnected is harmless.
     */
    public void disconnect() {

        try {
            ftpClient.setCopyStreamListener(null);
        } catch (Exception e) {
        }

        if (ftpClient.isConnected()) {
            try {
                // Logout is tried before the socket is closed, and its failure does not prevent
                // the disconnect.
                ftpClient.logout();
            } catch (final Exception e) {
            }

            try {
                ftpClient.disconnect();
            } catch (final IOException f) {
                // do nothing
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Tries up to 10 times with a 100 ms pause between attempts, on the same connection. Any
     * exception ends the retries and returns false.
     */
    public boolean login(final String username, final String password) {
        boolean logged_in = false;
        try {
            for (int count = 0; count < 10; ++count) {

                if (ftpClient.login(username, password)) {
                    logged_in = true;
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
            }

            if (logged_in) {
                if (ProjectData.DEBUG) {
                    System.out.println("Remote system is " + ftpClient.getSystemType());
                }
                return true;

            } else {
                return false;
            }
        } catch (final Exception e) {
            org.renvimex.datamodule.data.printStackTrace(e);
        }
        return false;
    }

    /**
     * Opens a fresh, logged-in binary session. Any earlier session is closed first, so calling
     * this twice never leaks a connection.
     */
    public boolean connect(final String host, final int remotePort, final String username, final String password) {

        disconnect();
        if (connect(host, remotePort)) {
            // Passive mode is set before login, so every data connection on this session is opened
            // by the client.
            ftpClient.enterLocalPassiveMode();
            if (login(username, password)) {
                try {
                    // A failure to switch to binary is only logged, and the method still reports
                    // success.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                } catch (final Exception e) {
                    org.renvimex.datamodule.data.printStackTrace(e);
                }
                return true;
            }
            // After a failed login the socket is closed without a logout, so isConnected becomes
            // false.
            try {
                ftpClient.disconnect();
            } catch (Exception e) {
            }
        }

        return false;
    }

    public boolean isConnected() {
        if (ftpClient != null) {
            return ftpClient.isConnected();
        }
        return false;
    }

    /**
     * Aborts the transfer and then closes the socket, so the client must connect again before
     * further calls. The identify flag does not affect this. Errors are swallowed.
     */
    public void abortCurrentDataTransfer(final boolean identify) {
        try {
            if (ftpClient != null) {
                ftpClient.abort();
                ftpClient.disconnect();
            }
        } catch (final Exception e) {
            // do nothing
        }
    }

    /**
     * Returns the size from the first listing entry. A missing file gives an empty listing, and
     * the index error turns into -1, as does any other failure.
     */
    public long fileSize(final String filename) {
        try {
            if (ftpClient == null) {
                return -1;
            }
            FTPFile[] remoteFileList = ftpClient.listFiles(filename);
            return (remoteFileList[0].getSize());
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean deleteFile(final String file) {
        try {
            if (ftpClient == null) {
                return false;
            }

            // Names starting with "@" are reported as deleted without contacting the server.
            if (file.startsWith("@")) {
                return true;
            }

            return ftpClient.deleteFile(file);

        } catch (final Exception e) {
            org.renvimex.datamodule.data.printStackTrace(e);
        }

        return false;
    }

    public int deleteAllFiles(final JLabel lab) {
        return deleteFilesRecursive(lab, 0);
    }

    /**
     * The count doubles as a status: any negative value means failure and stops the walk, and
     * callers get -1. The counter passes through the recursion, so the label shows a running total
     * across all directories. Example: a tree with three deletable files and a logger.txt returns
     * 3.
     */
    private int deleteFilesRecursive(final JLabel lab, int count) {
        try {
            if (count < 0 || ftpClient == null) {
                return count;
            }

            FTPFile[] remoteFileList = ftpClient.listFiles();

            for (final FTPFile remoteFile : remoteFileList) {

                // If we found a directory:
                if (remoteFile.getType() == FTPFile.DIRECTORY_TYPE) {
                    // Order matters: recurse inside, return to the parent, then remove the
                    // directory from there. If protected files remain inside, or the directory
                    // cannot be entered, the removal fails and is ignored.
                    if (changeDirectory(remoteFile.getName())) {
                        // The directory is removed even when the recursion returns -1; the failure
                        // is reported only after that attempt.
                        count = deleteFilesRecursive(lab, count);
                        changeDirectoryUp();
                    }
                    removeDirectory(remoteFile.getName());
                    if (count < 0) {
                        return -1;
                    }
                } // plain file
                else if (remoteFile.getType() == FTPFile.FILE_TYPE) {

                    // Files with these names are kept in every directory, so directories that hold
                    // them cannot be removed later.
                    if (!(
                            remoteFile.getName().equals(".done.txt") ||
                            remoteFile.getName().equals("logger.txt") ||
                            remoteFile.getName().equals("system.db") ||
                            remoteFile.getName().equals("free_sd_space.json") ||
                            remoteFile.getName().equals("android.txt")
                    )) {
                        if (!deleteFile(remoteFile.getName())) {
                            return -1;
                        }

                        // Only files that were actually deleted are counted; skipped files leave
                        // the count unchanged.
                        ++count;

                        // set current counter
                        lab.setText(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/ftp/Bundle").getString("DELETE-OLD-FILE") + count);
                    }
                }
            }
        } catch (final Exception e) {
            return -1;
        }

        return count;
    }

    /**
     * Every failure, whether a server refusal or an exception, is reported as false, which the
     * recursive delete ignores.
     */
    private boolean removeDirectory(final String dir) {
        try {
            if (ftpClient == null) {
                return false;
            }
            try {
                return ftpClient.removeDirectory(dir);
            } catch (final Exception e) {
            }
        } catch (final Exception e) {
            return false;
        }

        return false;
    }

    /**
     * The label's current text is captured as the prefix for the percentage. totalBytes,
     * lastPercent and the byte count are reset for each upload. The server must accept the store;
     * with verify, the bytes sent must also equal the local file length.
     */
    public boolean upload(final String localFile, final String dest_name, final boolean verify, final JLabel jLabel) {

        boolean done = false;

        // The label and its text are captured before the connection check, so a call while
        // disconnected still replaces the listener's label.
        label = jLabel;
        if (jLabel != null) {
            labelText = jLabel.getText();
        }

        if (isConnected()) {
            InputStream input = null;
            try {
                File file = new File(localFile);
                totalBytes = file.length();
                lastPercent = 0;
                // bytesDone is zeroed so the verify comparison counts only this file. It grows
                // only while the listener installed by connect is set.
                transferListener.bytesDone = 0;

                input = new FileInputStream(localFile);
                final boolean stored = ftpClient.storeFile(dest_name, input);
                // The stream is closed here and again in the cleanup below; the second close
                // covers the path where storeFile throws.
                input.close();

                if (verify) {
                    long sent = transferListener.getBytesDone();
                    if (ProjectData.DEBUG) {
                        System.out.println("....... upload: " + sent + "/" + totalBytes + " B  " + localFile);
                    }
                    // Example: a 2048-byte local file passes only if the server accepted the store
                    // and the listener counted 2048 bytes.
                    if (stored && sent == totalBytes) {
                        done = true;
                    }
                } else {
                    done = stored;
                }

            } catch (final Exception e) {
                org.renvimex.datamodule.data.printStackTrace(e);
            }
            if (input != null) {
                try {
                    input.close();
                } catch (final Exception e) {
                }
            }
        }

        return done;
    }

    /**
     * Unlike upload, this resets only bytesDone and does not touch the label, totalBytes or
     * lastPercent, so progress text follows the values left by the last upload.
     */
    public boolean download(final String localFile, final String remoteFileName, final boolean verify) {

        boolean done = false;

        if (isConnected()) {
            OutputStream output = null;
            try {
                transferListener.bytesDone = 0;
                output = new FileOutputStream(localFile);
                final boolean retrieved = ftpClient.retrieveFile(remoteFileName, output);
                output.close();

                if (verify) {
                    long received = transferListener.getBytesDone();
                    // -9 never matches a byte count. Unless the remote size is fetched, verify
                    // therefore fails; an empty remote file, with received 0, never counts as
                    // done.
                    long size = -9;

                    try {
                        if (received > 0) {
                            // The size is listed only when a modification time comes back, so a
                            // file the server cannot stat keeps the sentinel and fails
                            // verification.
                            String mod_time = ftpClient.getModificationTime(remoteFileName);
                            if (mod_time != null) {
                                FTPFile[] list = ftpClient.listFiles(remoteFileName);
                                size = list[0].getSize();
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (ProjectData.DEBUG) {
                        System.out.println("....... download: " + received + "/" + size + " B  " + localFile);
                    }

                    if (retrieved && received == size) {
                        done = true;
                    }
                } else {
                    done = retrieved;
                }

            } catch (final Exception e) {
                org.renvimex.datamodule.data.printStackTrace(e);
            }
            if (output != null) {
                try {
                    output.close();
                } catch (final Exception e) {
                }
            }
        }

        return done;
    }

    /**
     * Mirrors the current remote directory into localpath. total_files and done_files are
     * one-element arrays so the counts build up across the recursion and remain visible to the
     * caller. Zero-length files are neither counted nor downloaded. Any exception ends this level
     * silently, keeping the counts reached so far.
     */
    public void downloadAllFiles(final JLabel lab, final String localpath, final int[] total_files, final int[] done_files, final boolean checkLength) {

        // create directory on local drive
        try {
            (new File(localpath)).mkdirs();
        } catch (Exception e) {
        }

        try {

            FTPFile[] remoteFileList = ftpClient.listFiles();

            for (final FTPFile remoteFile : remoteFileList) {

                // Skips entries whose names would resolve outside localpath, such as "..", "." or
                // names containing separators, before any local path is built from them.
                if (!isDirectChild(localpath, remoteFile.getName())) {
                    continue;
                }

                // If we found a directory:
                if (remoteFile.getType() == FTPFile.DIRECTORY_TYPE) {
                    if (changeDirectory(remoteFile.getName())) {
                        // The local path gains the same subdirectory name as the remote change, so
                        // both trees stay in step; changing back up restores the parent for the
                        // rest of the loop.
                        downloadAllFiles(lab, localpath + File.separator + remoteFile.getName(), total_files, done_files, checkLength);
                        changeDirectoryUp();
                    }
                } // plain file
                else if (remoteFile.getType() == FTPFile.FILE_TYPE) {
                    lab.setText(String.format(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/ftp/Bundle").getString("LOAD-FILE-S"), remoteFile.getName()));
                    if (remoteFile.getSize() > 0) {
                        ++total_files[0];
                        if (download(localpath + File.separator + remoteFile.getName(), remoteFile.getName(), checkLength)) {
                            ++done_files[0];
                        }
                    }
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Compares canonical paths, which resolves "..", "." and symbolic links. Example: base
     * "/tmp/a" with name "x" gives parent "/tmp/a", which matches; "../x" gives "/tmp/x", whose
     * parent "/tmp" does not match; "sub/x" has parent "/tmp/a/sub", which does not match.
     * Canonicalization errors count as not a child.
     */
    private static boolean isDirectChild(final String localpath, final String name) {
        try {
            final File base = new File(localpath + File.separator).getCanonicalFile();
            final File target = new File(localpath + File.separator + name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (final IOException e) {
            return false;
        }
    }

    public String[] serverStatus() {
        try {
            // The multi-line status reply is split into one array entry per line; on any failure
            // an empty array is returned instead of null.
            return ftpClient.getStatus().split("\n");
        } catch (final Exception e) {
        }
        return new String[]{};
    }

    /**
     * Unlike deleteFile, this requires a live connection and gives "@" names no special treatment.
     */
    public boolean delete(final String filename) {
        if (isConnected()) {
            try {
                return ftpClient.deleteFile(filename);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * These directory helpers return false both when disconnected and on any exception, so callers
     * cannot tell a refusal from a lost connection.
     */
    public boolean changeDirectory(final String path) {
        if (isConnected()) {
            try {
                return ftpClient.changeWorkingDirectory(path);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean changeDirectoryUp() {
        if (isConnected()) {
            try {
                return ftpClient.changeToParentDirectory();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean createDirectory(final String directory) {
        if (isConnected()) {
            try {
                return ftpClient.makeDirectory(directory);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
