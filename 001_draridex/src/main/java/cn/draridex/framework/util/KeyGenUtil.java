/*
 * Creates fresh keys with the JDK providers and returns them as Base64 text. Any provider failure
 * is rethrown as AppException with the cause kept.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.exception.AppException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;

/**
 * 密钥生成：对称密钥（AES-128）及密钥对（RSA-2048），均为Base64文本
 */
public class KeyGenUtil {

	/**
	 * 生成对称密钥
	 */
	public static String genKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			// 16 key bytes give 24 Base64 characters, the form MessagePack decodes back into an
			// AES key.
			return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
		} catch (Exception e) {
			throw new AppException("生成密钥出错:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 生成密钥对：publicKey->公钥（X.509），privateKey->私钥（PKCS#8）
	 */
	public static Map<String, String> genKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// At 2048 bits, PKCS#1-padded RSA takes up to 245 bytes per block, enough for the
			// 24-character key that getHeavyEncodeKey wraps.
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			Map<String, String> keys = new HashMap<String, String>(4);
			// After Base64 decoding, this public text is what MessagePack passes to
			// X509EncodedKeySpec.
			keys.put("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
			keys.put("privateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
			return keys;
		} catch (Exception e) {
			throw new AppException("生成密钥对出错:" + e.getLocalizedMessage(), e);
		}
	}
}
