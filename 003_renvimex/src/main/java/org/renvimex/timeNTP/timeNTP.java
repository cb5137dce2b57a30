package org.renvimex.timeNTP;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class timeNTP
{
	public Date getRemoteTime()
	{
		// The local clock is the fallback, returned unchanged on any lookup, network or timeout
		// failure.
		Date date = new Date();
		try
		{
			// NIST time server, unless the renvimex.ntp.host and renvimex.ntp.port settings name another
			String host = System.getProperty("renvimex.ntp.host", "time.nist.gov");
			NTPUDPClient timeClient = new NTPUDPClient();
			// Caps the wait at 5000 ms when the server does not answer.
			timeClient.setDefaultTimeout(5000);

			InetAddress inetAddress = InetAddress.getByName(host);
			TimeInfo timeInfo = timeClient.getTime(inetAddress, Integer.getInteger("renvimex.ntp.port", NTPUDPClient.DEFAULT_PORT));
			long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime(); // server's transmit time
			date = new Date(returnTime);
		}
        catch (Exception ignored) {
        }
		return date;
	}

}
