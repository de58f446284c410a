/*
 * Keeps a browser-side copy of code dictionaries and answers lookups from page scripts. A
 * background run() takes a file lock in a per-host, per-user folder under the user's home, then
 * either reads the serialized maps cached there or, when a refresh is requested or the server
 * reports a newer version, downloads a zip from the service, deserializes it, merges code labels
 * into extra columns and sorts rows by key. It then writes the maps and the version back. getDict,
 * getHeaders and selectPage read the shared dicts and aa10Dicts maps and return JSON text.
 * Double-clicking the label or the popup menu clears both maps and starts run() again with
 * isRefresh set.
 */
package cn.draridex.framework.applet;

import cn.draridex.framework.service.bigdict.DictEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * 字典缓存小程序 ,用于缓存字典到本地
 */
public class DictCacheApplet extends JApplet implements Runnable,ActionListener  {
	/**
	 * Enabled only at the end of a successful run() and disabled while a reload is pending, so
	 * destroy() uses its enabled flag as the sign that loaded data is in memory.
	 */
	JPopupMenu popup;
	private static final long serialVersionUID = 1L;
	String serviceUrl;
	JLabel tipLabel = null;
	/**
	 * 当前字典集合
	 */
	Map<String, DictEntry> dicts;
	/** 综合参数  用于合并字典 */
	Map<String,Map<String,String[]>> aa10Dicts;
	/**
	 * 用来缓存动态字典的查询结果
	 */
	private Map<String,String> dynDicts = new HashMap<String,String>(1);
	/**
	 * 应用上下文地址
	 */
	private String contextPath;
	/**
	 * 当前登录用户ID，用于区分用户字典缓存文件
	 */
	private String userId;
	/**
	 * 当前版本号
	 */
	private String curVersion;
	/**
	 * 本地是否刷新
	 */
	private boolean isRefresh = false;
	
	/**
	 * File names inside the cache folder; readLocal matches the two map files ignoring case, and
	 * the log file holds the serialized version string.
	 */
	private static String FILE_BIGDICT = "bigDict";
	private static String FILE_AA10 = "aa10";
	private static String FILE_LOG = "log";
	/**
	 * Shared by getInputStream, curVersion and getDyndict, each of which overwrites it; initDict
	 * and getDict disconnect whatever connection it holds at that moment.
	 */
	private HttpURLConnection conn = null;
	/**
	 * 字段之间的分隔符
	 */
	static final char SEP_FIELD = (char)0x03;
	/**
	 * 字典记录之间的分隔符
	 */
	static final char SEP_RECORED = (char)0x02;  
	/**
	 * 段之间的分隔符
	 */
	static final char SEP_SECTION = (char)0x01;  
	
