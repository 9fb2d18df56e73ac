// Stand-in for the Titanium runtime's TiVerify: returns the bytes of the range as they are and decodes nothing.
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify {

	public static byte[] filterDataInRange(byte[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}
}
