/*
 * Exercises attachment upload, listing, download, export and deletion against the started web app,
 * its database and a local FTP server, plus the FTP client on its own. The class setup starts the
 * FTP server and sets the COMM_* parameters once, so web uploads land under
 * src/main/webapp/testDownload and FTP uploads under the server's attach/ folder; each test gets a
 * fresh Struts ActionContext. Each test uses its own business numbers (ywlsh), so
 * FW_COMM_ATTACHMENT rows and folders do not collide, and the class teardown removes the folders
 * the uploads leave.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.demo.service.StreamReceiver;
import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.file.FileInfo;
import cn.draridex.framework.service.file.UploadAttachExportService;
import cn.draridex.framework.service.file.UploadAttachService;
import cn.draridex.framework.util.FtpClientUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.service.security.Operator;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The attachment pages, attachments on the web app's download folder (COMM_DEFAULTDOWNLOAD),
 * on FTP (COMM_FTP*) and as streams, their export and deletion, and the FTP client.
 */
public class AttachmentTest {

	/**
	 * Relative, so it resolves against the working directory.
	 */
	private static final File WEBAPP = new File("src/main/webapp");

	private static JdbcTemplate db;

	private static UploadAttachService upload;

	@BeforeClass
	public static void setUp() throws Exception {
		Ftp.start();
		// Pairs of parameter name and value; Ftp.port is read after Ftp.start().
		// COMM_DEFAULTDOWNLOAD puts web uploads under WEBAPP/testDownload, as the assertions below
		// expect.
		Ftp.params("COMM_FTPIP", "127.0.0.1", "COMM_FTPPORT", String.valueOf(Ftp.port), "COMM_FTPUSER", "ftpuser",
				"COMM_FTPPWD", "ftppwd", "COMM_FTPDIR", "attach/", "COMM_DEFAULTDOWNLOAD", "testDownload");
		db = Util.getBean("jdbcTemplate");
		upload = Util.getBean("uploadAttachService");
	}

	/** The services read the web app's folders as a Struts request would give them. */
	@Before
	public void actionContext() {
		// ServletActionContext keeps its servlet context in the current ActionContext, so one must
		// be set before the next line; an empty map is enough.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setServletContext((ServletContext) Util.getBean("servletContext"));
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Clears the thread's ActionContext so later test classes do not inherit it.
		ActionContext.setContext(null);
		FileUtils.deleteDirectory(new File(WEBAPP, "testDownload"));
		FileUtils.deleteDirectory(new File(WEBAPP, "uploadAttachmentTempFolder"));
	}

	/**
	 * Operator 1001 is recorded as the uploader (AAE011); FILENAMES gives, in order, the stored
	 * name of each file uploaded with this DTO.
	 */
	private static IDTO dto(String ywlsh, String... names) {
		IDTO dto = new DTO();
		Operator operator = new Operator();
		operator.setOperID("1001");
		dto.setUserInfo(operator);
		dto.setValue("ywlsh", ywlsh);
		dto.setValue("FILENAMES", names);
		return dto;
	}

	private static File[] files(String... contents) throws Exception {
		File[] files = new File[contents.length];
		for (int i = 0; i < files.length; i++) {
			// contents[i] becomes file i, matched by position with the names in FILENAMES.
			files[i] = File.createTempFile("upload", ".tmp");
			files[i].deleteOnExit();
			FileUtils.writeStringToFile(files[i], contents[i], "UTF-8");
		}
		return files;
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	private static Long zlid(String ywlsh, String name) {
		// queryForObject throws if no row or more than one row matches, so a name must be unique
		// within its business number.
		return db.queryForObject("select ZLID from FW_COMM_ATTACHMENT where BAE007 = ? and FILENAME = ?", Long.class, ywlsh, name);
	}

	/** A part of a multipart/form-data body; fileName null for a plain field. */
	private static String part(String name, String fileName, String content) {
		// The boundary draridex must match the one in the request's Content-Type; the caller
		// closes the body with --draridex--.
		return "--draridex\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: text/plain") + "\r\n\r\n" + content + "\r\n";
	}