	/**
	 * The applet parameters must be read before run() starts, because getLocalHome and the
	 * requests build paths and URLs from them.
	 */
	public void init(){
		super.init();
        serviceUrl = this.getParameter("serviceUrl");
        contextPath = this.getParameter("contextPath");
        userId = this.getParameter("userId");
        try {
            //Execute a job on the event-dispatching thread:
            //creating this applet's GUI.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                	createGUI();
                }
            });
        } catch (Exception e) {
            System.err.println("createGUI didn't successfully complete");
        }
        // Loading happens on its own thread so init returns while the cache is read or downloaded.
        new Thread(this).start();
	}
	
	/**
	 * 初始化字典，本地缓存不可用或需要刷新时从服务端下载
	 */
	private void initDict() throws Exception{
		// Starts from an empty map, so when readLocal finds no bigDict file the lookups see no
		// entries instead of data from an earlier load.
		dicts = new HashMap<String,DictEntry>();
		// When isRefresh is set readLocal is skipped, so curVersion keeps the value from the last
		// readLocal call, and that is the version setLog records afterwards.
		if(isRefresh ||!readLocal()){
			ZipInputStream input = null;
			try{
				input = getInputStream();
				parseDictsData(input);
			}finally{
				// The zip stream and connection are closed whether parsing succeeded or not;
				// errors while closing are only printed, so the parse exception is the one that
				// reaches run().
				try {
					if(input!=null)
						input.close();
					if(conn!=null)
						conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		} 
	}
	
	/**
	 * 读取本地缓存的字典文件，服务端版本较新时返回false
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ClassNotFoundException
	 */
	private boolean readLocal() throws MalformedURLException, IOException, FileNotFoundException, ClassNotFoundException{
		// getLog yields "0" when no log file exists, and versionNumber treats that as older than
		// any numbered version.
		File homeDir = getLocalHome();//用户环境
		String localversion =getLog(homeDir);
		curVersion = curVersion();
		System.out.println("www" + curVersion + "www" + localversion + "www");
		// The local files are used unless both versions are known and the server number is
		// greater. Example: server "V10", local "V9" gives 10 <= 9 false, so false is returned and
		// a download follows; server "V3" with no log gives 3 <= -1 false, also a download; an
		// empty server reply gives -1, so the local files are read.
		if(curVersion == null || localversion == null || versionNumber(curVersion) <= versionNumber(localversion)){
		if(homeDir.exists()){
			ObjectInputStream input = null;
			try {
					// Only the two map files are deserialized; log, lock and any other file in the
					// folder are skipped.
					for(File oneFile : homeDir.listFiles()){
						if(oneFile.getName().equalsIgnoreCase(FILE_AA10) || oneFile.getName().equalsIgnoreCase(FILE_BIGDICT)){
					// Each stream is closed and nulled right after its read, so the finally block
					// closes only a stream left open by an exception.
					input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(oneFile)));
					System.out.println("读取本地数据" + oneFile.getAbsolutePath());
					if(oneFile.getName().equalsIgnoreCase(FILE_BIGDICT))
							dicts = (Map<String, DictEntry>) input.readObject();
					else if(oneFile.getName().equalsIgnoreCase(FILE_AA10))
							aa10Dicts = (Map<String,Map<String,String[]>>) input.readObject();
					input.close();
					input = null;
						}
					}
				} finally{
				 if(input!=null){
						input.close();
						input = null;
					}	
			    }
			    }
		}else
			return false;
		return true;
		
	}
	
	/**
	 * 版本号首字符之后的数字，V10比V9新；不是版本号的值（无log时的"0"、超时页面）为-1，比任何版本都旧
	 */
	private static int versionNumber(String version){
		// The pattern needs exactly one leading character of any kind followed by one to nine
		// digits, which always fits an int. "V10" gives 10, "0" (only one character) and "V12a"
		// give -1.
		return version.matches(".\\d{1,9}") ? Integer.parseInt(version.substring(1)) : -1;
	}
	
	/**
	 * 序列化本地字典文件
	 * @throws MalformedURLException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	private void saveToLocal() throws MalformedURLException, IOException, FileNotFoundException{
		// Writes both maps and then the version, so if a map write throws, setLog is not reached
		// and the previous log stays on disk.
		System.out.println("进入了缓存字典到本地文件方法");
		File dirHome = getLocalHome();
		dirHome.mkdirs();
		File file;
		ObjectOutputStream output = null;
		file = new File(dirHome,FILE_BIGDICT);
		if(!file.exists()) file.createNewFile();
		try{
			// false opens the file for overwriting, so each save replaces the whole previous map.
			output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file,false)));
			output.writeObject(dicts);
		}finally{
			if(output!=null){
				output.close();
				output=null;
			}
		}
		file = new File(dirHome,FILE_AA10);
		if(!file.exists()) file.createNewFile();
		try{
			output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file,false)));
			output.writeObject(aa10Dicts);
		}finally{
			if(output!=null){
				output.close();
				output=null;
			}
		}
		setLog(dirHome);
	}
	
	/**
	 * The version goes in as a serialized String object; getLog reads it back with readObject, so
	 * both sides must keep this format.
	 */
	private void setLog(File dirHome) throws FileNotFoundException, IOException{
		File file;
		file = new File(dirHome,FILE_LOG);
		if(!file.exists()) file.createNewFile();
		ObjectOutputStream output = null;
		try{
			output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file,false)));
			output.writeObject(curVersion);
		}finally{
			if(output!=null){
				output.close();
				output=null;
			}
		}
	}
	
	private String getLog(File dirHome) throws IOException, ClassNotFoundException{
		File file;
		file = new File(dirHome,FILE_LOG);
		// "0" stands for no cached version; versionNumber maps it to -1, so any numbered server
		// version triggers a download.
		if(!file.exists()) return "0";
		ObjectInputStream input = null;
		try{
			input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			return (String)input.readObject();
		}finally{
			if(input!=null){
				input.close();
				input=null;
			}
		}
	}
	
	/**
	 * 获取当前日期
	 * @return
	 */
	private String getCurrentDate(){
		// Formats today as eight digits: four for the year, then two each for month and day.
		SimpleDateFormat fm = (SimpleDateFormat)DateFormat.getDateTimeInstance();
		fm.applyPattern("yyyyMMdd");
		return fm.format(new Date());
	}
	
	/**
	 * 获取本地环境，从而和当前用户匹配
	 * @throws MalformedURLException 
	 */
	private File getLocalHome() throws MalformedURLException{
		// Builds user.home/host/[port/]path/userId, with every slash removed from the URL path. A
		// contextPath with host h, port 8080 and path /app/x gives user.home/h/8080/appx/<userId>.
		// getPort returns -1 when the URL names no port, and then that folder level is left out.
		String userHome = System.getProperty("user.home");
		URL url = new URL(contextPath);
		StringBuilder dir = new StringBuilder(url.getHost()).append(File.separator);
		if(url.getPort()!=-1)
			dir.append(url.getPort()).append(File.separator);
		String path = url.getPath().replace("/", "").trim();
		dir.append(path).append(File.separator);
		dir.append(userId);
		File dirHome = new File(userHome,dir.toString());
		return dirHome;
	}
	

	/**
	 * 获取大字典数据流，字典为了节省带宽，进行了压缩，故此处为此压缩文件流
	 * @return
	 * @throws Exception
	 */
	private ZipInputStream getInputStream() throws Exception{
		// When the localDebug system property is set, a fixed local zip file is read and no
		// connection is opened.
		String localDebug = System.getProperty("localDebug");//only for debug
		long startTime = System.currentTimeMillis();
		try {
			if(localDebug!=null){
				return new ZipInputStream(new FileInputStream("D:\\bigDicts.zip"));
			}
			String requestUrl = serviceUrl + "?serviceId=bigDictMaintainService&method=doWork";
			System.out.println("************正在请求字典数据，地址是：" + requestUrl);
			URL    url = new URL(requestUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");  
			// The session cookie value comes from the myxxid applet parameter, so the request runs
			// in the page's server session.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + getParameter("myxxid"));
			conn.connect(); 
			// The connection stays open because the body is read later through this stream;
			// initDict closes it afterwards.
			return new ZipInputStream(conn.getInputStream());
		} finally{
			// The time printed covers only connecting and opening the response; the body is read
			// later during parsing.
			System.out.println("字典数据下载:" + (System.currentTimeMillis()-startTime) + "毫秒。");
		}
	}
	
	/**
	 * 接收返回的数据流，字典压缩包
	 * @param in
	 * @throws Exception
	 */
	public void parseDictsData(ZipInputStream in) throws Exception{
		ZipEntry entry = null;
		showTipMsg("正在初始化字典..");
		while((entry=in.getNextEntry())!=null){
			if("aa10".equals(entry.getName())){
				// ZipInputStream reports end of stream at the end of the current entry, so the
				// buffered reader in the parse methods cannot read into the next entry.
				parseAA10(entry.getName(),(int)entry.getSize(),in);
			} else{
				parseDictData(entry.getName(),(int)entry.getSize(),in);
			}
		}
		showTipMsg("正在合并字典..");
		mergeDicts();
		showTipMsg("正在做字典排序..");
		sortDicts();
	}
	/**
	 * Rows are ordered by String.compareTo on the key column, with null keys first, so "10" sorts
	 * before "9". Entries without rows are skipped.
	 */
	private void sortDicts(){
		long startTime = System.currentTimeMillis();
		for(final DictEntry entry:dicts.values()){
			if(entry.datas==null) continue;
			Arrays.sort(entry.datas, new Comparator<String[]>() {
				public int compare(String[] o1, String[] o2) {
					if(o1[entry.keyColIndex]==null){
						if( o2[entry.keyColIndex]==null) return 0;
						return -1;
					}
					if(o2[entry.keyColIndex]==null) return 1;
					return o1[entry.keyColIndex].compareTo(o2[entry.keyColIndex]);
				}
			});
		}
		System.out.println("大字典排序耗时:" + (System.currentTimeMillis()-startTime) + "毫秒。");
	}
	
	/**
	 * For each column i whose colDict[i] names an aa10 dictionary, the label is written to an
	 * extra column past the colDict.length columns. Example: colDict length 4 with names only at 1
	 * and 3 puts the labels of column 1 in column 4 and those of column 3 in column 5. Rows must
	 * be at least that wide.
	 */
	private void mergeDicts(){
		long startTime = System.currentTimeMillis();
		for(DictEntry entry:dicts.values()){
			if(entry.colDict!=null&&entry.datas!=null){
				int indexDictAAC103 = entry.colDict.length-1;
				for(int i=0;i<entry.colDict.length;i++){
					String oneDict = entry.colDict[i];
					if(oneDict==null) continue;
					// The index moves on before the empty-dictionary check, so a missing
					// dictionary still takes its slot and the later columns keep their positions.
					indexDictAAC103++;
					Map<String,String[]> theDictMap = aa10Dicts.get(oneDict);
					if(theDictMap==null||theDictMap.isEmpty()) 
						continue;
					else{
						for(int j=0;j<entry.datas.length;j++){
							// 代码为空或不在字典中时保留代码本身
							String[] item = theDictMap.get(entry.datas[j][i]);
							// The second element of the aa10 value array is the label copied here;
							// getDict returns the first two elements after the code.
							entry.datas[j][indexDictAAC103] = item==null?entry.datas[j][i]:item[1];
						}

					}
				}
			}
		}
		System.out.println("大字典合并耗时:" + (System.currentTimeMillis()-startTime) + "毫秒。");
	}
	
	private void parseAA10(String name, int size,ZipInputStream input) throws Exception{
		long startTime = System.currentTimeMillis();
		
		// This stream is never closed, since closing it would also close the shared zip stream and
		// end the entry loop in parseDictsData.
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(input));
		try {
			aa10Dicts = (Map<String, Map<String,String[]>>)ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception("反序列化缩合参数出错，详细:" + e.getLocalizedMessage(),e);
		}
		System.out.println("综合参数解析耗时：" + (System.currentTimeMillis()-startTime) + "毫秒");
	}
	
	/**
	 * 解析字典数据
	 * @param name
	 * @param size
	 * @param input
	 * @throws Exception
	 */
	private void parseDictData(String name, int size,ZipInputStream input) throws Exception{
		long startTime = System.currentTimeMillis();
		// Like parseAA10, it leaves the stream open so the zip stream can move on to the next
		// entry.
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(input));
		try {
			dicts = (Map<String, DictEntry>)ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception("反序列化缩合参数出错，详细:" + e.getLocalizedMessage(),e);
		}
		System.out.println("大字典(" + name + ")解析耗时：" + (System.currentTimeMillis()-startTime) + "毫秒");
		}
	/**
	 * 合并数据
	 * @param name
	 * @param oneEntry
	 */
	private void doMergeEntry(String name,DictEntry oneEntry){
		DictEntry oldEntry = null;
		if((oldEntry=dicts.put(name, oneEntry))!=null&&oldEntry.datas!=null&&oldEntry.datas.length>0){
			if((oneEntry.datas!=null&&oneEntry.datas.length!=0)){
				String[][] newArray = new String[oldEntry.datas.length+oneEntry.datas.length][];
				System.arraycopy(oldEntry.datas, 0, newArray, 0, oldEntry.datas.length);
				System.arraycopy(oneEntry.datas, 0, newArray, oldEntry.datas.length, oneEntry.datas.length);
				oneEntry.datas = newArray;
			}else{
				oneEntry.datas = oldEntry.datas;
			}
		}
	}
	
	/**
	 * 删除表字典
	 * @param name
	 * @param keyArray
	 */
	@SuppressWarnings("unused")
	private void doDeleteRecord(String name,String[] keyArray){
		DictEntry oldEntry = dicts.get(name);
		if(keyArray.length<=0||
				oldEntry==null||oldEntry.datas==null) return;
		List<Integer> list = new ArrayList<Integer>();
		
		// Collects every row index whose key column equals one of the keys; a key found in several
		// rows adds several indexes, and a key given twice adds its indexes twice.
		for(int i=0;i<keyArray.length;i++){
			String theTmpKey = keyArray[i];
			for(int j=0;j<oldEntry.datas.length;j++){
				if(oldEntry.datas[j][oldEntry.keyColIndex].equals(theTmpKey))
					list.add(j);
			}
		}
		if(list.isEmpty()) return;
		Collections.sort(list);
		String[][] newStrArray = new String[oldEntry.datas.length-list.size()][];
		int startIndex = 0;
		int newArrStartIndex =0;
		// Walks the sorted indexes, copying the run of rows before each removed index. Example:
		// removing rows 2 and 3 copies rows 0–1, sets the start to 3, then finds start equal to 3
		// and only moves it to 4. A repeated index finds start past it and is skipped.
		for(Integer integer:list){
			int endIndex = integer;
			if(startIndex==endIndex) {
				startIndex++;
				continue;
			}else if(startIndex>endIndex) continue;
			System.arraycopy(oldEntry.datas, startIndex, newStrArray, newArrStartIndex, endIndex-startIndex);
			startIndex = endIndex+1;
		}
	}
	
	/**
	 * 创建小程序GUI用户界面
	 */
	private void createGUI(){
		String text = "正在初始化...";
		tipLabel = new JLabel(text);
		tipLabel.setOpaque(true);
		this.add(tipLabel);
		popup = new JPopupMenu();
        // The differential-update item starts disabled; only the full-update item can trigger a
        // reload.
        JMenuItem menuItem = new JMenuItem("差异更新");
        menuItem.setEnabled(false);
        menuItem.addActionListener(this);
        popup.add(menuItem);
        menuItem = new JMenuItem("全部更新");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        
        //Add listener to components that can bring up popup menus.
        MouseListener popupListener = new PopupListener();
        this.addMouseListener(popupListener);
        popup.setEnabled(false);
        
        // Right-clicking the label opens the menu. A double left click acts only while the label
        // shows the text run() sets after a successful load, so it does nothing during a load or
        // after a failure.
        tipLabel.addMouseListener
        (
        		new MouseAdapter()
		        {
		            public void mouseClicked(MouseEvent e){
		            	if(e.getButton() == MouseEvent.BUTTON3){
		            		popup.show(e.getComponent(), e.getX(), e.getY());
		            	}else if(e.getButton() == MouseEvent.BUTTON1  
		    	                && e.getClickCount() == 2  
		    	                && DictCacheApplet.this.tipLabel.getText().equals("双击刷新字典")) {  
		                   // The maps are cleared in place, so lookups made during the reload find
		                   // no entries rather than the previous data.
		                   DictCacheApplet.this.isRefresh = true;
		                   if(DictCacheApplet.this.aa10Dicts!=null)
		               		DictCacheApplet.this.aa10Dicts.clear();
		                   if(DictCacheApplet.this.dicts != null)
		               		DictCacheApplet.this.dicts.clear();
		                   new Thread(DictCacheApplet.this).start();
		            	}
		            }
		        }
		        
        );
	}
	
	/**
	 * 获取字段头
	 * @param dyndictName
	 * @return
	 * @throws Exception
	 */
	public String getHeaders(String dyndictName) throws Exception{
		DictEntry entry = dicts.get(dyndictName);
		if(entry==null) throw new Exception("没有该字典的相关信息");
		// Returns the entry's columns serialized by JSONUtilities; an unknown name throws instead
		// of returning empty text.
		return new JSONUtilities().parseObject(entry.columns).toString();
		
	}
	/**
	 * 查询字典数据
	 * @param dictName
	 * @param whereCls
	 * @param dsId
	 * @return
	 * @throws Exception
	 */
	public String getDict(String dictName,String whereCls,String dsId) throws Exception{
		// Three forms of name: a "dyndict_" prefix without '@' is fetched from the server, a plain
		// name returns every aa10 entry as [code, value[0], value[1]], and "name@sub" returns only
		// entries whose value[2] equals sub ignoring case. Example: "X@ab" keeps entries whose
		// value[2] upper-cased is "AB"; "X@" splits to one part and yields "".
		List<String[]> dict = null;
		if(dictName.indexOf('@')==-1){
			if(dictName.startsWith("dyndict_")){
				String dy = null;
				try{
					// getDyndict catches its own errors and then returns "", so a failed request
					// reaches the caller as empty text.
					dy = getDyndict(dictName,whereCls,dsId);  
				}catch(Exception ignore){
				}finally{
				    try{
				    // The dynamic request's connection is dropped whatever the outcome, since
				    // getDyndict leaves it open.
				    if(conn!=null)
				    	conn.disconnect();
				    }catch(Exception ignore){
				    	
				    }
				}
				return dy;
			}
			Map<String,String[]> dictMap = aa10Dicts.get(dictName);
			if(dictMap==null) throw new Exception("没有找到" + dictName + "字典");
			
			dict = new ArrayList<String[]>(dictMap.size());
			for(Map.Entry<String,String[]> item:dictMap.entrySet()){
				dict.add(new String[]{item.getKey(),item.getValue()[0],item.getValue()[1]});
			}
		}else{
			String[] value = dictName.split("\\@");
			Map<String, String[]> dictMap = aa10Dicts.get(value[0]);
			if(value.length>1 && value[1] !=null && !value[1].trim().equals("")){
				String subcode = "";
				String qSubCode = value[1].toUpperCase();
				dict = new ArrayList<String[]>(dictMap.size());
				for(Map.Entry<String,String[]> item:dictMap.entrySet()){
					// A null value[2] is compared as "", so it never matches a non-empty subcode.
					subcode = item.getValue()[2]==null?"":item.getValue()[2].toUpperCase();
					if(qSubCode.equals(subcode))
						dict.add(new String[]{item.getKey(),item.getValue()[0],item.getValue()[1]});
				}
			}
		}

		return dict==null?"":new JSONUtilities().parseObject(dict).toString();
	}
	
	/**
	 * 分页查询
	 * @param dyndictName
	 * @param query
	 * @param startRow
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public String selectPage(String dyndictName,String query,int startRow,int pageSize) throws Exception{
		// With an empty query, a page is cut straight from the stored rows, which are in key
		// order: 25 rows, startRow 20 and pageSize 10 give min(10, 5) = 5 rows, 20 to 24.
		// Otherwise a row matches when any field contains the query (case-sensitive) and is added
		// once. total is the row or match count. startRow must be between 0 and that count.
		System.out.println("正在查询字典数据，查询条件是：" + query);
		long startTime = System.currentTimeMillis();
		Map<String,Object> pr;
		try {
			DictEntry entry = dicts.get(dyndictName);
			if(entry==null) throw new Exception("没有该字典的相关信息"); 
			pr = new HashMap<String,Object>();
			if(entry.datas==null) 
				return new JSONUtilities().parseObject(pr).toString();
			if(query.length()==0){
				String[][] pageData = new String[Math.min(pageSize, entry.datas.length-startRow)][];
				pr.put("pageData", pageData);
				System.arraycopy(entry.datas, startRow, pageData, 0, pageData.length);
				pr.put("total", entry.datas.length);
				return new JSONUtilities().parseObject(pr).toString();
			}else{
				List<String[]> result = new ArrayList<String[]>();
				for(String[] oneRow:entry.datas){
					for(String oneField:oneRow){
						if(oneField!=null&&oneField.indexOf(query)!=-1){
							result.add(oneRow);
							break;
						}
					}
				}
				if(!result.isEmpty()){
					String[][] pageData = new String[Math.min(pageSize, result.size()-startRow)][];
					// The array already has the sublist's length, so toArray fills it instead of
					// allocating a new one.
					pageData = result.subList(startRow, startRow+pageData.length).toArray(pageData);
					pr.put("pageData", pageData);
				}
				// With no matches, only total (0) is returned, with no pageData key.
				pr.put("total", result.size());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the same exception is rethrown, so the calling page
			// still sees the failure.
			throw e;
		}
		System.out.format("字典查询，总共花了%d毫秒\n", (System.currentTimeMillis()-startTime));
		return new JSONUtilities().parseObject(pr).toString();
	}
	/**
	 * 执行
	 */
	public void run(){
		long startTime = System.currentTimeMillis();
		FileLock fLock = null;
		FileChannel fc = null;
		try {
			tipLabel.setText("正在初始化字典..");
			// The lock file sits in the same cache folder, so loads for the same host, path and
			// user, from any process, run one at a time.
			File lockFile = new File(this.getLocalHome(),"lock");
			lockFile.getParentFile().mkdirs();
			if(!lockFile.exists()) lockFile.createNewFile();
			fc = new RandomAccessFile(lockFile,"rw").getChannel();
			// 等待获取本地缓存目录的文件锁
			boolean locked = false;
			while(!locked){
				try {
					// tryLock returns null while another process holds the lock, and the thread
					// waits 100 ms. It throws when this JVM already holds it, for example from an
					// earlier run() still working. That exception is swallowed and the loop tries
					// again at once.
					if((fLock =fc.tryLock())==null){
						Thread.sleep(100);	
					}else
						locked = true;
				} catch (Exception e) {
				}
			}
			initDict();
			saveToLocal();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				System.out.println("初始化失败，自动重试...");
				// The retry runs inside the catch, before the finally block releases the lock, so
				// it still holds the lock if one was taken.
				initDict();
				saveToLocal();
			} catch (Exception ex) {
				ex.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						tipLabel.setText("初始化失败！");
					}
				});
				// Returning here leaves isRefresh as it was and the popup disabled, so destroy()
				// will not save after a failed load.
				return;
			}		
		} finally {
			if(fLock!=null){
				 try {
					fLock.release();
				} catch (IOException e1) {
				}
			}
			if(fc!=null&&fc.isOpen()) {
				try {
					fc.close();
				} catch (IOException e1) {
				}	
			}
		}
		// Reached only after a successful load. The idle label text re-enables double-click
		// refresh and the popup.
		isRefresh = false;
		System.out.format("字典初始化，总共花了%d毫秒\n", System.currentTimeMillis()-startTime);
		showTipMsg("双击刷新字典");
		popup.setEnabled(true);
	}
	
	/**
	 * Posts the text change to the event-dispatch thread; calls from the worker thread are applied
	 * in the order made.
	 */
	public void showTipMsg(final String tipMsg){  
        SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tipLabel.setText(tipMsg);
			}
		});
    }

	public void actionPerformed(ActionEvent e) {
		// The popup stays disabled until the started run() finishes, which blocks a second reload
		// in the meantime.
		popup.setEnabled(false);
		JMenuItem item = (JMenuItem) e.getSource();
		if("全部更新".equals(item.getText())){
			this.isRefresh = true;
			if(this.aa10Dicts!=null)
        		this.aa10Dicts.clear();
			if(this.dicts != null)
        		this.dicts.clear();
			new Thread(this).start();
		}else if("差异更新".equals(item.getText())){
			
			JOptionPane.showMessageDialog(this, "目前还不支持！");
		}
	}

	/**
	 * Opens the menu on whichever of press or release the platform treats as the popup trigger,
	 * and only while a load is not pending.
	 */
	class PopupListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger() && popup.isEnabled()) {
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    }
	@Override
	public void destroy() {  
		super.destroy(); 
		try {
			// 字典未加载完成（初始化中、刷新中或已失败）时不保存，以免空字典以当前版本存下，下次启动不再下载
			if(!isRefresh && popup.isEnabled())
			saveToLocal();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取动态字典
	 * @param dictName
	 * @param whereCls
	 * @param dsId
	 * @return
	 */
	private String getDyndict(String dictName,String whereCls,String dsId){
		// dictName and dsId go into the URL as given, so they must already be URL-safe; only
		// whereCls is encoded. The timestamp makes each URL distinct. Response lines are joined
		// without line breaks. content is set only after a full read, so any failure returns "".
		// The connection stays open for getDict to close.
		String content = "";				
		BufferedReader br = null;
		try{	
			String where = whereCls==null?"":whereCls;
			String requestUrl = contextPath + "/jsp/framework/getDict.jsp?";
			String params = "dictName=" + dictName
					 + "&whereCls=" + URLEncoder.encode(where,"UTF-8")
					 + "&t=" + new Date().getTime()
					 + "&dsId=" + dsId;
			requestUrl += params;
			System.out.println("正在动态字典数据，地址是：" + requestUrl);
			URL    url = new URL(requestUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");  
			conn.setRequestProperty("Cookie", "JSESSIONID=" + getParameter("myxxid"));
			conn.connect(); 
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			StringBuffer sf =new StringBuffer();
			String sCurrentLine="";
			while ((sCurrentLine = br.readLine()) != null) {
				sf.append(sCurrentLine);
			}
			content = sf.toString();
			// The reply is stored under the parameter string, which includes the timestamp.
			dynDicts.put(params, content);
		} catch (MalformedURLException e) {
			System.out.println("获取动态字典链接错误!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("获取动态字典错误!");
			e.printStackTrace();
		}finally{
			if(br!=null){
				try {
					br.close();
					br = null;
				} catch (IOException ignore) {
				}
			}
		}
		return content;
	}
	
	/**
	 * Asks the same page for DICT_VERSION and returns the trimmed body, or "" if the request
	 * fails, which versionNumber turns into -1 so readLocal keeps the local files.
	 */
	private String curVersion(){
		String content = "";				
		BufferedReader br = null;
		try{	
			String requestUrl = contextPath + "/jsp/framework/getDict.jsp?";
			String params = "dictName=DICT_VERSION";
			requestUrl += params;
			URL    url = new URL(requestUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");  
			conn.setRequestProperty("Cookie", "JSESSIONID=" + getParameter("myxxid"));
			conn.connect(); 
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			StringBuffer sf =new StringBuffer();
			String sCurrentLine="";
			while ((sCurrentLine = br.readLine()) != null) {
				sf.append(sCurrentLine);
			}
			content = sf.toString().trim();
		} catch (MalformedURLException e) {
			System.out.println("获取版本链接错误!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("获取版本错误!");
			e.printStackTrace();
		}finally{
			if(br!=null){
				try {
					br.close();
					br = null;
				} catch (IOException ignore) {
				}
			}
		}
		return content;
	}
	
	/**
	 * Prints whether each sample is all digits: "" gives false because + needs at least one digit,
	 * "090" gives true.
	 */
	public static void main(String[] args) {
		
		String testStr = "";
		System.out.println(testStr.matches("[0-9]+"));
		String testStr1 = "090";
		System.out.println(testStr1.matches("[0-9]+"));


	}


}
