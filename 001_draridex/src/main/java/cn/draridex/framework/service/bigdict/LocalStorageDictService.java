/*
 * Builds the dictionary payload a client downloads when its dictionary version is older than the
 * server's. getDict compares versions and, only when an update is needed, combines genAA10 (code
 * dictionaries read from CacheManager) with genBigDict. genBigDict asks each configured
 * IBigDictProvider bean for a BigDictInfo and turns it into a DictEntry through getOneDict.
 * getOneDict runs genColDicts first, because mergeColnums uses its result to decide which extra
 * "_DIC_" columns to add; genInsertValues then loads the rows over JDBC.
 */
package cn.draridex.framework.service.bigdict;

import cn.draridex.framework.comm.cache.CacheItem;
import cn.draridex.framework.comm.cache.CacheManager;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IBigDictProvider;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.entities.BigDictInfo;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.service.tags.GtService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;

@Service
public class LocalStorageDictService {
    private static Logger LOG = Logger.getLogger(LocalStorageDictService.class);
    @Autowired
    GltService gltService;

    /**
     * Keys of the map returned by getDict; the other three are filled only when NEED_DOWNLOAD_DICT
     * is true.
     */
    public static final String NEED_DOWNLOAD_DICT="NEEDDOWN";
    public static final String DICTS="DICTS";
    public static final String BIGDICTS="BIGDICTS";
    public static final String DICTVERSION="DICTVERSION";

    /**
     * 本地存储字典
     * @param dto
     * @return 返回的缓存对象
     */
    public Map<String, Object> getDict(IDTO dto){
        // Versions are compared as the integers after their first character, so "V10" is newer
        // than "V3". A missing VERSION counts as "V0", and an unset DICT_VERSION counts as "V1",
        // so a first request always downloads. A version string that is empty or has a non-numeric
        // tail makes parseInt throw.
        Map<String, Object> dictInfo = new HashMap<>();
        String frontVersion = dto.getValue("VERSION") ==null ? "V0":(String)dto.getValue("VERSION");
        String dictVersion = ConfUtil.getSysParam("DICT_VERSION","V1");

        if( Integer.parseInt(dictVersion.substring(1)) > Integer.parseInt(frontVersion.substring(1))){
            dictInfo.put(NEED_DOWNLOAD_DICT, true);
            dictInfo.put(DICTVERSION, dictVersion);
            dictInfo.put(DICTS, genAA10());
            dictInfo.put(BIGDICTS, genBigDict(dto));
            return dictInfo;
        }
        dictInfo.put(NEED_DOWNLOAD_DICT, false);
        return dictInfo;
    }

