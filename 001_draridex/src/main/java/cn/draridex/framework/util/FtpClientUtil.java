/*
 * Wraps one commons-net FTP connection for uploading, downloading and deleting files and for
 * removing empty directory chains. The constructor connects, logs in, and sets passive mode and
 * binary transfer. Each operation first returns to the root directory, because the previous one
 * leaves the client elsewhere. Uploads go to destPath, which is set with setDestPath and kept
 * across calls. Path segments and file names are sent after their bytes in localCharset are
 * re-read as ISO-8859-1. close drops the connection.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.exception.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpClientUtil {
	private String username = "";
	private String password = "";
	private String destPath = "";
	private String ftpServer = "";
	private String ftpPort = "";
	private FTPClient ftpClient = null;
	/**
	 * This becomes UTF-8 in the constructor when the server accepts OPTS UTF8 ON; otherwise names
	 * are encoded as GBK.
	 */
	private String localCharset = "GBK";
	private String serverCharset = "ISO-8859-1";

	/**
	 * FTP客户端工具类构造函数
	 * 
	 * @param ftpServer
	 * @param ftpPort
	 * @param username
	 * @param password
	 */
	public FtpClientUtil(String ftpServer, String ftpPort, String username,
			String password) throws AppException {
		this.username = username;
		this.password = password;
		this.ftpServer = ftpServer;
		this.ftpPort = ftpPort;

		ftpClient = new FTPClient();
		try {
			ftpClient.connect(ftpServer, Integer.parseInt(ftpPort));
			// 5 * 60 * 60 is 18000, which commons-net takes as milliseconds for waits on the data
			// connection.
			ftpClient.setDataTimeout(5 * 60 * 60);
			ftpClient.login(username, password);
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				throw new AppException("连接ftp服务器失败");
			}
			ftpClient.enterLocalPassiveMode();
			ftpClient.setBufferSize(4096);
			// Only a positive completion to OPTS UTF8 ON switches to UTF-8, and the control
			// encoding is set after this check so that it matches the chosen charset.
			if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8",
					"ON"))) {
				localCharset = "UTF-8";
			}
			ftpClient.setControlEncoding(localCharset);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("连接ftp客户端失败");
		}
	}

	/**
	 * 设置目标路径
	 * 
	 * @param destPath
	 */
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	/**
	 * 上传本地文件到指定路径 默认上传文件到ftp的根目录
	 * 
	 * @param sourcePath
	 *            本地文件路径
	 * @throws AppException
	 */
	public void uploadFile(String sourcePath) throws AppException {
		sourcePath = sourcePath.replace("\\", "/");
		destPath = destPath.replace("\\", "/");

		FileInputStream fis = null;
		String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
		try {
			ftpClient.changeWorkingDirectory("/");
			File localFile = new File(sourcePath);
			fis = new FileInputStream(localFile);
			// A leading slash yields an empty first element, so /a/b splits to empty, a and b, and
			// the loop creates and enters a, then b; a single name such as a takes the branch
			// below, and an empty destPath stores into the root.
			String[] destpaths = destPath.split("/");
			if (destpaths.length >= 2) {
				for (int i = 1; i < destpaths.length; i++) {
					String folderName = new String(destpaths[i].getBytes(localCharset),
							serverCharset);
					// The result is not checked, because makeDirectory fails when the folder
					// already exists; whether the path is usable is decided by the change of
					// directory.
					ftpClient.makeDirectory(folderName);
					boolean flag = ftpClient.changeWorkingDirectory(folderName);
					if (!flag) {
						throw new AppException("切换目录失败,请检查目录是否存在!");
					}
				}
			} else if (destPath.length() > 0) {
				String folderName = new String(destPath.getBytes(localCharset),
						serverCharset);
				ftpClient.makeDirectory(folderName);
				boolean flag = ftpClient.changeWorkingDirectory(folderName);
				if (!flag) {
					throw new AppException("切换目录失败,请检查目录是否存在!");
				}
			}
			// The file is stored under the last segment of sourcePath, for example report.txt for
			// C:\data\report.txt, in the directory entered above.
			if (!ftpClient.storeFile(new String(fileName.getBytes(localCharset),
					serverCharset), fis)) {
				throw new AppException("上传ftp文件失败，请检查参数配置和ftp服务器状态!");
			}
			fis.close();
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("上传ftp文件失败，请检查参数配置和ftp服务器状态!");
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭ftp连接
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	/**
	 * 从ftp服务器上下载文件
	 * 
	 * @param sourcePath
	 *            源文件路径
	 * @param filename
	 *            ftp上的文件名称
	 * @throws AppException
	 */
	public File downFile(String sourcePath, String filename)
			throws AppException {
		sourcePath = sourcePath.replace("\\", "/");

		OutputStream os = null;
		File localFile = null;
		try {
			ftpClient.changeWorkingDirectory("/");
			boolean cd = ftpClient.changeWorkingDirectory(new String(sourcePath
					.getBytes(localCharset), serverCharset));
			if (cd) {
				// The copy is created relative to the JVM working directory under the URL-encoded
				// name, so a b.txt becomes a+b.txt, and this File is returned.
				localFile = new File(URLEncoder.encode(filename, "UTF-8"));
				os = new FileOutputStream(localFile);
				if (!ftpClient.retrieveFile(new String(filename
						.getBytes(localCharset), serverCharset), os)) {
					// The stream is closed before the partial local file is deleted.
					os.close();
					localFile.delete();
					throw new AppException("下载ftp文件失败，请检查参数配置和ftp服务器状态!");
				}
			} else {
				throw new AppException("切换到上传文件目录失败或者目录不存在！");
			}
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("下载ftp文件失败，请检查参数配置和ftp服务器状态!");
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e1) {
				throw new AppException("关闭输出流出错！");
			}
		}
		return localFile;
	}

	/**
	 * 删除ftp文件
	 * 
	 * @param sourcePath
	 *            文件路径
	 * @param filename
	 *            文件名称
	 * @throws AppException
	 */
	public void deleteFile(String sourcePath, String filename)
			throws AppException {
		sourcePath = sourcePath.replace("\\", "/");

		try {
			ftpClient.changeWorkingDirectory("/");
			boolean cd = ftpClient.changeWorkingDirectory(new String(sourcePath
					.getBytes(localCharset), serverCharset));
			if (cd) {
				if (!ftpClient.deleteFile(new String(filename
						.getBytes(localCharset), serverCharset))) {
					throw new AppException("删除ftp文件失败，请检查参数配置和ftp服务器状态!");
				}
			} else {
				throw new AppException("切换到上传文件目录失败或者目录不存在！");
			}
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("删除ftp文件失败，请检查参数配置和ftp服务器状态!");
		}
	}

	/**
	 * 删除ftp文件上的目录
	 * 
	 * @param sourcePath
	 *            文件路径
	 * @throws AppException
	 */
	public void deleteDirectory(String sourcePath) throws AppException {
		sourcePath = sourcePath.replace("\\", "/");
		String[] sourcePaths = sourcePath.split("/");
		try {
			ftpClient.changeWorkingDirectory("/");
			// Each segment is entered from the previous one and must be empty or hold only the
			// next segment; for a/b, folder a may hold just b and b must be empty, and anything
			// else aborts before any removal.
			for (int i = 0; i < sourcePaths.length; i++) {
				String pathName = new String(sourcePaths[i]
						.getBytes(localCharset), serverCharset);
				boolean flag = ftpClient.changeWorkingDirectory(pathName);
				if (!flag) {
					throw new AppException("切换目录失败,请检查目录是否存在!");
				}
				String[] files = ftpClient.listNames();
				if (files == null || files.length == 0) {
					continue;
				} else if (files.length == 1 && i < sourcePaths.length - 1
						&& files[0].equals(sourcePaths[i + 1])) {
					continue;
				} else {
					throw new AppException("目录不为空无法删除!");
				}
			}
			// The deepest segment goes first: the client steps to the parent, then removes the
			// child, so a/b removes b and then a.
			for (int i = sourcePaths.length - 1; i >= 0; i--) {
				String pathName = new String(sourcePaths[i]
						.getBytes(localCharset), serverCharset);
				ftpClient.changeToParentDirectory();
				ftpClient.removeDirectory(pathName);
			}
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("删除ftp文件失败，请检查参数配置和ftp服务器状态!");
		}
	}
}
