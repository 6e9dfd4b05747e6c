/*
 * Example of the host's part around PDMDesignMetaDao: creates the schema and the app table on the
 * meta route, stores two apps and a few design records, generates the dictionary of one model and
 * prints the rows it wrote and what the lookups give back. Run: mvn -B -q test-compile exec:java
 */
package kd.bos.datamodel.metadata.pdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.datamodel.meta.element.DMPackageAp;
import kd.bos.datamodel.meta.element.pdm.ColumnAp;
import kd.bos.datamodel.meta.element.pdm.IndexAp;
import kd.bos.datamodel.meta.element.pdm.PrimaryKeyAp;
import kd.bos.datamodel.meta.element.pdm.RefColumnAp;
import kd.bos.datamodel.meta.element.pdm.TableAp;
import kd.bos.datamodel.metadata.DataModelDesignMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Its static helpers are shared with PDMDesignMetaDaoTest, and main runs them as a walk-through on
 * the meta route.
 */
public class PDMDictionaryExample {

    public static void main(String[] args) {
        // createSchema wipes the meta route first, so repeated runs start from the same rows.
        createSchema(DBRoute.meta);
        DB.execute(DBRoute.meta, "insert into T_APP_INFO(FID, FNUMBER) values(?, ?)", new Object[]{"app1", "fi"});
        DB.execute(DBRoute.meta, "insert into T_APP_INFO(FID, FNUMBER) values(?, ?)", new Object[]{"app2", "hr"});
        storeDesign(DBRoute.meta, "m1", "fi_model", "isv1", "app1", "m1", "0");
        storeDesign(DBRoute.meta, "m2", "hr_model", "isv1", "app2", "m2", "0");
        // m2x is an extension of m2 owned by isv2, while m1 and m2 are their own masters.
        storeDesign(DBRoute.meta, "m2x", "hr_model_ext", "isv2", "app2", "m2", "1");

        // Only m1 gets a dictionary, so the three printed tables hold T_SALE's rows alone.
        PDMDesignMetaDao.genDictionary(Collections.singletonList(buildModel("m1", "fi_model", "app1", 1L)));
        for (String table : new String[]{"T_DM_DICTTABLE", "T_DM_DICTCOLUMN", "T_DM_DICTINDEX"}) {
            System.out.println(table + ":");
            rows("select * from " + table).forEach(row -> System.out.println("  " + row));
        }
        for (DataModelDesignMeta meta : PDMDesignMetaDao.getDataModelDesignMeta(false)) {
            System.out.println("getDataModelDesignMeta: " + meta.getId() + " " + meta.getNumber() + " isv="
                    + meta.getIsv() + " app=" + meta.getBizappId() + " master=" + meta.getMasterId());
        }
        // If no record had number hr_model, getId() would throw NullPointerException here, because
        // the lookup gives null for an unknown number.
        System.out.println("getPDMEntityDesignByNumber(hr_model): "
                + PDMDesignMetaDao.getPDMEntityDesignByNumber("hr_model").getId());
        System.out.println("getBizAppIdByModelId(m2): " + PDMDesignMetaDao.getBizAppIdByModelId("m2"));
        // This type has no route key, so the check reads the meta route, where m1 was stored.
        System.out.println("modelExist(m1): "
                + PDMDesignMetaDao.modelExist("m1", OrmUtils.getDataEntityType(PDMEntityDesignMeta.class)));
    }

    /** Empties the route's database and creates the project's tables and the app table on it. */
    static void createSchema(DBRoute route) {
        // DROP ALL OBJECTS is an H2 command that removes every table on the route. The two scripts
        // that follow run in order on the emptied database.
        DB.execute(route, "DROP ALL OBJECTS", new Object[0]);
        DB.execute(route, "RUNSCRIPT FROM 'classpath:/pdm-schema.sql'", new Object[0]);
        DB.execute(route, "RUNSCRIPT FROM 'classpath:/app-schema.sql'", new Object[0]);
    }

