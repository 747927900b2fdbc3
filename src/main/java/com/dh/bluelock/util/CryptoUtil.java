/*
 * Encrypts and decrypts with one static Cipher whose transformation is built from RecordCodec's
 * getAlgorithm, getMode and getBlank parts, exchanging data as upper-case hex strings. Each public
 * crypto method re-inits the shared cipher before use, so the previous mode never carries over.
 * padToBlockSize rounds a hex string up to whole 16-byte blocks.
 */
package com.dh.bluelock.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
	private static Cipher cipher;

	private static String toHexString(byte[] data) {
		String hexValue = "";
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff". Single digits get a
			// leading zero, so 5 becomes "05".
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexValue += hex.toUpperCase();
		}
		return hexValue;
	}

	static {
		try {
			cipher = Cipher.getInstance(RecordCodec.getAlgorithm() + "/" + RecordCodec.getMode() + "/" + RecordCodec.getBlank());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public static String decryptAesToHex(byte[] encrypted, int dataLen) {
		java.security.Key key;
		String decryptedStr;
		try {
			key = new SecretKeySpec(RecordCodec.EMPTY_BYTES, "AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Skips the first three bytes of the array and decrypts the next dataLen bytes; any
			// failure yields an empty string.
			byte decrypted[] = cipher.doFinal(encrypted, 3, dataLen);
			decryptedStr = toHexString(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
			decryptedStr = "";
		}
		return decryptedStr;
	}

	public static byte[] encryptAes(String strs) {
		java.security.Key key;
		byte decrypted[] = null;
		try {
			String algorithm = RecordCodec.getAlgorithm();
			key = new SecretKeySpec(RecordCodec.EMPTY_BYTES, algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			decrypted = cipher.doFinal(hexToBytes(strs));
		} catch (Exception e) {
			e.printStackTrace();
			decrypted = null;
		}
		return decrypted;
	}

	public static String padToBlockSize(String data) {
		String dataPadded = data;
		int lenPadded = 16;
		// Counts each two hex chars as one byte: 20 chars are 10 bytes, so six "00" pairs are
		// appended to reach 16 bytes.
		int remain = (data.length() / 2) % lenPadded;
		if (remain == 0)
			return dataPadded;
		else {
			for (int i = 0; i < (lenPadded - remain); i++) {
				dataPadded = dataPadded + "00";
			}
		}
		return dataPadded;

	}

	private static byte[] hexToBytes(String valueStr) {
		byte[] result = new byte[valueStr.length() / 2];
		byte[] temStr = valueStr.getBytes();
		for (int i = 0; i < temStr.length / 2; i++) {
			byte cl = temStr[i * 2];
			byte cr = temStr[i * 2 + 1];
			// The shifted high digit has zero low bits, so XOR acts as OR: "A5" gives 0xA0 ^ 0x5 =
			// 0xA5.
			byte value = (byte) (Byte.decode("0x" + new String(new byte[] { cl })) << 4);
			Byte bsCl = (Byte.decode("0x" + new String(new byte[] { cr })));
			result[i] = (byte) (value ^ bsCl);
		}
		return result;
	}
}
