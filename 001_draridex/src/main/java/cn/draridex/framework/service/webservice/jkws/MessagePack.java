/*
 * Encrypts and decrypts exchange messages for each accessing unit. The unit number selects a key
 * from the heavy or light key service, and shared helpers run AES-GCM with the transaction code as
 * associated data. getHeavyEncodeKey separately wraps the current heavy key under the unit's RSA
 * public key so it can be delivered. The key lookup always comes first, so a unit with no key
 * fails before any cipher work.
 */
package cn.draridex.framework.service.webservice.jkws;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.SecretKeyHeavyService;
import cn.draridex.framework.service.SecretKeyLightService;
import cn.draridex.framework.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：重包用接入单位的日密钥（SecretKeyHeavyService，每日更换），轻包用其轻包密钥（SecretKeyLightService）；
 * 以AES/GCM加密，交易码为附加认证数据，报文为Base64(12字节IV+密文)。
 * 日密钥以该单位密钥对的公钥（RSA）加密后下发，单位以私钥解开。无有效密钥（不存在、已注销）时拒绝
 */
public class MessagePack {

	/**
	 * One generator supplies a fresh IV for every encryption; SecureRandom can be shared across
	 * threads.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 取单位的日密钥，以其密钥对的公钥加密（Base64）
	 */
	public static String getHeavyEncodeKey(String accessDWBH) throws Exception {
		SecretKeyHeavyService service = Util.getBean("secretKeyHeavyService");
		// The day key is looked up before the key pair, so a unit with no key fails with the
		// missing-key message even when it has a pair.
		String dayKey = heavyKey(accessDWBH);
		Map pair = service.getKeyPairDWBH(accessDWBH);
		String publicKey = pair == null ? null : (String) pair.get("PUBLICKEY");
		if (Util.isEmpty(publicKey)) {
			throw new AppException("单位编号:[" + accessDWBH + "] 没有有效的密钥对!");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The stored public key is Base64 of an X.509 encoding, the form KeyGenUtil.genKeyPair
		// produces as publicKey.
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
		// The Base64 key text is encrypted as UTF-8 bytes, not the raw key bytes, so the unit
		// recovers the same string the service holds. A 128-bit key is 24 characters, within the
		// 245-byte PKCS#1 limit of a 2048-bit RSA key.
		return Base64.getEncoder().encodeToString(cipher.doFinal(dayKey.getBytes(StandardCharsets.UTF_8)));
	}

	/** 重包加密 */
	public static String packMessage_heavy(String transno, String msg, String accessDWBH) throws Exception {
		return encrypt(heavyKey(accessDWBH), transno, msg);
	}

	/** 重包解密 */
	public static String unpackMessage_heavy(String transno, String msg, String accessDWBH) throws Exception {
		// transno must equal the one used when packing. Otherwise GCM authentication fails and
		// decrypt reports a decryption failure.
		return decrypt(heavyKey(accessDWBH), transno, msg);
	}

	/** 轻包加密 */
	public static String packMessage_light(String transno, String msg, String accessDWBH) throws Exception {
		return encrypt(lightKey(accessDWBH), transno, msg);
	}

	/** 轻包解密 */
	public static String unpackMessage_light(String transno, String msg, String accessDWBH) throws Exception {
		return decrypt(lightKey(accessDWBH), transno, msg);
	}

	/**
	 * The key service is asked on every call, with no caching here. An empty or whitespace-only
	 * key counts as no key.
	 */
	private static String heavyKey(String accessDWBH) {
		SecretKeyHeavyService service = Util.getBean("secretKeyHeavyService");
		String key = service.getKeyDwbh(accessDWBH);
		if (Util.isEmpty(key)) {
			throw new AppException("单位编号:[" + accessDWBH + "] 没有有效的密钥!");
		}
		return key;
	}

	private static String lightKey(String accessDWBH) {
		SecretKeyLightService service = Util.getBean("secretKeyLightService");
		String key = service.getKeyDwbh(accessDWBH);
		if (Util.isEmpty(key)) {
			throw new AppException("单位编号:[" + accessDWBH + "] 没有有效的密钥!");
		}
		return key;
	}

	/**
	 * The Base64 key must decode to 16, 24 or 32 bytes, or init throws InvalidKeyException. The
	 * 128 is the GCM tag length in bits, so each ciphertext carries 16 extra bytes.
	 */
	private static Cipher cipher(int mode, String key, String transno, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
		// Binding the transaction code as associated data makes a message packed under one code
		// fail to decrypt under another. A null code becomes the empty string on both sides.
		cipher.updateAAD(String.valueOf(Util.nvl(transno)).getBytes(StandardCharsets.UTF_8));
		return cipher;
	}

	private static String encrypt(String key, String transno, String msg) throws Exception {
		// Each message gets a new random 12-byte IV, because GCM must not reuse an IV under the
		// same key.
		byte[] iv = new byte[12];
		RANDOM.nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, transno, iv).doFinal(String.valueOf(Util.nvl(msg)).getBytes(StandardCharsets.UTF_8));
		// The output is the IV followed by the ciphertext and tag. For example, a 5-byte message
		// gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
	}

	private static String decrypt(String key, String transno, String msg) throws Exception {
		try {
			// A null message becomes empty, which decodes to zero bytes and fails the length
			// check. Surrounding whitespace is trimmed, but an embedded line break makes the basic
			// decoder throw IllegalArgumentException.
			byte[] packed = Base64.getDecoder().decode(String.valueOf(Util.nvl(msg)).trim());
			// Only the IV length is checked here. Inputs of 12 to 27 bytes lack a full tag and
			// fail in doFinal as a GeneralSecurityException.
			if (packed.length < 12) {
				throw new AppException("报文格式不正确!");
			}
			byte[] iv = Arrays.copyOf(packed, 12);
			return new String(cipher(Cipher.DECRYPT_MODE, key, transno, iv).doFinal(packed, 12, packed.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new AppException("报文解密失败，请核实密钥及交易码!", e);
		} catch (IllegalArgumentException e) {
			throw new AppException("报文格式不正确!", e);
		}
	}
}