	/** The attachment and image pages: upload two files, list them, download one, delete one. */
	@Test
	public void attachmentPagesUploadListDownloadAndDelete() throws Exception {
		WebApp app = new WebApp().login("admin", "admin123");
		for (String action : new String[] { "uploadattach", "uploadyx" }) {
			// Each action gets its own business number, so the two passes share no rows or
			// folders.
			String ywlsh = action.toUpperCase();
			String body = part("ywlsh", null, ywlsh) + part("MEMO", null, "memo") + part("upload", "一.txt", "one")
					+ part("upload", "two.png", "two") + "--draridex--\r\n";
			WebApp.Response r = app.send("POST", "/" + action + ".do", "multipart/form-data; boundary=draridex", body.getBytes("UTF-8"));
			assertTrue(r.body, r.body.contains("一.txt") && r.body.contains("two.png"));
			assertEquals("one", read(new File(WEBAPP, "testDownload/" + ywlsh + "/一.txt")));

			String page = app.get("/" + action + "!ck.do?ywlsh=" + ywlsh).body;
			assertTrue(page, page.contains("一.txt") && page.contains("two.png"));
			// Only the image page renders img tags.
			assertEquals(page, "uploadyx".equals(action), page.contains("<img "));

			// The download and delete URLs differ only in the oper value appended.
			String one = "/" + action + "!ck.do?ywlsh=" + ywlsh + "&ZLID=" + zlid(ywlsh, "一.txt") + "&oper=";
			r = app.get(one + "down");
			assertEquals("one", r.body);
			// The name is sent percent-encoded as UTF-8, where 一 becomes %E4%B8%80.
			assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").endsWith("''%E4%B8%80.txt"));

			r = app.post(one + "del");
			assertTrue(r.body, !r.body.contains("一.txt") && r.body.contains("two.png"));
			// Deletion removes both the row and the stored file.
			assertFalse(new File(WEBAPP, "testDownload/" + ywlsh + "/一.txt").exists());
			// the deleted row is unknown now: the service's message
			assertTrue(app.get(one + "down").body.contains("您下载的资料不存在"));
		}
	}

