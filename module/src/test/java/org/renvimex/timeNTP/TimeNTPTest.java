/*
 * Points timeNTP's static host and port at a loopback NtpResponder running one hour ahead and
 * expects that hour back within 5 s; once the server is closed, getRemoteTime must match the local
 * clock within 1 s.
 */
package org.renvimex.timeNTP;

import static org.junit.jupiter.api.Assertions.*;

import ntp.NtpResponder;

import org.junit.jupiter.api.Test;

class TimeNTPTest {

    @Test
    void networkTimeFromServerElseLocalClock() throws Exception {
        NtpResponder server = new NtpResponder(0, 3600 * 1000L);
        new Thread(server).start();
        timeNTP.host = "127.0.0.1";
        timeNTP.port = server.getPort();
        long remote = new timeNTP().getRemoteTime().getTime();
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, remote, 5000);
        server.close();
        long before = System.currentTimeMillis();
        long local = new timeNTP().getRemoteTime().getTime();
        assertEquals(before, local, 1000);
    }
}