    /**
     * 生成AA10数据
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String ,Object> genAA10() throws AppException {
        // Any failure reading the cache is rethrown as AppException. Each cached item is cast to
        // the map shape that extractDictMap accepts, and the result keeps the cache's dictionary
        // names as keys.
        HashMap<String, CacheItem<HashMap<String, HashMap<String, String >>>> dicts ;
        try {
            dicts = CacheManager.getDict();
        } catch (Exception e) {
            throw new AppException(e.getLocalizedMessage(), e);
        }
        Map<String ,Object> extractedDictMap = new HashMap<>(dicts.size());
        for(Map.Entry<String, CacheItem<HashMap<String, HashMap<String, String>>>> item : dicts.entrySet()){
            HashMap<String, Map<String, String >> dict = (HashMap<String, Map<String, String>>) (HashMap) item.getValue().getItem();
            extractedDictMap.put(item.getKey(),extractDictMap(dict));
        }
        return extractedDictMap;
    }

    /**
     * 生成大字典数据，以字典名为键，值为对应的字典条目（列、列字典、主键列序号、数据）
     */
    public Map<String ,Object> genBigDict(IDTO dto) throws AppException {
        // app.bigdicts is a comma-separated list of dictionary names, and bigdicts.<name> names
        // the provider bean. A name with no bean configured, or whose provider returns null, is
        // left out. Any exception is logged and only that dictionary is skipped, so one faulty
        // provider does not fail the whole payload.
        String dicts = ConfUtil.getSysParam("app.bigdicts", "");
        Map<String, Object> bigDictMap = new HashMap<>();
        Set<String> dictsSet = new HashSet<>();
        if (!Util.isEmpty(dicts)) {
            String[] dictNames = dicts.split(",");
            for (String oneDict : dictNames) {
                try {
                    String serviceName = ConfUtil.getSysParam("bigdicts." + oneDict, "");
                    if (!Util.isEmpty(serviceName)) {
                        IBigDictProvider provider = Util.getBean(serviceName, IBigDictProvider.class);
                        // The shared dto is mutated with the current name before each provider
                        // call, so providers read it from there; after the loop it holds the last
                        // name.
                        dto.setValue("dictName", oneDict);
                        BigDictInfo info = provider.getDictsInfo(dto);
                        if (info != null) {
                            info.dictName = oneDict;
                            Glt glt = gltService.getGlt(oneDict, "");
                            // The column-to-dictionary map from the Glt configuration replaces
                            // whatever colDict the provider set.
                            info.colDict = glt.getDict();
                            if(info.colDict!=null)dictsSet.addAll(info.colDict.values());
                            bigDictMap.put(oneDict, getOneDict(info));
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("获取大字典" + oneDict + "出错，详细：" + ex.getLocalizedMessage(), ex);
                }
            }
        }
        return bigDictMap;
    }

    private DictEntry getOneDict(final BigDictInfo bigDictInfo) throws AppException {
       // genColDicts must run before mergeColnums, which reads its per-column result; keyColIndex
       // is copied unchanged.
       DictEntry dictEntry = new DictEntry();
       dictEntry.keyColIndex=bigDictInfo.keyColIndex;
       dictEntry.colDict=genColDicts(bigDictInfo);
       dictEntry.columns=mergeColnums(bigDictInfo,dictEntry.colDict);
       dictEntry.datas=genInsertValues(bigDictInfo);
        return dictEntry;

    }

    /**
     * The array is sized for every colDict entry, but a "_DIC_" name is appended only for columns
     * whose colDict entry is not null, in column order. For example, columns [A,B,C] with a
     * dictionary only on B give [A,B,C,_DIC_B]; any slots left over stay null.
     */
    private String[] mergeColnums(BigDictInfo bigDictInfo, String[] colDict) {
        int colLen = bigDictInfo.columns.length;
        String[] cols = new String[colLen + (bigDictInfo.colDict==null?0:bigDictInfo.colDict.size())];
        System.arraycopy(bigDictInfo.columns,0,cols,0,colLen);
        int j=colLen;
        for(int i=0;i<colLen;i++){
            if(colDict[i]!=null) {
                cols[j++] = "_DIC_"+bigDictInfo.columns[i];
            }
        }
        return cols;
    }

    /**
     * Returns one slot per column, each holding that column's dictionary name or null. A value
     * containing '@' keeps only the text before the first '@', so "X@Y" becomes "X". When colDict
     * is null or empty, every slot is null.
     */
    private String[] genColDicts(BigDictInfo bigDictInfo){
        String[] colDicts = new String[bigDictInfo.columns.length];
        if(bigDictInfo.colDict != null&&!bigDictInfo.colDict.isEmpty()) {
            String col = null;
            for (int index = 0; index < bigDictInfo.columns.length; index++) {
                col = bigDictInfo.columns[index];
                String dictValue = bigDictInfo.colDict.get(col);
                if(dictValue!=null&&dictValue.indexOf('@')!=-1) {
                    colDicts[index] = dictValue.split("\\@")[0];
                }else {
                    colDicts[index] = bigDictInfo.colDict.get(col);
                }
            } 
        }
        return colDicts;
    }
    /**
     * Runs selectSql4I and reads each row's first columns.length values by position. Each row
     * array is allocated with extra null slots, one per colDict entry, to match the width of the
     * merged column list. SQL failures are rethrown with the dictionary name.
     */
    private String [][] genInsertValues(final BigDictInfo bigDictInfo) throws AppException {
        JdbcTemplate jdbcTemplate = Util.getBean("jdbcTemplate", JdbcTemplate.class);
        final List<String []> datas = new ArrayList<String[]>();
        try {
        jdbcTemplate.query(bigDictInfo.selectSql4I,new RowCallbackHandler(){
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                String [] row = new String[bigDictInfo.columns.length + (bigDictInfo.colDict==null?0:bigDictInfo.colDict.size())];
                for (int i=0;i<bigDictInfo.columns.length;i++){
                    row[i]=rs.getString(i+1);
                }
                datas.add(row);
            }
        });
        String[][] dataStr = new String[datas.size()][];
        int i=0;
        for(String[] item:datas){
            dataStr[i++]=item;
        }
        return dataStr;
            } catch (DataAccessException e) {
            throw new AppException("大字典{0}获取新增字典项时出错，请检查新增查询语句",e,bigDictInfo.dictName);
        }
    }

    /**
     * A null dictionary yields null. Otherwise each entry, in the order given by
     * GtService.dictSort, becomes [key, ITEMCODE, AAA103, SUBCODE], with Util.nvl applied to the
     * last three values.
     */
    private List<String[]> extractDictMap(Map<String , Map<String, String >> dict){
        if(dict ==null) return null;
        Map<String , Map<String, String >> dictSortMap =  GtService.dictSort(dict);
        List<String []> liteMap = new ArrayList<>();
        for(Map.Entry<String, Map<String, String >> entry:dictSortMap.entrySet()){
            String [] values = new String[]{
              entry.getKey(), (String)Util.nvl(entry.getValue().get("ITEMCODE")),
              (String)Util.nvl(entry.getValue().get("AAA103")),
              (String)Util.nvl(entry.getValue().get("SUBCODE"))
            };
            liteMap.add(values);
        }
        return liteMap;
    }

    /**
     * compareToIgnoreCase compares character by character, so "V10" sorts before "V3" ('1' < '3').
     * getDict instead compares the numeric parts.
     */
    public static void main(String[] args) {
        String v1 = "V3";
        String v2 = "V10";
       System.out.println("比较结果"+v2.compareToIgnoreCase(v1));
    }
}
