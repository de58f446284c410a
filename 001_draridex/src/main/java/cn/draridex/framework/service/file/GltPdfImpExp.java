/*
 * Exports a Glt list definition as an A4 PDF table in a temporary file, using iText. The Glt
 * constructor turns the Glt's select SQL and dictionary info into the config. exportPdf then loads
 * dictionaries, gathers header data, opens the document and calls readTemplateFile, which builds
 * the table, its column widths and alignments, the header cells and the map of hidden columns.
 * fillListDataAndRemoveTag runs each list query with this object as the ResultSetExtractor, and
 * extractData appends one cell per visible value to the shared table. exportPdf finally adds that
 * table to the document. Importing is not supported.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.comm.transcation.AppContextHolder;
import cn.draridex.framework.comm.transcation.DataSourceCallBack;
import cn.draridex.framework.comm.transcation.IDataSourceCallBack;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.Util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * PDF导出
 */
public class GltPdfImpExp extends ImpExpAbstract implements ResultSetExtractor<Object>,Closeable {
  private static final Logger LOG = Logger.getLogger(PdfImpExp.class);

  private File pdfFile;

  private Document document;
  //列表
  private  PdfPTable listtable;

  private int[] alignRows;//列表数字类型对齐

  /**
   * This field is static, so the font that exportPdf sets is shared by every instance and used for
   * both header and body cells.
   */
  private static Font textfont;

  private Glt glt;
  private IDAO commDAO;
  private JdbcTemplate jdbcTemplate;

  /**
   * Holds the columns excluded from the PDF, keyed by the 1-based result column position that
   * extractData checks.
   */
  private Map<Integer,Object> exportMap;

  public GltPdfImpExp(ImpExpConfig config) {
    super(config);
  }

  public GltPdfImpExp(Glt glt) throws IOException, InterruptedException {
    super(prepareWorkBook(glt));
    this.glt = glt;
  }

  @Override
  public void close()  {
    if(dictMap != null){
      dictMap.clear();
    }
    impExpConfig = null;
  }

  /**
   * Sets no header SQL, only the Glt's select as the single list SQL plus its dictionary info.
   */
  public static ImpExpConfig prepareWorkBook(Glt glt)  {
    String[] sqlStr = new String[1];
    sqlStr[0] = glt.getSelectStr();
    ImpExpConfig pdfConfig = new ImpExpConfig();
    pdfConfig.setSqlStr(sqlStr);
    pdfConfig.setDictInfo(glt.getDict());
    return pdfConfig;
  }

  @Override
  public int[] getHashTypes(final List<String> params) {
    // Matches each parameter name against the first render row and takes its sqlType; unmatched
    // names become VARCHAR. There is no Excel-type shortcut here.
    int[] types = new int[params.size()];
    @SuppressWarnings("unchecked")
    Map<String,Object>[] header = impExpConfig.renders[0];
    int index = 0;
    for(String colName:params){
      boolean found = false;
      for(Map<String,Object> col:header){
        if(colName.equals(col.get("name"))){
          types[index] = ((ImpExpConfig.Type)col.get("type")).sqlType;
          found = true;
          break;
        }
      }
      if(!found){
        types[index] = Types.VARCHAR;
      }
      index++;
    }
    return types;
  }
  /**
   * The DAO and the template are fetched through Util.getBean on first use and cached in their
   * fields for later calls.
   */
  protected IDAO getIDAO() {
    if(commDAO==null){
      commDAO = Util.getBean("commDAO");
    }
    return commDAO;
  }
  protected JdbcTemplate getJdbcTemplate() {
    if(jdbcTemplate==null){
      jdbcTemplate = Util.getBean("jdbcTemplate");
    }
    return jdbcTemplate;
  }

  @Override
  public int[] getSqlTypes(List<String> params) {
    // Uses the second render row when more than one exists, otherwise the first; unmatched names
    // become VARCHAR.
    int[] types = new int[params.size()];
    @SuppressWarnings("unchecked")
    Map<String,Object>[] header = impExpConfig.renders.length>1 ? impExpConfig.renders[1] : impExpConfig.renders[0];
    int index = 0;
    for(String colName:params){
      boolean found = false;
      for(Map<String,Object> col:header){
        if(colName.equals(col.get("name"))){
          types[index] = ((ImpExpConfig.Type)col.get("type")).sqlType;
          found = true;
          break;
        }
      }
      if(!found){
        types[index] = Types.VARCHAR;
      }
      index++;
    }
    return types;
  }

