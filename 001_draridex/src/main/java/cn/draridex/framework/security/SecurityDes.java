/*
 * Encrypts and decrypts strings with DES in ECB mode without padding and adds its own zero-byte
 * padding. Ciphertext is held as a string with one char per byte, so it survives conversion to
 * String. HexTostring turns a hex form into that representation, which des can then decrypt.
 */
package cn.draridex.framework.security;

import cn.draridex.framework.comm.exception.AppException;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（ECB，密钥取前8个字符，不足补0）；密文为每字符一字节的串，传输时为十六进制
 */
public class SecurityDes {

	/**
	 * ISO-8859-1 maps each byte 0-255 to one char and back unchanged, so binary data round-trips
	 * through String.
	 */
	private static final Charset BYTES = Charset.forName("ISO-8859-1");

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * encrypt为true时加密message（UTF-8，以0补足8字节的整数倍），否则解密message并去掉末尾的0
	 */
	public String des(String key, String message, boolean encrypt) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(Arrays.copyOf(key.getBytes(BYTES), 8), "DES"));
			if (encrypt) {
				byte[] in = message.getBytes(UTF8);
				// NoPadding needs whole 8-byte blocks, so the length is rounded up. For example,
				// 13 bytes become 16 with three zero bytes appended.
				return new String(cipher.doFinal(Arrays.copyOf(in, (in.length + 7) / 8 * 8)), BYTES);
			}
			byte[] out = cipher.doFinal(message.getBytes(BYTES));
			int len = out.length;
			// Strips the trailing zero bytes added during encryption. The ciphertext must be a
			// whole number of 8-byte blocks, or doFinal fails.
			while (len > 0 && out[len - 1] == 0) {
				len--;
			}
			return new String(out, 0, len, UTF8);
		} catch (Exception e) {
			throw new AppException("DES加解密出错:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 十六进制串（可带0x前缀）转为每字符一字节的串
	 */
	public String HexTostring(String hex) {
		String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
		StringBuilder sb = new StringBuilder(digits.length() / 2);
		// Reads two hex digits per char, for example 4a gives char 0x4A. An odd trailing digit is
		// ignored.
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			sb.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