    /**
     * The examples pass type "0" for a record that is its own master and "1" for a record whose
     * master is another model.
     */
    static void storeDesign(DBRoute route, String id, String number, String isv, String bizappId,
            String masterId, String type) {
        DB.execute(route, "insert into T_DM_PDMMODEL_D(FID, FNUMBER, FISV, FBIZAPPID, FMASTERID, FTYPE) "
                + "values(?, ?, ?, ?, ?, ?)", new Object[]{id, number, isv, bizappId, masterId, type});
    }

    /** The rows of a query on the meta route, each as its values joined by "|". */
    static List<String> rows(String sql) {
        // Each value is read with getString and joined by "|", so for example the primary key row
        // becomes "PK_SALE|1|1|1|FID". A SQL null becomes the text "null", and an empty result
        // gives an empty list.
        return DB.query(DBRoute.meta, sql, new Object[0], rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        });
    }

    /**
     * A model with one package holding table t_sale: fid (primary key pk_sale), famount (type 14,
     * length 18, precision 2) and fnote (no default), with index idx_sale_note on fnote.
     */
    static PDMEntityMetadata buildModel(String id, String number, String bizappId, long version) {
        // The model's masterId is left null, and the package has no parentId.
        PDMEntityMetadata model = new PDMEntityMetadata();
        model.setId(id);
        model.setNumber(number);
        model.setBizappId(bizappId);
        TableAp table = new TableAp();
        table.setTableName("t_sale");
        table.setVersion(version);
        table.setName(new LocaleString("Sales"));
        table.setDescription("sales orders");
        // The arguments are: column id, column name, type code, length, precision, default and
        // notNull. fid is VARCHAR(36) with the literal default "' '".
        table.getColumns().add(column("c1", "fid", 2, 36, 0, "' '", true));
        // Type 14 is DECIMAL, so length 18 and precision 2 end up as precision 18 and scale 2 in
        // the dictionary.
        table.getColumns().add(column("c2", "famount", 14, 18, 2, "0", true));
        // NVARCHAR(255) with no default and nullable, so it is written with default " " and
        // FALLOWNULL TRUE.
        table.getColumns().add(column("c3", "fnote", 4, 255, 0, null, false));
        PrimaryKeyAp pk = new PrimaryKeyAp();
        pk.setPk("pk_sale");
        pk.setCluster(true);
        // The key names its column by the ColumnAp id c1, not by the name fid.
        pk.getPkColumnList().add(ref("c1"));
        table.setPrimaryKey(pk);
        table.getIndexs().add(index("idx_sale_note", "c3"));
        DMPackageAp packageAp = new DMPackageAp();
        packageAp.setKey("sale");
        packageAp.getTableAps().add(table);
        model.getPackageAps().add(packageAp);
        return model;
    }

    static ColumnAp column(String id, String name, int type, int length, int precision, String def,
            boolean notNull) {
        ColumnAp column = new ColumnAp();
        column.setId(id);
        column.setColumnName(name);
        // The LocaleString value "<name> name" is what the dictionary stores as the column's
        // FCOMMENT, for example "fid name".
        column.setName(new LocaleString(name + " name"));
        column.setColunmType(type);
        column.setColumnLength(length);
        column.setColumnPrecision(precision);
        column.setColumnDef(def);
        column.setNotNull(notNull);
        return column;
    }

    /**
     * Builds an index whose columns are refs in the order given. An empty refIds gives an index
     * with no columns.
     */
    static IndexAp index(String name, String... refIds) {
        IndexAp index = new IndexAp();
        index.setIndexName(name);
        for (String refId : refIds) {
            index.getIndexColumnAps().add(ref(refId));
        }
        return index;
    }

    static RefColumnAp ref(String refId) {
        RefColumnAp ref = new RefColumnAp();
        ref.setRefId(refId);
        return ref;
    }
}