  @Override
  public Object importFile(InputStream inputStream, ImpExpParameter pdfParameter, IUploadWork work)
      throws AppException {
    // Import always returns null here.
    return null;
  }

  public File exportPdf(final ImpExpParameter pdfParameter) throws AppException, IOException {
    try {
      // The font is created anew for each export and stored in the static field before any cell is
      // made.
      textfont = PdfImpExp.createFont();
      // Dictionaries must be loaded before extractData runs, because it translates values through
      // dictMap.
      prepareDictData(pdfParameter.dyndictWhereCls, pdfParameter.dsId);
      //准备导出条件
      final Map<String,Object> hashData = getHashData(pdfParameter.hashWhereCls, pdfParameter.addData);

      //准备导出数据源
      pdfFile = File.createTempFile("PDF", ".pdf");
      document = new Document();//创建PDF对象
      document.setPageSize(PageSize.A4);//设置纸张的样式
      PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
      document.open();

      LOG.info("生成临时文件:"+pdfFile.getAbsolutePath());

      //填入列表数据
      exportMap = readTemplateFile();
      final String[] listWhereCls = pdfParameter.listWhereCls;
      // dsId defaults to "ds" and is lowercased only for this comparison. On a match the list is
      // filled directly. Otherwise it is filled inside DataSourceCallBack with the original dsId,
      // and any exception is wrapped in AppException.
      String dsId = ((String)Util.nvl(pdfParameter.dsId,"ds")).toLowerCase();
      if(dsId.equals(AppContextHolder.getCustomerType())){
        fillListDataAndRemoveTag(listWhereCls, hashData);
      }else{
        DataSourceCallBack.execute(pdfParameter.dsId, new IDataSourceCallBack<Long>(){
          public Long doAction() throws AppException{
            try {
              fillListDataAndRemoveTag(listWhereCls, hashData);
            } catch (Exception e) {
              throw new AppException(e.getLocalizedMessage(),e);
            }
            return 0l;
          }});
      }
      // The table is added once, after all header and body cells are in it.
      document.add(listtable);
      return pdfFile;
    } catch (Exception ex) {
      LOG.error(ex.getMessage(), ex);
      throw new AppException(ex.getLocalizedMessage(),ex);
    } finally{
      // Closing in finally happens even on failure, and it runs before the file reaches the
      // caller, which completes the PDF written to disk.
      if(document != null){
        document.close();
      }
    }
  }

