/*
 * Frames a payload behind an 8-byte header that holds an int code and the payload length, both
 * little-endian, and reads such frames back. encoding builds the header and joins it to the
 * payload through byteMerger. Decode parses the same header and returns the payload only when the
 * code matches and the stated length fits in the packet.
 */
package com.talrivex.dongben.util;

public class ByteUtil {
	// Prepends an 8-byte little-endian header: code, then payload length.
	public static byte[] encoding(int code, byte[] src) {
		byte buff[] = null;
		// A null payload counts as length 0, so the result is a bare 8-byte header.
		int len = src == null ? 0 : src.length;
		buff = new byte[] { (byte) (code & 0xff),
				(byte) ((code >> 8) & 0xff), (byte) ((code >> 16) & 0xff),
				(byte) ((code >> 24) & 0xff), (byte) (len & 0xff),
				(byte) ((len >> 8) & 0xff), (byte) ((len >> 16) & 0xff),
				(byte) ((len >> 24) & 0xff) };
		byte[] packet = byteMerger(buff, src == null ? new byte[0] : src);
		return packet;
	}

	public static byte[] Decode(int code, byte packet[]) {

		int icode = 0;
		int len = 0;
		System.out.println("lengh:" + packet.length);
			if (packet.length < 8) {
				return null;
			}
			// Each byte is masked after shifting, which clears the sign extension of negative
			// bytes; for example, header bytes 01 02 00 00 give code 1 | 0x200 = 513.
			icode |= packet[0] & 0xff;
			icode |= (packet[1] << 8) & 0xffff;
			icode |= (packet[2] << 16) & 0xffffff;
			icode |= (packet[3] << 24) & 0xffffffff;
			len |= packet[4] & 0xff;
			len |= (packet[5] << 8) & 0xffff;
			len |= (packet[6] << 16) & 0xffffff;
			len |= (packet[7] << 24) & 0xffffffff;
			byte[] buffer = null;
			if (icode == code) {
				// A negative or oversized length returns null instead of copying past the end of
				// the array.
				if (len < 0 || len > packet.length - 8) {
					return null;
				}
				buffer = new byte[len];
				System.arraycopy(packet, 8, buffer, 0, len);
			} else {
				buffer = null;
				System.out.println("icode ! = code - " + icode);
			}
			
			return buffer;
	}
	public static byte[] byteMerger(byte[] bt1, byte[] bt2){  
        byte[] bt3 = new byte[bt1.length+bt2.length];  
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);  
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);  
        return bt3;  
    } 
}
