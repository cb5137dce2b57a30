package org.renvimex.timeNTP;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class timeNTP
{
	// The time server; only a test in this package points it elsewhere.
	static String host = "time.nist.gov"; // NIST time server
	static int port = NTPUDPClient.DEFAULT_PORT;

	public Date getRemoteTime()
	{
		// The local clock is the fallback, returned unchanged on any lookup, network or timeout
		// failure.
		Date date = new Date();
		try
		{
			NTPUDPClient timeClient = new NTPUDPClient();
			// Caps the wait at 5000 ms when the server does not answer.
			timeClient.setDefaultTimeout(5000);

			InetAddress inetAddress = InetAddress.getByName(host);
			TimeInfo timeInfo = timeClient.getTime(inetAddress, port);
			long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime(); // server's transmit time
			date = new Date(returnTime);
		}
        catch (Exception ignored) {
        }
		return date;
	}

}
