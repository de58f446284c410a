/*
 * Holds an uploaded file together with the file name sent with it, as a serializable holder with
 * getters and setters and no checks of its own.
 */
package cn.draridex.framework.service.file;

import java.io.File;
import java.io.Serializable;

/**
 * 上传的文件及其原文件名
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private File file;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
