package cn.draridex.framework.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（ECB，不足8字节的倍数时以0补齐）：密钥取前8个字符，密文为每字节一个字符的字符串
 */
public class SecurityDes {

	private static final String ISO = "ISO-8859-1";

	/**
	 * encrypt为true时加密data（UTF-8）得到密文，为false时解密密文data得到明文（去掉末尾补齐的0）
	 */
	public String des(String key, String data, boolean encrypt) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(Arrays.copyOf(key.getBytes(ISO), 8), "DES"));
		byte[] in = encrypt ? data.getBytes("UTF-8") : data.getBytes(ISO);
		byte[] out = cipher.doFinal(Arrays.copyOf(in, (in.length + 7) / 8 * 8));
		if (encrypt) {
			return new String(out, ISO);
		}
		int len = out.length;
		while (len > 0 && out[len - 1] == 0) {
			len--;
		}
		return new String(out, 0, len, "UTF-8");
	}

	/**
	 * 十六进制串（可带0x前缀）转为每字节一个字符的字符串
	 */
	public String HexTostring(String hex) {
		String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
		StringBuilder sb = new StringBuilder(digits.length() / 2);
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			sb.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
