package com.zennenor.android.sdk.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainName {
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "DomainName";
	
	/**
	 * Returns an IPv4 address as dotted text built from its four bytes, an IPv6 address in its
	 * text form, or null when the name cannot be resolved.
	 */
	public static String resolve(String strAddr) {
		String destIPString = null;
		
		// Check Address
		InetAddress destAddress = null;
		 
		try {
			destAddress = InetAddress.getByName(strAddr);

			if (destAddress == null) return destIPString;
		}
		catch (UnknownHostException e) {
			return destIPString;
		}

		byte[] destIPAddress = destAddress.getAddress();
		// An IPv6 address has sixteen bytes, and is returned in its own text form.
		if (destIPAddress.length != 4) return destAddress.getHostAddress();
		
		// Java bytes are signed. Adding 256 and taking the remainder of 256 turns -64 into 192, so
		// each part is 0 to 255.
		int ip_class_a = (destIPAddress[0] + 256) % 256;
		int ip_class_b = (destIPAddress[1] + 256) % 256;
		int ip_class_c = (destIPAddress[2] + 256) % 256;
		int ip_class_d = (destIPAddress[3] + 256) % 256;
		
		destIPString = Integer.toString(ip_class_a) 
						+ "." + Integer.toString(ip_class_b)
						+ "." + Integer.toString(ip_class_c)
						+ "." + Integer.toString(ip_class_d);
		
		return destIPString;
	}
}
