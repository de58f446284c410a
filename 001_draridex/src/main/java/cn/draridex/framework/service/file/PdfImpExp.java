/*
 * Writes the tables from exportTables into a temporary A4 PDF, one PdfPTable per table, with the
 * first row drawn as a grey, centred header. The document is closed in finally on every path, and
 * iText's DocumentException is rethrown as AppException. The returned temporary file is not
 * deleted here.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 按导入导出配置导出PDF：单头及各列表各为一个表格，首行为标题
 */
public class PdfImpExp extends ImpExpAbstract {
	private static final Logger LOG = Logger.getLogger(PdfImpExp.class);

	public PdfImpExp(ImpExpConfig config) {
		super(config);
	}

	/**
	 * 中文字体（宋体）
	 */
	public static Font createFont() throws DocumentException, IOException {
		// STSong-Light with UniGB-UCS2-H is the iText Asian font pairing for simplified Chinese.
		// NOT_EMBEDDED leaves the glyphs to the PDF reader, and the size is 9 points.
		return new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 9);
	}

	/**
	 * 导出到临时PDF文件
	 */
	public File exportPdf(ImpExpParameter pdfParameter) throws AppException, IOException {
		// The data is queried before the file is created, so a query failure leaves no temporary
		// file behind.
		List<List<String[]>> tables = exportTables(pdfParameter);
		File pdfFile = File.createTempFile("PDF", ".pdf");
		LOG.info("生成临时文件:" + pdfFile.getAbsolutePath());
		Document document = new Document(PageSize.A4);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			document.open();
			Font font = createFont();
			for (List<String[]> table : tables) {
				// The column count comes from the title row, and cells are added row by row, so
				// each array fills one table row.
				PdfPTable pdfTable = new PdfPTable(table.get(0).length);
				pdfTable.setWidthPercentage(100);
				pdfTable.setSpacingAfter(10);
				for (int r = 0; r < table.size(); r++) {
					for (String v : table.get(r)) {
						PdfPCell cell = new PdfPCell(new Phrase(v, font));
						cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
						if (r == 0) {
							cell.setHorizontalAlignment(Element.ALIGN_CENTER);
							cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
						}
						pdfTable.addCell(cell);
					}
				}
				document.add(pdfTable);
			}
			return pdfFile;
		} catch (DocumentException e) {
			throw new AppException("生成PDF出错：" + e.getLocalizedMessage(), e);
		} finally {
			document.close();
		}
	}
}
