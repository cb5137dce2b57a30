/*
 * Stand-in for a network time server (NTP, RFC 5905), used instead of time.nist.gov, which can't
 * be reached here; for the tests only. It listens on the loopback address only and answers each
 * request with its own clock, shifted by a given offset.
 */
package ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public class NtpResponder implements Runnable {

    private final DatagramSocket socket;
    private final long offsetMillis;

    public NtpResponder(int port, long offsetMillis) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.offsetMillis = offsetMillis;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                TimeStamp now = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                NtpV3Impl in = new NtpV3Impl();
                in.setDatagramPacket(request);
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(NtpV3Packet.VERSION_3);
                reply.setStratum(1);
                reply.setOriginateTimeStamp(in.getTransmitTimeStamp());
                // Receive and transmit stamps share one shifted reading, and reference time, ID
                // and root delay stay zero; a real NTP server stamps arrival and departure apart
                // and fills those fields.
                reply.setReceiveTimeStamp(now);
                reply.setTransmitTime(now);
                DatagramPacket answer = reply.getDatagramPacket();
                answer.setAddress(request.getAddress());
                answer.setPort(request.getPort());
                socket.send(answer);
            } catch (IOException ex) {
                // socket closed or a bad packet: wait for the next one
            }
        }
    }

    public void close() {
        socket.close();
    }
}
