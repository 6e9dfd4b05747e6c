/*
 * Reads and writes the stored records of physical data models and their diagrams, and turns a
 * model's packages, tables, columns, primary keys and indexes into rows of the dictionary tables
 * T_DM_DICTTABLE, T_DM_DICTCOLUMN and T_DM_DICTINDEX. Lookups run plain SQL against the table
 * alias of the PDMEntityDesignMeta entity type to find ids, then load full objects through
 * BusinessDataReader. Three parent-id helpers move the parentId of a model's package or diagram
 * controls between the master id, the model's own id and blank. genDictionary first loads stored
 * table versions per app, then for each model builds insert batches with createColParams and
 * createIdxParams. All members are static and share no state.
 */
package kd.bos.datamodel.metadata.pdm;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.datamodel.meta.element.BaseControl;
import kd.bos.datamodel.meta.element.DMPackageAp;
import kd.bos.datamodel.meta.element.pdm.ColumnAp;
import kd.bos.datamodel.meta.element.pdm.IndexAp;
import kd.bos.datamodel.meta.element.pdm.PrimaryKeyAp;
import kd.bos.datamodel.meta.element.pdm.RefColumnAp;
import kd.bos.datamodel.meta.element.pdm.TableAp;
import kd.bos.datamodel.metadata.AbstractDataModelMetadata;
import kd.bos.datamodel.metadata.DataModelDesignMeta;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.isv.ISVService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class PDMDesignMetaDao {

    /**
     * 获取类表
     * @param onlyCurrentIsv 是否只取当前ISV的类表
     */
    public static List<DataModelDesignMeta> getDataModelDesignMeta(boolean onlyCurrentIsv) {
        // The ISV id is read on every call, even though it is only bound as a filter when
        // onlyCurrentIsv is true.
        String isv = ISVService.getISVInfo().getId();
        IDataEntityType dataEntityType =
                OrmUtils.getDataEntityType(PDMEntityDesignMeta.class);
        SqlBuilder builder = new SqlBuilder();
        // The alias of the entity type is the physical table that holds the design records, so the
        // query returns only their keys.
        builder.append("select fid from ").append(dataEntityType.getAlias());
        if(onlyCurrentIsv){
            builder.append(" where fisv = ?", isv);
        }
        // Ids are collected in result order; an empty table gives an empty list, so load then
        // receives an empty array.
        List<String> idList = DB.query(DBRoute.meta,builder,rs->{
            List<String> ids = new ArrayList<>(10);
            while (rs.next()){
                ids.add(rs.getString("fid"));
            }
            return ids;
        });

        // All ids found by the SQL are loaded in a single call, and each loaded object is cast to
        // DataModelDesignMeta.
        Object[] dms = BusinessDataReader.load(idList.toArray(),dataEntityType);
        List<DataModelDesignMeta> dataModelDesignMetas = new ArrayList<>(dms.length);
        for(Object dm : dms){
            dataModelDesignMetas.add((DataModelDesignMeta) dm);
        }
        return dataModelDesignMetas;
    }

    public static String getBizAppIdByModelId(String id){
        String sql = String.format("select fbizappid from %s where fid = ?",OrmUtils.getDataEntityType(
                PDMEntityDesignMeta.class).getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":fid", Types.VARCHAR,id);
        // Returns fbizappid of the first matching row, or null when no row has that fid.
        return DB.query(DBRoute.meta,sql,params,rs->{
            if(rs.next()){
                return rs.getString("fbizappid");
            }
            return null;
        });
    }

    /**
     * Removes the model rows and then the diagram rows whose fmasterid equals modelId and whose
     * ftype is "0"; rows with any other ftype under the same master are left in place.
     */
    public static void deleteModelById(String modelId) {
        String modelSql = "delete from T_DM_PDMMODEL_D where fmasterid = ? and ftype = ?";
        SqlParameter[] modelParameters = new SqlParameter[2];
        modelParameters[0] = new SqlParameter(":fmasterid", Types.VARCHAR, modelId);
        modelParameters[1] = new SqlParameter(":ftype", Types.VARCHAR, "0");
        String diagramSql = "delete from T_DM_PDMDIAGRAM_D where fmasterid = ? and ftype = ?";
        SqlParameter[] diagramParameters = new SqlParameter[2];
        diagramParameters[0] = new SqlParameter(":fmasterid", Types.VARCHAR, modelId);
        diagramParameters[1] = new SqlParameter(":ftype", Types.VARCHAR, "0");
        DB.execute(DBRoute.meta, modelSql, modelParameters);
        DB.execute(DBRoute.meta, diagramSql, diagramParameters);
    }

    public static boolean modelExist(String modelId, IDataEntityType designerMetaType) {
        String tableName = designerMetaType.getAlias();
        // Matches on the primary FID, so the result is true only when the record with exactly this
        // id exists.
        String sql = String.format("select FId from %s where FID = ? ", tableName);
        Object[] params = new Object[1];
        params[0] = modelId;
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return true;
                }
                return false;
            }
        };

        // The route comes from getDbRoute, so a type with its own route key is queried on that
        // database and not on the metadata route.
        return DB.query(getDbRoute(designerMetaType), sql, params, action);
    }

    /**
     * 是否存在以该模型为主模型的记录
     */
    public static boolean modelExistExt(String modelId, IDataEntityType designerMetaType) {
        String tableName = designerMetaType.getAlias();
        // Same check as modelExist but on FMASTERID, so it is true when any record names modelId
        // as its master.
        String sql = String.format("select FId from %s where FMASTERID = ? ", tableName);
        Object[] params = new Object[1];
        params[0] = modelId;
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return true;
                }
                return false;
            }
        };

        return DB.query(getDbRoute(designerMetaType), sql, params, action);
    }

    /**
     * 获取发展定制分支版本的数量
     */
    public static int getParalleExtCountByIsv(String modelId, String isv) {
        // Counts design records whose masterId equals modelId and whose isv equals isv; both
        // filters must hold.
        IDataEntityType mDesignMetaType = OrmUtils.getDataEntityType(PDMEntityDesignMeta.class);
        ORM orm = ORM.create();
        // The type is registered on this ORM instance under its own name so that count can resolve
        // the entity by that name.
        orm.setDataEntityType(mDesignMetaType.getName(), mDesignMetaType);
        return orm.count(mDesignMetaType.getName(),mDesignMetaType.getName(),
                new QFilter("masterId", "=", modelId),
                new QFilter("isv", "=", isv));
    }

    /**
     * Only package controls of a PDMEntityMetadata or diagram controls of a PDMDiagramMetadata are
     * gathered; any other subclass yields an empty list and nothing changes.
     */
    public static void resetParentId(AbstractDataModelMetadata dataModelMetadata, String id) {
        List<BaseControl> items = new ArrayList<>(10);
        if(dataModelMetadata instanceof PDMEntityMetadata && ((PDMEntityMetadata)dataModelMetadata).getPackageAps() !=
                    null) {
            items.addAll(((PDMEntityMetadata)dataModelMetadata).getPackageAps());
        }
        if(dataModelMetadata instanceof PDMDiagramMetadata && ((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps() !=
                    null) {
            items.addAll(((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps());
        }
        for(BaseControl baseControl : items){
                // Example: with master id "M1" and id "X", a control whose parentId is "M1"
                // becomes "X", while one under "P2" keeps "P2". getMasterId must not be null here.
                if(dataModelMetadata.getMasterId().equals(baseControl.getParentId())){
                    baseControl.setParentId(id);
                }
        }
    }

    public static void  setRootChildParentId(AbstractDataModelMetadata dataModelMetadata) {
        List<BaseControl> items = new ArrayList<>(10);
        if(dataModelMetadata instanceof PDMEntityMetadata && ((PDMEntityMetadata)dataModelMetadata).getPackageAps() !=
                    null) {
            items.addAll(((PDMEntityMetadata)dataModelMetadata).getPackageAps());
        }
        if(dataModelMetadata instanceof PDMDiagramMetadata && ((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps() !=
                    null) {
            items.addAll(((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps());
        }
        for(BaseControl baseControl : items){
                // Controls with a null, empty or whitespace parentId are treated as top-level and
                // attached to the model's own id.
                if(StringUtils.isBlank(baseControl.getParentId())){
                    baseControl.setParentId(dataModelMetadata.getId());
                }
        }
    }

    public static void  clearRootChildParentId(AbstractDataModelMetadata dataModelMetadata) {
        List<BaseControl> items = new ArrayList<>(10);
        if(dataModelMetadata instanceof PDMEntityMetadata && ((PDMEntityMetadata)dataModelMetadata).getPackageAps() !=
                    null) {
            items.addAll(((PDMEntityMetadata)dataModelMetadata).getPackageAps());
        }
        if(dataModelMetadata instanceof PDMDiagramMetadata && ((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps() !=
                    null) {
            items.addAll(((PDMDiagramMetadata)dataModelMetadata).getPhysicalDiagramAps());
        }
        for(BaseControl baseControl : items){
                // Undoes setRootChildParentId: a parentId "" set to id "A" and then cleared
                // returns to "", but a null parentId also comes back as "" and not null. getId
                // must not be null.
                if(dataModelMetadata.getId().equals(baseControl.getParentId())){
                    baseControl.setParentId("");
                }
        }
    }

    /**
     * 生成模型字典
     * @param dataModelMetaList 类表
     */
    public static void genDictionary(List<PDMEntityMetadata> dataModelMetaList){
        // Models store the biz app id, so the app cache is re-indexed by id; the keys of the
        // cached map are not used.
        Map<String, AppInfo> appInfoMap = AppMetadataCache.getAllAppInfo();
        Map<String, AppInfo> appInfoByIdMap = new HashMap<>(appInfoMap.size());
        for (AppInfo appInfo : appInfoMap.values()) {
            appInfoByIdMap.put(appInfo.getId(),appInfo);
        }
        List<String> appNumberList = new ArrayList<>(dataModelMetaList.size());
        for (PDMEntityMetadata pdmMetadata : dataModelMetaList) {
            // Models whose biz app is unknown are skipped here and again in the second loop, so
            // they are neither looked up nor written.
            if(appInfoByIdMap.get(pdmMetadata.getBizappId())==null){
                continue;
            }
            String appNumber = appInfoByIdMap.get(pdmMetadata.getBizappId()).getNumber();
            // Models that share an app add the same number more than once, which only repeats a
            // value in the IN list.
            appNumberList.add(appNumber);
        }
        // Maps upper-cased table name to the version already stored in the dictionary, used to
        // skip unchanged tables.
        Map<String,Long> tableVersion = loadDictTableVersion(appNumberList);
        // One date and one timestamp are shared by every row written in this call.
        Date currDate = new Date();
        long timestamp = System.currentTimeMillis();
        for (PDMEntityMetadata pdmMetadata : dataModelMetaList) {
            List<String> tableNameList = new ArrayList<>();
            String modelNumber = pdmMetadata.getNumber();
            if(appInfoByIdMap.get(pdmMetadata.getBizappId())==null){
                continue;
            }
            String appNumber = appInfoByIdMap.get(pdmMetadata.getBizappId()).getNumber();
            List<Object[]> tableInsParams = new ArrayList<>();
            List<Object[]> colInsParams = new ArrayList<>();
            List<Object[]> idxInsParams = new ArrayList<>();
            // The map is rebuilt per model, so duplicate detection covers every table in every
            // package of one model, keyed "TABLE.INDEX".
            Map<String,String> idxMap = new HashMap<>(16);
            for (DMPackageAp packageAp : pdmMetadata.getPackageAps()) {
                for (TableAp tableAp : packageAp.getTableAps()) {
                    String tableNumber = tableAp.getTableName().toUpperCase();
                    Long version = tableAp.getVersion();
                    // Example: stored version 3 and table version 3 skip the table, so none of its
                    // rows are deleted or inserted; a table not yet in the dictionary compares
                    // against null and is written. getVersion must not return null here.
                    if(version.equals(tableVersion.get(tableNumber))){
                        continue;
                    }

                    String tableComment = tableAp.getName().getLocaleValue();
                    String tableDesc = tableAp.getDescription();
                    tableInsParams.add(new Object[]{
                            tableNumber,appNumber,modelNumber,tableComment,tableDesc,currDate,version,timestamp
                    });
                    colInsParams.addAll(createColParams(tableAp,currDate,timestamp));

                    // Only changed tables are listed, so the deletes below touch only tables that
                    // are about to be rewritten.
                    tableNameList.add(tableNumber);

                    Collection<? extends Object[]> idxParams = createIdxParams(tableAp,timestamp);
                    idxInsParams.addAll(idxParams);
                    for(Object[] params  : idxParams){
                        // Params 0 and 1 are the upper-cased table and index names; a second index
                        // with the same name on one table, or an index named like the primary key,
                        // throws before this model writes anything.
                        String key = params[0]+"."+params[1];
                        if(idxMap.containsKey(key)){
                            throw new RuntimeException("index:'"+params[0]+"'."+"'"+params[1]+"' duplication. "+" (key="+idxMap.get(key)+")");
                        }
                        // The stored value records where the first occurrence came from, for the
                        // error message.
                        idxMap.put(key,"packageKey:"+packageAp.getKey()+", tablename:"+tableAp.getTableName()+", indexname:"+params[1]);
                    }
                }
            }

            Object[] tableNames = tableNameList.toArray();
            SqlBuilder tableDelSql = new SqlBuilder();
            // The deletes match by table name alone, across every app and model.
            tableDelSql.append("delete from T_DM_DICTTABLE where ").appendIn("FTABLENAME",tableNames);
            SqlBuilder colDelSql = new SqlBuilder();
            colDelSql.append("delete from T_DM_DICTCOLUMN where ").appendIn("FTABLENAME",tableNames);
            SqlBuilder idxDelSql = new SqlBuilder();
            idxDelSql.append("delete from T_DM_DICTINDEX where ").appendIn("FTABLENAME",tableNames);
            // This model's deletes and inserts run in a new transaction of their own, separate
            // from any the caller has open.
            try(TXHandle txHandle = TX.requiresNew()){
                // The IN lists would be empty when no table changed, so the deletes run only when
                // there is at least one name.
                if(tableNames.length>0){
                    DB.execute(DBRoute.meta,tableDelSql);
                    DB.execute(DBRoute.meta,colDelSql);
                    DB.execute(DBRoute.meta,idxDelSql);
                }

                // Each batch runs only when it has rows, so a model with no changed tables issues
                // no statements.
                if(tableInsParams.size()>0){
                    DB.executeBatch(DBRoute.meta,
                            "insert into " +
                                    "T_DM_DICTTABLE(FTABLENAME,FAPPNUMBER,FMODELNUMBER,FCOMMENT," +
                                    "FDESCRIPTION,FCREATEDATE,FVERSION,FTIMESTAMP) values(?,?,?,?,?,?,?,?);",tableInsParams);
                }
                if(colInsParams.size()>0){
                    DB.executeBatch(DBRoute.meta,
                            "insert into T_DM_DICTCOLUMN(FTABLENAME,FCOLUMNNAME,FDATATYPE,FLENGTH,FPRECISION,FSCOLE," +
                                    "FDEFAULT,FALLOWNULL,FISCOMPUTED,FCOMMENT,FDESCRIPTION," +
                                    "FCREATEDATE,FTIMESTAMP) " +
                                    "values(?,?,?,?,?,?," +
                                    "?,?,?,?,?," +
                                    "?,?);",colInsParams);
                }
                if(idxInsParams.size()>0){
                    DB.executeBatch(DBRoute.meta,
                            "insert into T_DM_DICTINDEX(FTABLENAME,FINDEXNAME," +
                                    "FISCLUSTER,FISUNIQUE," +
                                    "FTYPE," +
                                    "FCOLUMNS,FTIMESTAMP) " +
                                    "values(?,?," +
                                    "?,?," +
                                    "?," +
                                    "?,?);",idxInsParams);
                }

            }

        }
    }

    private static Collection<? extends Object[]> createColParams(TableAp tableAp, Date currDate, long timestamp) {
        // One row per column, in the column order of the T_DM_DICTCOLUMN insert: table, column,
        // type name, length, precision, scale, default, allow-null, computed flag "0", comment,
        // description, date and timestamp.
        List<Object[]> colInsParams = new ArrayList<>(tableAp.getColumns().size());
        for (ColumnAp columnAp : tableAp.getColumns()) {
            int length = columnAp.getColumnLength();
            int precision = 0;
            int scole = 0;
            // DECIMAL keeps precision in the column length and scale in the column precision
            if(DataType.valueOf(columnAp.getColunmType()) == DataType.DECIMAL){
                // Example: DECIMAL with column length 18 and precision 2 gives length 0, precision
                // 18 and scale 2; any other type keeps its length, with precision 0 and scale 0.
                length = 0;
                precision = columnAp.getColumnLength();
                scole = columnAp.getColumnPrecision();
            }
            // The cast requires getColumnDef to hold a String or null.
            String defaultVal = (String)columnAp.getColumnDef();
            if(defaultVal == null){
                // A missing default is stored as a single space instead of null.
                defaultVal = " ";
            }
            // The allow-null flag is the negation of isNotNull, and the localized name is written
            // as both comment and description.
            colInsParams.add(new Object[]{
                    tableAp.getTableName().toUpperCase(),
                    columnAp.getColumnName().toUpperCase(),
                    DataType.valueOf(columnAp.getColunmType()).name(),
                    length,precision,
                    scole,
                    defaultVal,!columnAp.isNotNull(),"0",
                    columnAp.getName().getLocaleValue(),
                    columnAp.getName().getLocaleValue(),
                    currDate,
                    timestamp
            });
        }
        return colInsParams;
    }

    private static Collection<? extends Object[]> createIdxParams(TableAp tableAp,long timestamp) {
        // The extra slot is for the primary key row added before the ordinary indexes.
        List<Object[]> idxParams = new ArrayList<>(tableAp.getIndexs().size()+1);

        // Key and index columns refer to columns through refId, so columns are indexed by id to
        // resolve their names.
        Map<String,ColumnAp> columnApMap = new HashMap<>(tableAp.getColumns().size());
        for (ColumnAp columnAp : tableAp.getColumns()) {
            columnApMap.put(columnAp.getId(),columnAp);
        }

        if(tableAp.getPrimaryKey()!=null){
            StringBuilder columnNameSb = new StringBuilder();
            PrimaryKeyAp pkAp = tableAp.getPrimaryKey();
            for(RefColumnAp columnAp : pkAp.getPkColumnList()){
                // References that are null, dangling or point at an unnamed column are skipped, so
                // the column list holds only resolvable names.
                if(columnAp==null || columnAp.getRefId()==null || columnApMap.get(columnAp.getRefId())==null || columnApMap.get(columnAp.getRefId()).getColumnName()==null){
                    continue;
                }
                columnNameSb.append(columnApMap.get(columnAp.getRefId()).getColumnName().toUpperCase())
                        .append(",");
            }
            String columnNames = columnNameSb.toString();
            if(columnNames.length() >0){
                // Drops the trailing comma: "FID,FNAME," becomes "FID,FNAME"; when no column
                // resolves, the list stays "".
                columnNames = columnNames.substring(0,columnNames.length()-1);
            }
            // The primary key row always has unique '1' and type '1', and its cluster flag follows
            // the key; flags are written as chars.
            idxParams.add(new Object[]{
                tableAp.getTableName().toUpperCase(),
            pkAp.getPk().toUpperCase(),pkAp.isCluster()?'1':'0',
                    '1',
                    '1',columnNames,
                    timestamp
            });
        }

        for(IndexAp index : tableAp.getIndexs()){
            StringBuilder columnNameSb = new StringBuilder();
            for(RefColumnAp columnAp : index.getIndexColumnAps()){
                if(columnAp==null || columnAp.getRefId()==null || columnApMap.get(columnAp.getRefId())==null || columnApMap.get(columnAp.getRefId()).getColumnName()==null){
                    continue;
                }
                columnNameSb.append(columnApMap.get(columnAp.getRefId()).getColumnName().toUpperCase())
                        .append(",");
            }
            String columnNames = columnNameSb.toString();
            if(columnNames.length() >0){
                columnNames = columnNames.substring(0,columnNames.length()-1);
            }
            // Ordinary indexes take their cluster and unique flags from the index and always have
            // type '0', which sets them apart from the key row.
            idxParams.add(new Object[]{
                    tableAp.getTableName().toUpperCase(),
                    index.getIndexName().toUpperCase(),index.isCluster()?'1':'0',
                    index.isUnique()?'1':'0',
                    '0',columnNames,
                    timestamp
            });
        }
        return idxParams;
    }

    private static Map<String, Long> loadDictTableVersion(List<String> appNumberList) {
        Map<String,Long> tableVersion = new HashMap<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Reads every dictionary table row for the listed app numbers, so versions of tables in
        // other apps are not loaded.
        sqlBuilder.append("select FTABLENAME, FVERSION from T_DM_DICTTABLE where ").appendIn("FAPPNUMBER",appNumberList.toArray());
        DB.query(DBRoute.meta,sqlBuilder,rs->{
            while (rs.next()){
                // Names are upper-cased to match the keys genDictionary looks up; if two apps hold
                // the same table name, the later row wins.
                tableVersion.put(rs.getString(1).toUpperCase(),rs.getLong(2));
            }
            return null;
        });
        return tableVersion;
    }

    private static DBRoute getDbRoute(IDataEntityType metaType) {
        String dbRouteKey = metaType.getDBRouteKey();
        // A blank route key falls back to the metadata route; otherwise the route named by the key
        // is used.
        return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
    }

    /**
     * 根据编码获取类表
     */
    public static PDMEntityDesignMeta getPDMEntityDesignByNumber(String number) {
        // A null, empty or whitespace number returns null without querying.
        if(StringUtils.isBlank(number)){
            return null;
        }
        IDataEntityType dataEntityType =
                OrmUtils.getDataEntityType(PDMEntityDesignMeta.class);
        String sql = String.format("select fid from %s where fnumber = ?",dataEntityType.getAlias());
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter(":fnumber",Types.VARCHAR,number);
        // Takes the fid of the first row whose fnumber matches, or null when there is none.
        Object fid = DB.query(DBRoute.meta,sql,parameters,resultSet -> {
            if(resultSet.next()){
                return resultSet.getString("fid");
            }
            return null;
        });
        if(fid==null){
            return null;
        }
        // Loads the single id and returns element 0 of the result, cast to PDMEntityDesignMeta.
        return (PDMEntityDesignMeta) BusinessDataReader.load(new Object[]{fid},dataEntityType)[0];
    }
}
