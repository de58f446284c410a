/*
 * Tests the secure web-service path end to end. Keys are created and changed through
 * ajaxAdapter.do in the admin session that setUp opens, then SecureTyjkService is called through
 * WebServiceTest.call with messages that pack builds and unpack reads. A heavy exchange first
 * fetches the day key, which arrives RSA-encrypted and is opened with the unit's private key from
 * loadKeyPair. A light exchange uses the light key's KEYS field directly. Units are named from
 * System.nanoTime so that rows from different tests do not collide.
 */
package cn.draridex.test;

import static cn.draridex.test.WebServiceTest.call;
import static cn.draridex.test.WebServiceTest.enc;
import static cn.draridex.test.WebServiceTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Key administration through ajaxAdapter.do (secretKeyHeavyService, secretKeyLightService) and
 * SecureTyjkService with heavy (day key) and light packed messages of business type SDEMO, handed
 * to demoWsProcessor. The client side packs as MessagePack does: Base64(IV + AES/GCM), the
 * transaction code authenticated; the day key comes encrypted with the unit's RSA public key.
 */
public class SecureWebServiceTest {

	/**
	 * Used to read and age key rows directly, beside the service calls.
	 */
	private static JdbcTemplate db;

	/**
	 * One admin session serves every adapter call, opened once in setUp.
	 */
	private static WebApp admin;

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.port();
		db = Util.getBean("jdbcTemplate");
		admin = new WebApp().login("admin", "admin123");
		// Routes business type SDEMO to demoWsProcessor with a JSON payload. Every process call
		// below passes SDEMO.
		WebApp.param("JK_WS_PROCESSOR_SDEMO", "demoWsProcessor");
		WebApp.param("JK_WS_FORMAT_SDEMO", "JSON");
	}

	/** Calls a service method through ajaxAdapter.do as admin; the answer's RTN. */
	static Object adapter(String service, String method, String fields) throws Exception {
		// The fields are appended as raw JSON text, so callers pass pairs that are already quoted.
		// The body is the assertion message, so a failure shows the whole answer.
		String body = admin.post("/ajaxAdapter.do", "parameters",
				"[{\"serviceId\":\"" + service + "\",\"method\":\"" + method + "\"," + fields + "}]", "shareParameters", "").body;
		assertEquals(body, "1", Json.at(body, "FHZ"));
		return Json.at(body, "RTN");
	}

	/** The same for a call that fails; the answer's MSG without the exception number. */
	static String failed(String service, String method, String fields) throws Exception {
		String body = admin.post("/ajaxAdapter.do", "parameters",
				"[{\"serviceId\":\"" + service + "\",\"method\":\"" + method + "\"," + fields + "}]", "shareParameters", "").body;
		assertEquals(body, "-1", Json.at(body, "FHZ"));
		// MSG carries more lines after CRLF, and only the first is compared.
		return ((String) Json.at(body, "MSG")).split("\r\n")[0];
	}

	static String lsh(Object row) {
		// KEYLSH arrives from the JSON parser as a Double. It is turned into a long and then text,
		// so 12.0 gives "12".
		return String.valueOf(((Double) Json.at(row, "KEYLSH")).longValue());
	}

	/** A new unit with a heavy key (and key pair) and a light key. */
	static String newUnit() throws Exception {
		// Heavy and light keys are inserted under one unit number. The heavy insert also provides
		// the key pair that dayKey loads.
		String unit = "U" + System.nanoTime();
		adapter("secretKeyHeavyService", "insertKeys", "\"formDatas\":{\"YWXTBH\":\"" + unit + "\",\"YWXTMC\":\"接入单位\"}");
		adapter("secretKeyLightService", "insertKeys", "\"formDatas\":{\"YWXTBH\":\"" + unit + "\",\"YWXTMC\":\"接入单位\"}");
		return unit;
	}

	static String dayKey(String unit) throws Exception {
		// Loads the unit's Base64 PKCS#8 private key, RSA-decrypts the Base64 answer of getDayKey,
		// and returns the day key as text. The day key is itself Base64, since aes decodes it.
		String privateKey = (String) Json.at(adapter("secretKeyHeavyService", "loadKeyPair", "\"YWXTBH\":\"" + unit + "\""), "PRIVATEKEY");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
		return new String(rsa.doFinal(Base64.getDecoder().decode(call("SecureTyjkService", "getDayKey", unit))), StandardCharsets.UTF_8);
	}

	static Cipher aes(int mode, String key, String transno, byte[] iv) throws Exception {
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		// GCM uses a 128-bit tag. The transaction code is authenticated data, so a message opened
		// under another code fails its tag check.
		aes.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
		aes.updateAAD(transno.getBytes(StandardCharsets.UTF_8));
		return aes;
	}

	static String pack(String key, String transno, String msg) throws Exception {
		// Each message gets a fresh random 12-byte IV. The result is Base64 of the IV followed by
		// ciphertext and tag, so a 5-byte message gives 12 + 5 + 16 = 33 bytes before encoding.
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] data = aes(Cipher.ENCRYPT_MODE, key, transno, iv).doFinal(msg.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + data.length).put(iv).put(data).array());
	}

	static String unpack(String key, String transno, String packed) throws Exception {
		// The first 12 bytes are the IV and the rest is decrypted. doFinal throws if the key or
		// transaction code does not match.
		byte[] data = Base64.getDecoder().decode(packed);
		return new String(aes(Cipher.DECRYPT_MODE, key, transno, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
	}

	/** Sends NAME packed (type 1 heavy, 2 light) and gives the unpacked answer. */
	static String process(String type, String key, String unit, String name) throws Exception {
		// Each call gets a new transaction code, and that same code packs the request and opens
		// the answer.
		String transno = "T" + System.nanoTime();
		return unpack(key, transno, call("SecureTyjkService", "process", type, transno, pack(key, transno, enc(json("NAME", name))), "SDEMO", unit));
	}

	@Test
	public void heavyKeysAndKeyPairsAreAdministered() throws Exception {
		String unit = "H" + System.nanoTime();
		String byUnit = "\"YWXTBH\":\"" + unit + "\"";
		// checkSave answers 0.0 before the insert, 1.0 after it, and 0.0 again after zxKeys.
		// Numbers come back as Double.
		assertEquals(0.0, adapter("secretKeyHeavyService", "checkSave", byUnit));
		adapter("secretKeyHeavyService", "insertKeys", "\"formDatas\":{" + byUnit + ",\"YWXTMC\":\"单位一\"}");
		assertEquals(1.0, adapter("secretKeyHeavyService", "checkSave", byUnit));
		Object key = adapter("secretKeyHeavyService", "loadKeys", byUnit);
		// The key text has 24 characters, and CREATER is 1001 for keys made in this admin session.
		assertEquals(24, ((String) Json.at(key, "KEYS")).length());
		assertEquals("1001", Json.at(key, "CREATER"));
		String keyLsh = lsh(key);
		// loadKeys finds a row by KEYLSH as well as by YWXTBH.
		adapter("secretKeyHeavyService", "updateKeys", "\"formDatas\":{\"KEYLSH\":\"" + keyLsh + "\",\"YWXTMC\":\"单位二\"}");
		assertEquals("单位二", Json.at(adapter("secretKeyHeavyService", "loadKeys", "\"KEYLSH\":\"" + keyLsh + "\""), "YWXTMC"));

		Object pair = adapter("secretKeyHeavyService", "loadKeyPair", byUnit);
		String pairLsh = "\"KEYLSH\":\"" + lsh(pair) + "\"";
		// regenKeypair keeps the row, and the same KEYLSH then loads a different PUBLICKEY.
		adapter("secretKeyHeavyService", "regenKeypair", pairLsh);
		assertNotEquals(Json.at(pair, "PUBLICKEY"), Json.at(adapter("secretKeyHeavyService", "loadKeyPair", pairLsh), "PUBLICKEY"));
		// After a second pair is inserted, loading by unit returns it with TYPE 2. zxKeyPair sets
		// its YXZT to 0, and the row still loads by KEYLSH.
		adapter("secretKeyHeavyService", "insertKeyPair", "\"formDatas\":{" + byUnit + "}");
		Object second = adapter("secretKeyHeavyService", "loadKeyPair", byUnit);
		assertEquals("2", Json.at(second, "TYPE"));
		adapter("secretKeyHeavyService", "zxKeyPair", "\"KEYLSH\":\"" + lsh(second) + "\"");
		assertEquals("0", Json.at(adapter("secretKeyHeavyService", "loadKeyPair", "\"KEYLSH\":\"" + lsh(second) + "\""), "YXZT"));

		// A revoked key still loads by unit with YXZT 0, but checkSave no longer counts it.
		adapter("secretKeyHeavyService", "zxKeys", "\"KEYLSH\":\"" + keyLsh + "\"");
		assertEquals("0", Json.at(adapter("secretKeyHeavyService", "loadKeys", byUnit), "YXZT"));
		assertEquals(0.0, adapter("secretKeyHeavyService", "checkSave", byUnit));
	}

	@Test
	public void lightKeysAreAdministered() throws Exception {
		String unit = "L" + System.nanoTime();
		String byUnit = "\"YWXTBH\":\"" + unit + "\"";
		// Light keys carry TYPE 2 and are handled by the same checkSave, updateKeys and zxKeys
		// calls. updateKeys here sets the remark BZ.
		adapter("secretKeyLightService", "insertKeys", "\"formDatas\":{" + byUnit + ",\"YWXTMC\":\"单位一\"}");
		assertEquals(1.0, adapter("secretKeyLightService", "checkSave", byUnit));
		Object key = adapter("secretKeyLightService", "loadKeys", byUnit);
		assertEquals("2", Json.at(key, "TYPE"));
		adapter("secretKeyLightService", "updateKeys", "\"formDatas\":{\"KEYLSH\":\"" + lsh(key) + "\",\"BZ\":\"备注\"}");
		assertEquals("备注", Json.at(adapter("secretKeyLightService", "loadKeys", byUnit), "BZ"));
		adapter("secretKeyLightService", "zxKeys", "\"KEYLSH\":\"" + lsh(key) + "\"");
		assertEquals(0.0, adapter("secretKeyLightService", "checkSave", byUnit));
	}

	@Test
	public void failedKeySavesAreReported() throws Exception {
		// A form without YWXTBH cannot be saved, and the updates by KEYLSH 1 are expected to fail.
		// The first MSG line names the failed operation.
		String noUnit = "\"formDatas\":{\"YWXTMC\":\"无编号\"}";
		assertEquals("保存秘钥失败", failed("secretKeyHeavyService", "insertKeys", noUnit));
		assertEquals("保存秘钥对失败", failed("secretKeyHeavyService", "insertKeyPair", noUnit));
		assertEquals("保存秘钥失败", failed("secretKeyLightService", "insertKeys", noUnit));
		assertEquals("更新秘钥对失败", failed("secretKeyHeavyService", "updateKeyPair", "\"KEYLSH\":\"1\""));
		assertEquals("更新秘钥失败", failed("secretKeyLightService", "updateKeys", "\"KEYLSH\":\"1\""));
	}

	@Test
	public void dayKeyIsRenewedOnNewDayAndOldOneArchived() throws Exception {
		String unit = newUnit();
		// The first getDayKey stores the key in FW_SECRET_HEAVY_KEY.KEYS, and a second call
		// returns the same key.
		String first = dayKey(unit);
		assertEquals(first, db.queryForObject("select KEYS from FW_SECRET_HEAVY_KEY where YWXTBH = ?", String.class, unit));
		assertEquals(first, dayKey(unit));
		// Setting YXRQ to a past date makes the next getDayKey issue a new key. The new key
		// overwrites KEYS, and the old key moves to FW_SECRET_HEAVY_KEY_HIS.
		db.update("update FW_SECRET_HEAVY_KEY set YXRQ = '20000101' where YWXTBH = ?", unit);
		String renewed = dayKey(unit);
		assertNotEquals(first, renewed);
		assertEquals(renewed, db.queryForObject("select KEYS from FW_SECRET_HEAVY_KEY where YWXTBH = ?", String.class, unit));
		assertEquals(first, db.queryForObject("select KEYS from FW_SECRET_HEAVY_KEY_HIS where YWXTBH = ?", String.class, unit));
	}

	@Test
	public void packedMessagesAreUnpackedProcessedAndAnsweredPacked() throws Exception {
		String unit = newUnit();
		String dayKey = dayKey(unit);
		String transno = "T" + System.nanoTime();
		String packed = pack(dayKey, transno, enc(json("NAME", "甲")));
		// Type 1 uses the day key. The answer is packed under the same key and code, and its
		// HashParams carry FHZ 1 and the greeting.
		String answer = unpack(dayKey, transno, call("SecureTyjkService", "process", "1", transno, packed, "SDEMO", unit));
		assertEquals("1", Json.at(answer, "HashParams.FHZ"));
		assertEquals("你好,甲", Json.at(answer, "HashParams.HELLO"));
		// the same request again within JK_WS_INTERVAL_SDEMO (5 s)
		answer = unpack(dayKey, transno, call("SecureTyjkService", "process", "1", transno, packed, "SDEMO", unit));
		// The repeat is still answered packed, with the refusal in HashParams.MSG.
		assertTrue(answer, ((String) Json.at(answer, "HashParams.MSG")).contains("同一请求重复发送"));

		String lightKey = (String) Json.at(adapter("secretKeyLightService", "loadKeys", "\"YWXTBH\":\"" + unit + "\""), "KEYS");
		// Type 2 sends under the light key's KEYS to the same processor.
		assertEquals("你好,乙", Json.at(process("2", lightKey, unit, "乙"), "HashParams.HELLO"));
	}

	@Test
	public void packedRequestsPassTheChecksOrAreRefused() throws Exception {
		String unit = newUnit();
		String key = (String) Json.at(adapter("secretKeyLightService", "loadKeys", "\"YWXTBH\":\"" + unit + "\""), "KEYS");
		// a message packed for another transaction code
		String answer = call("SecureTyjkService", "process", "2", "T1", pack(key, "T2", enc(json("NAME", "x"))), "SDEMO", unit);
		// This refusal is read from the answer as plain JSON, without unpack.
		assertEquals("-1", Json.at(answer, "HashParams.FHZ"));

		// Entries are separated by semicolons and may end in *. 10.0.0.* leaves out the local
		// caller, while 127.0.0.* lets it in.
		WebApp.param("JK_WS_IPCHECK_WHITE", "10.0.0.*");
		assertTrue(((String) Json.at(process("2", key, unit, "a"), "HashParams.MSG")).contains("白名单"));
		WebApp.param("JK_WS_IPCHECK_WHITE", "10.0.0.1;127.0.0.*");
		assertEquals("1", Json.at(process("2", key, unit, "b"), "HashParams.FHZ"));
		WebApp.param("JK_WS_IPCHECK_WHITE", null);

		WebApp.param("JK_WS_IPCHECK_TIMES_SDEMO", "1:100000");
		String count = "select count(1) from FW_LOG4WEBSERVICE where MACHINEIP = '127.0.0.1'";
		int before = db.queryForObject(count, Integer.class);
		assertEquals("1", Json.at(process("2", key, unit, "c"), "HashParams.FHZ"));
		int logged = db.queryForObject(count, Integer.class);
		assertEquals(before + 1, logged);
		// a request of two hours ago does not count within one hour
		db.update("insert into FW_LOG4WEBSERVICE (CREATETIME, MACHINEIP) values (SYSDATE - 2 / 24.0, '127.0.0.1')");
		WebApp.param("JK_WS_IPCHECK_TIMES_SDEMO", "1:" + (logged + 1));
		assertEquals("1", Json.at(process("2", key, unit, "c2"), "HashParams.FHZ"));
		WebApp.param("JK_WS_IPCHECK_TIMES_SDEMO", "1:" + logged);
		assertTrue(((String) Json.at(process("2", key, unit, "d"), "HashParams.MSG")).contains("访问次数不能超过"));
		WebApp.param("JK_WS_IPCHECK_TIMES_SDEMO", null);

		WebApp.param("JK_WS_SQLCHECK", "true");
		assertTrue(((String) Json.at(process("2", key, unit, "e /* f */"), "HashParams.MSG")).contains("特殊字符"));
		WebApp.param("JK_WS_SQLCHECK", null);

		// revoked keys
		Object light = adapter("secretKeyLightService", "loadKeys", "\"YWXTBH\":\"" + unit + "\"");
		// After the light key is revoked, a light request is refused in plain JSON. After the
		// heavy key is revoked, getDayKey throws AppException.
		adapter("secretKeyLightService", "zxKeys", "\"KEYLSH\":\"" + lsh(light) + "\"");
		answer = call("SecureTyjkService", "process", "2", "T3", pack(key, "T3", enc(json("NAME", "g"))), "SDEMO", unit);
		assertTrue(((String) Json.at(answer, "HashParams.MSG")).contains("没有有效的密钥"));
		Object heavy = adapter("secretKeyHeavyService", "loadKeys", "\"YWXTBH\":\"" + unit + "\"");
		adapter("secretKeyHeavyService", "zxKeys", "\"KEYLSH\":\"" + lsh(heavy) + "\"");
		try {
			call("SecureTyjkService", "getDayKey", unit);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage().contains("已注销"));
		}
	}
}
