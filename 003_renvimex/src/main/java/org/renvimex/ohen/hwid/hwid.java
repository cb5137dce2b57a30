package org.renvimex.ohen.hwid;

import org.apache.commons.codec.digest.DigestUtils;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

public class hwid {
	public String getHWID() {
		String rkey = "";
		// Any hardware lookup failure yields an empty key, so all such machines share one ID.
		rkey=safeLicenseKey();
		String tkey = "D";
		String internalStr = DigestUtils.md5Hex(rkey);
		// The ID is always 9 characters: "D" plus the first 8 hex digits of the MD5, uppercased.
		tkey += internalStr.substring(0, 8);
		tkey = tkey.toUpperCase();

		return tkey;
	}

	private static String safeLicenseKey() {
		String r = "";
		try {
			r = generateLicenseKey();
		} catch (Exception ignored) {
		}
		return r;
	}

	public static String generateLicenseKey() {
		SystemInfo si = new SystemInfo();
		OperatingSystem os = si.getOperatingSystem();
		HardwareAbstractionLayer hal = si.getHardware();
		CentralProcessor cp = hal.getProcessor();
		return os.getManufacturer() +
				"#" +
				cp.getSystemSerialNumber() +
				"#" +
				cp.getIdentifier() +
				"#" +
				cp.getLogicalProcessorCount();
	}
}
