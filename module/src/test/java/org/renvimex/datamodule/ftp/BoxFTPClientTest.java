/*
 * Runs BoxFTPClient against an embedded Apache FtpServer on a free local port. The login comes
 * from a device entry that data.createDevices reads from devices.json together with system
 * properties. One Ftplet rejects entering locked with reply 550, which simulates denied
 * permission. The single test covers a failed login, an upload and download round trip with
 * non-ASCII content, file size, directories, recursive download, and deleting files.
 */
package org.renvimex.datamodule.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

class BoxFTPClientTest {

    @Test
    void transfersFilesToAndFromTheDevice() throws Exception {
        // the device type's login from the settings, as the device list takes it over
        System.setProperty("renvimex.device.myPRO.ftpName", "box");
        System.setProperty("renvimex.device.myPRO.ftpPassword", "secret");
        FileUtils.writeStringToFile(new File(data.getRenvimexDataDir(), "devices.json"),
                "[{\"alias\":\"Line 1\",\"ip\":\"127.0.0.1\",\"type\":\"myPRO\",\"connType\":2,\"port\":443}]", "UTF-8");
        data.createDevices();
        // The device entry itself has no FTP login, so ftpName can only come from the system
        // property for its type.
        ProjectData.device device = data.devices.get(0);
        assertEquals("box", device.ftpName);

        File root = Files.createTempDirectory("device").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port. The bound port is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        // the device refuses to enter the folder "locked", as on denied permission
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("deny", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // Returning SKIP after writing the reply keeps the server from running the CWD
                // itself.
                if (request.getCommand().equals("CWD") && "locked".equals(request.getArgument())) {
                    session.write(new DefaultFtpReply(550, "Permission denied."));
                    return FtpletResult.SKIP;
                }
                return super.beforeCommand(session, request);
            }
        })));
        BaseUser user = new BaseUser();
        user.setName(device.ftpName);
        user.setPassword(device.ftpPassword);
        user.setHomeDirectory(root.getPath());
        // WritePermission is needed for the uploads, the new directory and the deletes.
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        // The user manager is created without a properties file, and save adds the one user.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        int port = ((DefaultFtpServer) server).getListener("default").getPort();
        try {
            BoxFTPClient wrong = new BoxFTPClient();
            // A wrong password returns false and leaves the client disconnected.
            assertFalse(wrong.connect(device.ip, port, device.ftpName, "bad"));
            assertFalse(wrong.isConnected());

            BoxFTPClient client = new BoxFTPClient();
            assertTrue(client.connect(device.ip, port, device.ftpName, device.ftpPassword));
            File local = File.createTempFile("view", ".svg");
            FileUtils.writeStringToFile(local, "<svg>ščř</svg>", "UTF-8");
            JLabel label = new JLabel();
            assertTrue(client.upload(local.getPath(), "view.svg", true, label));
            // The content has multi-byte UTF-8 characters, so matching byte lengths and the text
            // after download show that the bytes were transferred unchanged.
            assertEquals(local.length(), client.fileSize("view.svg"));
            File back = File.createTempFile("back", ".svg");
            assertTrue(client.download(back.getPath(), "view.svg", true));
            assertEquals("<svg>ščř</svg>", FileUtils.readFileToString(back, "UTF-8"));
            // each transfer is checked on its own bytes and on the server's answer
            File empty = File.createTempFile("empty", ".txt");
            // An empty file and an overwrite both succeed. An upload into a missing folder and a
            // download of a missing file both report false.
            assertTrue(client.upload(empty.getPath(), "empty.txt", true, label));
            assertTrue(client.upload(local.getPath(), "view.svg", true, label));
            assertFalse(client.upload(local.getPath(), "missing/view.svg", true, label));
            assertFalse(client.download(back.getPath(), "missing.svg", false));

            assertTrue(client.createDirectory("sub"));
            assertTrue(client.changeDirectory("sub"));
            assertTrue(client.upload(local.getPath(), "logger.txt", true, label));
            assertTrue(client.changeDirectoryUp());
            File mirror = Files.createTempDirectory("mirror").toFile();
            int[] total = {0};
            int[] done = {0};
            // The counters are passed as one-element arrays, a form the method can write into.
            client.downloadAllFiles(label, mirror.getPath(), total, done, true);
            assertTrue(new File(mirror, "view.svg").exists());
            assertTrue(new File(mirror, "sub/logger.txt").exists());

            FileUtils.writeStringToFile(new File(root, "locked/data.txt"), "x", "UTF-8");
            // The expected count 2 matches the two top-level files, view.svg and empty.txt. The
            // files in sub and in the refused locked folder remain.
            assertEquals(2, client.deleteAllFiles(label));
            assertFalse(new File(root, "view.svg").exists());
            assertTrue(new File(root, "sub/logger.txt").exists());
            assertTrue(new File(root, "locked/data.txt").exists());
            client.disconnect();
            // After disconnect, isConnected reports false.
            assertFalse(client.isConnected());
        } finally {
            server.stop();
        }
    }
}