  /**
   * 读取模板文件，并且会返回要过滤掉的列到集合中
   */
  protected Map<Integer,Object> readTemplateFile() throws AppException {
    Map<Integer,Object> exportMap = new HashMap<Integer,Object>();

    Map<String, Object>[][] merged = GltService.mergeHeader(glt);
    //生成列表标题
    Map<String,Object>[] lastRow = GltService.lastRow(glt);

    int cols = lastRow.length;

    listtable = new PdfPTable(cols);
    int[] widths = new int[cols];
    alignRows = new int[cols]; //列表数字类型对齐
    {
      int j = 0 ;
      for(Map<String,Object> entry:lastRow){
        // A missing or non-positive width falls back to 50. For example, "120", "0" and none give
        // [120, 50, 50]. A non-numeric width throws NumberFormatException.
        String sWidth = (String)entry.get("width");

        if(sWidth!=null){
          int width = Integer.parseInt(sWidth);
          if(width>0){
            widths[j] = width;
          }else{
            widths[j] = 50;
          }
        }else{
          widths[j] = 50;
        }
        // "right" and "left" map to those alignments; any other or missing value centers the
        // column.
        String align = (String)entry.get("align");//列对齐方式
        if(align!=null){
          if("right".equals(align)){
            alignRows[j]= Element.ALIGN_RIGHT;
          }else if("left".equals(align)){
            alignRows[j]= Element.ALIGN_LEFT;
          }else{
            alignRows[j]= Element.ALIGN_CENTER;
          }
        }else{
          alignRows[j]= Element.ALIGN_CENTER;
        }
        j++;
      }
      try {
        listtable.setWidths(widths);
      } catch (DocumentException e) {
        throw new AppException("设置列表宽度出错",e);
      }
    }

    Pattern p_nbsp = Pattern.compile("&nbsp;", Pattern.LITERAL);
    Pattern p_br = Pattern.compile("<br/>", Pattern.LITERAL);

    // One cell object is reconfigured before each add, so colspan, alignment, color and phrase are
    // set on every iteration.
    PdfPCell cell = new PdfPCell();

    for(int k = 0;k<merged.length;k++){
      Map<String,Object>[] headData = merged[k];
      for(Map entry:headData){
        // export defaults to true when absent or empty. Boolean.parseBoolean gives true only for
        // "true" in any case, so any other value hides the column: its title is recorded under
        // lastRowIndex and no header cell is written.
        boolean export = (entry.get("export")!=null&&!"".equals(entry.get("export")) ? Boolean.parseBoolean((String)entry.get("export")) : true);
        String name = (String)entry.get("title");
        if(!export){
          exportMap.put((Integer)entry.get("lastRowIndex"), name);
          continue;
        }
        if(name != null && name.length() > 0){
          // HTML non-breaking spaces and break tags in titles become a plain space and a newline
          // in the PDF.
          name = p_nbsp.matcher(name).replaceAll(" ");
          name = p_br.matcher(name).replaceAll("\n");
        }
        //写标题
        int colspan = 1;
        if(entry.get("colspan")!=null){
          // Header colspan is given as a string, so a non-numeric value throws
          // NumberFormatException.
          colspan = Integer.valueOf((String)entry.get("colspan"));
        }
        cell.setColspan(colspan);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setPhrase(new Phrase(name,textfont));
        listtable.addCell(cell);
      }
    }
    return exportMap;
  }


  /**
   * 按where条件填入列表数据，删除标签对
   * @param listWhereCls
   */
  protected void fillListDataAndRemoveTag(String[] listWhereCls,Map<String,Object> hashData) {
    String[] sqlCls = impExpConfig.getSqlStr();
    // With no list SQL, the table gets no body rows.
    if(sqlCls==null || sqlCls.length==0){
      return;
    }
    if(listWhereCls==null || listWhereCls.length<1){
      // A missing clause array becomes all nulls, so every query gets "where 1=2" and returns no
      // rows.
      listWhereCls = new String[sqlCls.length];
    }
    // Queries and clauses are paired by index, and entries beyond the shorter array are ignored.
    for(int i=0;i<Math.min(sqlCls.length, listWhereCls.length); i++){
      StringBuilder query = new StringBuilder(sqlCls[i]);
      if(listWhereCls[i]!=null && listWhereCls[i].trim().length()>0){
        query.append(" where ").append(listWhereCls[i]);
      }else{
        query.append(" where 1=2");
      }

      if(LOG.isDebugEnabled()){
        LOG.debug("开始向pdf写入列表数据："+query.toString());
      }
      List<String> params = parseSql(query.toString());
      String parsedSql = params.remove(0);
      // Parameters are resolved from the header data, so list clauses can bind header values.
      Object[] preparedParams = ImpExpAbstract.selectArguments(hashData, params);
      int[] types = new int[preparedParams.length];
      Arrays.fill(types, Types.VARCHAR);
      // Removes anchor tags from the SQL text while keeping what lies between them. The non-greedy
      // pattern also spans line breaks, so an opening tag split over two lines is still removed.
      parsedSql = parsedSql.replaceAll("</a>", "").replaceAll("<a(.|\r|\n)*?>","");
      // The query's return value is not used, because extractData, passed as this, writes each row
      // into listtable.
      getJdbcTemplate().query(parsedSql, preparedParams, types,this);
    }
  }
  @Override
  public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
    ResultSetMetaData rsmd = rs.getMetaData();
    int colCount = rsmd.getColumnCount();
    String[] colNames = new String[colCount];
    for(int i = 0;i < colCount;i++){
      colNames[i] = rsmd.getColumnLabel(i+1);
    }
    // Dictionaries are matched by column label, so a column is translated only when its label is a
    // key of dictMap.
    Map[] colDict = new Map[colCount];
    if(dictMap != null && !dictMap.isEmpty()){
      for(int i = 0;i < colNames.length;i++){
        if(dictMap.containsKey(colNames[i])){
          colDict[i] = dictMap.get(colNames[i]);
        }
      }
    }
    String v;