	@Test
	public void uploadToWebStoresFilesAndOneRowEach() throws Exception {
		IDTO dto = dto("W1", "a.txt", "noext");
		// _uploadPath inserts docs between the download folder and the business number, giving
		// testDownload/docs/W1.
		dto.setValue("_uploadPath", "docs");
		dto.setValue("MEMO", "first");
		upload.uploadAttachToWeb(files("alpha", "beta"), dto);
		File dir = new File(WEBAPP, "testDownload/docs/W1");
		assertEquals("alpha", read(new File(dir, "a.txt")));
		assertEquals("beta", read(new File(dir, "noext")));
		Map<String, Object> row = db.queryForMap("select * from FW_COMM_ATTACHMENT where BAE007 = 'W1' and FILENAME = 'a.txt'");
		// FILEPATH is relative to the download folder, and FILETYPE keeps the dot.
		assertEquals(Arrays.asList("web", "/docs/W1", ".txt", "1001", "first"),
				Arrays.asList(row.get("UPLOADTYPE"), row.get("FILEPATH"), row.get("FILETYPE"), row.get("AAE011"), row.get("MEMO")));

		// the same file again replaces the file and updates its row
		dto.setValue("FILENAMES", new String[] { "a.txt" });
		dto.setValue("MEMO", "second");
		upload.uploadAttachToWeb(files("gamma"), dto);
		assertEquals("gamma", read(new File(dir, "a.txt")));
		// Still two rows, with the a.txt row updated in place: ordered by FILENAME descending,
		// noext (MEMO first) comes before a.txt (now second).
		assertEquals(Arrays.asList("first", "second"), db.queryForList(
				"select MEMO from FW_COMM_ATTACHMENT where BAE007 = 'W1' order by FILENAME desc", String.class));

		// a name that leaves the download folder is refused
		dto.setValue("FILENAMES", new String[] { "../../../escape.txt" });
		try {
			// The name must be refused before anything is written, checked below at
			// WEBAPP/escape.txt.
			upload.uploadAttachToWeb(files("x"), dto);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("文件路径无效"));
		}
		assertFalse(new File(WEBAPP, "escape.txt").exists());
	}

	@Test
	public void uploadToFtpAndAsStreams() throws Exception {
		upload.uploadAttachToFtp(files("on ftp"), dto("F1", "f.txt"));
		// Stored under the FTP home at COMM_FTPDIR plus the business number.
		assertEquals("on ftp", read(new File(Ftp.home, "attach/F1/f.txt")));
		Map<String, Object> row = db.queryForMap("select * from FW_COMM_ATTACHMENT where BAE007 = 'F1'");
		// FTPSERVER records the COMM_FTPIP value.
		assertEquals(Arrays.asList("ftp", "/attach/F1", "127.0.0.1"), Arrays.asList(row.get("UPLOADTYPE"), row.get("FILEPATH"), row.get("FTPSERVER")));

		// as streams: the service named by _commDo gets each file
		IDTO dto = dto("S1", "s1.txt", "s2.txt");
		// Names a bean and its method, here StreamReceiver.receive, which is called once per file.
		dto.setValue("_commDo", "streamReceiver.receive");
		// RECEIVED is static and shared, so it is emptied first.
		StreamReceiver.RECEIVED.clear();
		upload.uploadAttachToStream(files("one", "two"), dto);
		assertEquals(Arrays.asList("s1.txt=one", "s2.txt=two"), StreamReceiver.RECEIVED);

		// with _GETFILES the files come back instead
		dto.setValue("_GETFILES", "true");
		File[] files = files("three");
		dto.setValue("FILENAMES", new String[] { "s3.txt" });
		upload.uploadAttachToStream(files, dto);
		List<?> back = (List<?>) dto.getValue("FILES");
		assertEquals("s3.txt", ((FileInfo) back.get(0)).getFileName());
		// FileInfo holds the path of the file passed in, and the receiver is not called this time,
		// so RECEIVED keeps its 2 entries.
		assertEquals(files[0], ((FileInfo) back.get(0)).getFile());
		assertEquals(2, StreamReceiver.RECEIVED.size());
	}

	@Test
	public void exportAndDeleteWebAndFtpAttachments() throws Exception {
		upload.uploadAttachToWeb(files("web text"), dto("D1", "d-web.txt"));
		upload.uploadAttachToFtp(files("ftp text"), dto("D2", "d-ftp.txt"));
		UploadAttachExportService export = Util.getBean("uploadAttachExportService");
		for (String[] kind : new String[][] { { "D1", "d-web.txt", "web text" }, { "D2", "d-ftp.txt", "ftp text" } }) {
			IDTO dto = new DTO();
			dto.setValue("ZLID", zlid(kind[0], kind[1]));
			// exportFile finds the row by ZLID, returns a file with the stored content and records
			// UPLOADTYPE on the DTO.
			File got = export.exportFile(dto);
			assertEquals("web text".equals(kind[2]) ? "web" : "ftp", dto.getValue("UPLOADTYPE"));
			assertEquals(kind[2], read(got));
			// Only the exported file goes here; the stored one is removed by deleteAttach next.
			got.delete();

			// The same DTO, still carrying ZLID, names the attachment to delete.
			upload.deleteAttach(dto);
			assertEquals(0, (int) db.queryForObject("select count(1) from FW_COMM_ATTACHMENT where BAE007 = ?", Integer.class, kind[0]));
		}
		assertFalse(new File(WEBAPP, "testDownload/D1/d-web.txt").exists());
		assertFalse(new File(Ftp.home, "attach/D2/d-ftp.txt").exists());

		IDTO gone = new DTO();
		// No row has ZLID -1, so deletion must end in an AppException.
		gone.setValue("ZLID", -1L);
		try {
			upload.deleteAttach(gone);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("已不存在"));
		}
	}

	@Test
	public void ftpClientUploadsDownloadsAndDeletes() throws Exception {
		// A fixed name in the temp folder, so the remote path checked below is known.
		File local = new File(File.createTempFile("ftpclient", "").getParentFile(), "ftp-client-test.txt");
		FileUtils.writeStringToFile(local, "client", "UTF-8");
		FtpClientUtil ftp = new FtpClientUtil("127.0.0.1", String.valueOf(Ftp.port), "ftpuser", "ftppwd");
		try {
			// uploadFile stores into the path set here.
			ftp.setDestPath("/util/sub");
			ftp.uploadFile(local.getAbsolutePath());
			assertEquals("client", read(new File(Ftp.home, "util/sub/ftp-client-test.txt")));

			File down = ftp.downFile("/util/sub", "ftp-client-test.txt");
			assertEquals("client", read(down));
			down.delete();

			// a file that is not there, or a store the server refuses, fails
			try {
				ftp.downFile("/util/sub", "missing.txt");
				fail();
			} catch (AppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("下载ftp文件失败"));
			}
			// A failed download leaves no file behind in the working directory.
			assertFalse(new File("missing.txt").exists());
			// The test server refuses stores from the reader account, so uploadFile must fail.
			FtpClientUtil reader = new FtpClientUtil("127.0.0.1", String.valueOf(Ftp.port), "reader", "reader");
			try {
				reader.setDestPath("/util/sub");
				reader.uploadFile(local.getAbsolutePath());
				fail();
			} catch (AppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("上传ftp文件失败"));
			} finally {
				reader.close();
			}

			// a directory that is not empty stays
			try {
				// util/sub still holds the uploaded file at this point.
				ftp.deleteDirectory("util/sub");
				fail();
			} catch (AppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("不为空"));
			}
			ftp.deleteFile("/util/sub", "ftp-client-test.txt");
			assertFalse(new File(Ftp.home, "util/sub/ftp-client-test.txt").exists());
			// With the file gone the directory can be deleted, and the assertion below expects the
			// empty parent util to go as well.
			ftp.deleteDirectory("util/sub");
			assertFalse(new File(Ftp.home, "util").exists());
		} finally {
			// In finally, so a failed assertion does not leave the session open.
			ftp.close();
			local.delete();
		}
		try {
			// The constructor logs in itself, so a wrong password fails here.
			new FtpClientUtil("127.0.0.1", String.valueOf(Ftp.port), "ftpuser", "wrong");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("连接ftp服务器失败"));
		}
	}
}
