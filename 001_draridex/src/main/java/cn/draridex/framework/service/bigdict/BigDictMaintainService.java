/*
 * Builds a ZIP byte array for download from two maps produced by LocalStorageDictService. genAA10
 * is reshaped into maps keyed by code, genBigDict is taken as is, and each is Java-serialized into
 * its own entry, aa10 first.
 */
package cn.draridex.framework.service.bigdict;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 字典缓存小程序的下载服务：压缩包中aa10为AA10字典（字典名->代码->[ITEMCODE, AAA103, SUBCODE]），
 * bigDict为大字典（字典名->DictEntry），均为序列化的Map
 */
@Service("bigDictMaintainService")
public class BigDictMaintainService {

	@Autowired
	private LocalStorageDictService localStorageDictService;

	@SuppressWarnings("unchecked")
	public byte[] doWork(IDTO dto) {
		Map<String, Map<String, String[]>> aa10 = new LinkedHashMap<String, Map<String, String[]>>();
		// Each value from genAA10 must be a List of String arrays with at least four elements.
		for (Map.Entry<String, Object> dict : localStorageDictService.genAA10().entrySet()) {
			Map<String, String[]> items = new LinkedHashMap<String, String[]>();
			for (String[] item : (List<String[]>) dict.getValue()) {
				// Element 0 becomes the key and elements 1 to 3 the value, so {c, n, a, s} maps c
				// to [n, a, s]; a repeated code keeps only its last values. LinkedHashMap keeps
				// the order of dictionaries and codes.
				items.put(item[0], new String[] { item[1], item[2], item[3] });
			}
			aa10.put(dict.getKey(), items);
		}
		Map<String, Object> bigDicts = localStorageDictService.genBigDict(dto);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			write(zip, "aa10", aa10);
			write(zip, "bigDict", bigDicts);
			// Closing writes the ZIP directory, which has to happen before the bytes are read.
			zip.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new AppException("生成字典压缩包出错:" + e.getLocalizedMessage(), e);
		}
	}

	private static void write(ZipOutputStream zip, String name, Object data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		// A new stream per entry writes its own header, so each entry deserializes on its own. It
		// is not closed, since that would close the ZIP; flush pushes buffered bytes into the
		// entry before closeEntry.
		ObjectOutputStream out = new ObjectOutputStream(zip);
		out.writeObject(data);
		out.flush();
		zip.closeEntry();
	}
}