    PdfPCell cell = new PdfPCell();
    while(rs.next()){
      int j = 0;//导出列的序号
      for(int i = 0;i < colCount;i++){
        //判断是否需要把这个导出
        if(exportMap.containsKey(i+1)){
          continue;
        }
        v = rs.getString(i+1);
        if(colDict[i]!=null && colDict[i].get(v)!=null){
          //如果写字典的话并且字典中具备，那么就以字典内容为写
          v =(String)((Map)colDict[i].get(v)).get("AAA103");
        }
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // j counts only the written columns, so alignment follows visible order. For example, with
        // column 2 hidden, result column 3 takes alignRows[1].
        cell.setHorizontalAlignment(alignRows[j++]);
        cell.setPhrase(new Phrase(v,textfont));
        listtable.addCell(cell);
      }
    }
    // Output goes into listtable, so nothing is returned.
    return null;
  }

  /**
   * Copies the map, turning each non-null value into its toString form and keeping null values as
   * null. The source map is not changed.
   */
  public static Map<String,Object> toStringMap(final Map<String,Object> source){
    final Map<String,Object> rst = new HashMap<String,Object>(source.size()*3/4);
    for(Map.Entry<String,Object> entry:source.entrySet()){
      if(entry.getValue() == null){
        rst.put(entry.getKey(), null);
        continue;
      }
      rst.put(entry.getKey(), entry.getValue().toString());
    }
    return rst;
  }
  /**
   * 准备填入模板单头数据
   * @param whereCls
   * @param data 展开条件
   */
  @SuppressWarnings("unchecked")
  protected Map<String,Object> getHashData(String[] whereCls,final Map<String,Object> data){
    Map<String,Object> hashData = null;
    // Starts from the caller's extra data converted to strings, or from an empty map.
    if(data != null && !data.isEmpty()){
      hashData = toStringMap(data);
    }else{
      hashData = new HashMap<String,Object>();
    }
    if(impExpConfig.getHashSqlStr() != null){
      if(whereCls==null || whereCls.length<1){
        // A missing clause array gives each header query "where 1=2", so it returns nothing and
        // hashData keeps only the extra data.
        whereCls = new String[impExpConfig.getHashSqlStr().length];
      }
      for(int i=0;i<Math.min(impExpConfig.getHashSqlStr().length, whereCls.length); i++){
        StringBuilder sql = new StringBuilder(impExpConfig.getHashSqlStr()[i]);
        if(whereCls[i]!=null && whereCls[i].trim().length()>0){
          sql.append(" where ").append(whereCls[i]);
        }else{
          sql.append(" where 1=2");
        }
        List<String> params = ImpExpAbstract.parseSql(sql.toString());
        String parsedSql = params.remove(0);
        // Parameters come from hashData as built so far, so a later header query can bind columns
        // returned by an earlier one.
        Object[] preparedParams = ImpExpAbstract.selectArguments(hashData, params);
        int[] types = new int[preparedParams.length];
        Arrays.fill(types, Types.VARCHAR);
        List<Map<String,Object>> list = getJdbcTemplate().queryForList(parsedSql, preparedParams,types);
        if(!list.isEmpty()){
          //按照数据库配置的设置，查询sql只返回一条记录
          hashData.putAll(toStringMap(list.get(0)));
        }
      }

    }
    return hashData;
  }

  public static GltPdfImpExp prepareGltExp(Glt glt) throws IOException, InterruptedException {
    return new GltPdfImpExp(glt);
  }

}
