/*
 * Tests of PDMDesignMetaDao's jobs on the stand-ins' H2 database, with the schema created anew for
 * each test.
 */
package kd.bos.datamodel.metadata.pdm;

import static kd.bos.datamodel.metadata.pdm.PDMDictionaryExample.buildModel;
import static kd.bos.datamodel.metadata.pdm.PDMDictionaryExample.index;
import static kd.bos.datamodel.metadata.pdm.PDMDictionaryExample.ref;
import static kd.bos.datamodel.metadata.pdm.PDMDictionaryExample.rows;
import static kd.bos.datamodel.metadata.pdm.PDMDictionaryExample.storeDesign;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.datamodel.meta.element.DMPackageAp;
import kd.bos.datamodel.meta.element.pdm.PhysicalDiagram;
import kd.bos.datamodel.meta.element.pdm.TableAp;
import kd.bos.datamodel.metadata.DataModelDesignMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Each test starts from the schema that createSchema builds. The meta route then holds app1 ("fi")
 * and three design records: m1, of type "0" and its own master with isv1, and m1a and m1b, of type
 * "1" with master m1 and isv2.
 */
class PDMDesignMetaDaoTest {

    /** The design records' table on a route of its own. */
    @DataEntityType.Table(value = "T_DM_PDMMODEL_D", dbRouteKey = "other")
    public static class OtherRouteDesignMeta extends DataModelDesignMeta {
    }

    /**
     * A blank route key resolves to the meta route, so checks made with this type read the rows
     * that createSchema stores.
     */
    private static final IDataEntityType META_TYPE = OrmUtils.getDataEntityType(PDMEntityDesignMeta.class);

    @BeforeEach
    void createSchema() {
        // Dropping and recreating every object before each test keeps the rows written by one test
        // out of the next.
        PDMDictionaryExample.createSchema(DBRoute.meta);
        // Only app1 is inserted here, so app2 and app9 have no T_APP_INFO row in these tests.
        DB.execute(DBRoute.meta, "insert into T_APP_INFO(FID, FNUMBER) values('app1', 'fi')", new Object[0]);
        storeDesign(DBRoute.meta, "m1", "fi_model", "isv1", "app1", "m1", "0");
        storeDesign(DBRoute.meta, "m1a", "fi_model_a", "isv2", "app2", "m1", "1");
        storeDesign(DBRoute.meta, "m1b", "fi_model_b", "isv2", "app2", "m1", "1");
    }

    @Test
    void listsAllDesignRecordsOrThoseOfTheCurrentIsv() {
        // This sets the ISV that getDataModelDesignMeta(true) filters on; only m1a and m1b carry
        // isv2.
        System.setProperty("isv.id", "isv2");
        List<DataModelDesignMeta> all = PDMDesignMetaDao.getDataModelDesignMeta(false);
        assertEquals(3, all.size());
        // get() throws if m1 is missing from the list, which would fail the test before the
        // instance check runs.
        DataModelDesignMeta m1 = all.stream().filter(m -> m.getId().equals("m1")).findFirst().get();
        assertTrue(m1 instanceof PDMEntityDesignMeta);
        assertEquals(Arrays.asList("fi_model", "isv1", "app1", "m1"),
                Arrays.asList(m1.getNumber(), m1.getIsv(), m1.getBizappId(), m1.getMasterId()));
        // Sorting the ids makes the comparison independent of the order in which the rows come
        // back.
        List<DataModelDesignMeta> current = PDMDesignMetaDao.getDataModelDesignMeta(true);
        assertEquals(Arrays.asList("m1a", "m1b"), current.stream().map(DataModelDesignMeta::getId).sorted().toList());
    }

    @Test
    void givesTheBizAppOfAModel() {
        assertEquals("app2", PDMDesignMetaDao.getBizAppIdByModelId("m1a"));
        assertNull(PDMDesignMetaDao.getBizAppIdByModelId("nope"));
    }

    @Test
    void deletesModelAndDiagramRowsOfTypeZeroOnly() {
        // Both diagrams belong to master m1 but differ in type, so the test can tell which type
        // the delete removes.
        DB.execute(DBRoute.meta, "insert into T_DM_PDMDIAGRAM_D(FID, FMASTERID, FTYPE) values('d1', 'm1', '0'), "
                + "('d2', 'm1', '1')", new Object[0]);
        // The test expects m1's design row and its type-"0" diagram d1 to be removed. m1a, m1b and
        // the type-"1" diagram d2 stay.
        PDMDesignMetaDao.deleteModelById("m1");
        assertEquals(Arrays.asList("m1a", "m1b"), rows("select FID from T_DM_PDMMODEL_D order by FID"));
        assertEquals(Arrays.asList("d2"), rows("select FID from T_DM_PDMDIAGRAM_D"));
    }

    @Test
    void modelExistMatchesTheIdAndExtensionTheMaster() {
        // modelExist matches the record id. modelExistExt matches FMASTERID: m1 is the master of
        // m1a and m1b, but no record names m1a as its master, so the last check is false.
        assertTrue(PDMDesignMetaDao.modelExist("m1a", META_TYPE));
        assertFalse(PDMDesignMetaDao.modelExist("nope", META_TYPE));
        assertTrue(PDMDesignMetaDao.modelExistExt("m1", META_TYPE));
        assertFalse(PDMDesignMetaDao.modelExistExt("m1a", META_TYPE));
    }

    @Test
    void existenceChecksAskTheTypesOwnRoute() {
        // OtherRouteDesignMeta has dbRouteKey "other", so its type resolves to DBRoute.of("other")
        // and reads a separate database.
        DBRoute other = DBRoute.of("other");
        PDMDictionaryExample.createSchema(other);
        storeDesign(other, "o1", "other_model", "isv1", "app1", "om", "0");
        IDataEntityType otherType = OrmUtils.getDataEntityType(OtherRouteDesignMeta.class);
        // o1 and master om exist only on the other route, and m1 exists only on meta. So each
        // lookup finds a row only on the route of the type passed in.
        assertTrue(PDMDesignMetaDao.modelExist("o1", otherType));
        assertTrue(PDMDesignMetaDao.modelExistExt("om", otherType));
        assertFalse(PDMDesignMetaDao.modelExist("m1", otherType));
        assertFalse(PDMDesignMetaDao.modelExist("o1", META_TYPE));
    }

    @Test
    void countsExtensionBranchesOfAnIsv() {
        // m1a and m1b are the two records with master m1 and isv2. No record has master m1a, so
        // that count is 0.
        assertEquals(2, PDMDesignMetaDao.getParalleExtCountByIsv("m1", "isv2"));
        assertEquals(0, PDMDesignMetaDao.getParalleExtCountByIsv("m1a", "isv2"));
    }

    @Test
    void resetsParentIdsFromTheMasterToTheGivenId() {
        PDMEntityMetadata model = new PDMEntityMetadata();
        model.setMasterId("M1");
        model.getPackageAps().add(packageAp("M1"));
        model.getPackageAps().add(packageAp("P2"));
        // Only the package whose parentId equals the master id M1 moves to X; P2 keeps its parent.
        PDMDesignMetaDao.resetParentId(model, "X");
        assertEquals("X", model.getPackageAps().get(0).getParentId());
        assertEquals("P2", model.getPackageAps().get(1).getParentId());

        PDMDiagramMetadata diagrams = new PDMDiagramMetadata();
        diagrams.setMasterId("M1");
        PhysicalDiagram diagram = new PhysicalDiagram();
        diagram.setParentId("M1");
        diagrams.getPhysicalDiagramAps().add(diagram);
        PDMDesignMetaDao.resetParentId(diagrams, "X");
        assertEquals("X", diagram.getParentId());
    }

    @Test
    void attachesAndDetachesTopLevelControls() {
        PDMEntityMetadata model = new PDMEntityMetadata();
        model.setId("A");
        // A null parentId and a blank " " parentId are both treated as having no parent.
        model.getPackageAps().add(packageAp(null));
        model.getPackageAps().add(packageAp(" "));
        model.getPackageAps().add(packageAp("P2"));
        PDMDesignMetaDao.setRootChildParentId(model);
        assertEquals(Arrays.asList("A", "A", "P2"), parentIds(model));
        // Entries set to the model id A become "" rather than null, while P2 stays.
        PDMDesignMetaDao.clearRootChildParentId(model);
        assertEquals(Arrays.asList("", "", "P2"), parentIds(model));
    }

    @Test
    void generatesTheDictionaryOfAModel() {
        PDMEntityMetadata model = buildModel("m1", "fi_model", "app1", 1L);
        TableAp table = model.getPackageAps().get(0).getTableAps().get(0);
        // Refs to column ids the table does not have are added to the primary key and to an index,
        // to check that they are skipped in the written column lists.
        table.getPrimaryKey().getPkColumnList().add(ref("missing"));
        table.getIndexs().add(index("idx_sale_amount_note", "c2", "missing", "c3"));
        PDMDesignMetaDao.genDictionary(Arrays.asList(model));

        // The row reads the fields as follows: "fi" is app1's number from T_APP_INFO, "Sales" is
        // the table's LocaleString value, and "1" is its version.
        assertEquals(Arrays.asList("T_SALE|fi|fi_model|Sales|sales orders|1"), rows("select FTABLENAME, "
                + "FAPPNUMBER, FMODELNUMBER, FCOMMENT, FDESCRIPTION, FVERSION from T_DM_DICTTABLE"));
        // DECIMAL famount is written with length 0, precision 18 and scale 2. fnote's null default
        // is written as " ", and its notNull false is written as FALLOWNULL TRUE.
        assertEquals(Arrays.asList(
                "FID|VARCHAR|36|0|0|' '|FALSE|fid name",
                "FAMOUNT|DECIMAL|0|18|2|0|FALSE|famount name",
                "FNOTE|NVARCHAR|255|0|0| |TRUE|fnote name"), rows("select FCOLUMNNAME, FDATATYPE, FLENGTH, "
                + "FPRECISION, FSCOLE, FDEFAULT, FALLOWNULL, FCOMMENT from T_DM_DICTCOLUMN where FTABLENAME = 'T_SALE'"));
        // The primary key row comes first, with cluster, unique and type all 1. Indexes follow
        // with 0s, and refs to unknown ids are left out of FCOLUMNS.
        assertEquals(Arrays.asList(
                "PK_SALE|1|1|1|FID",
                "IDX_SALE_NOTE|0|0|0|FNOTE",
                "IDX_SALE_AMOUNT_NOTE|0|0|0|FAMOUNT,FNOTE"), rows("select FINDEXNAME, FISCLUSTER, FISUNIQUE, FTYPE, "
                + "FCOLUMNS from T_DM_DICTINDEX where FTABLENAME = 'T_SALE'"));
    }

    @Test
    void skipsUnchangedTablesAndReplacesChangedOnes() {
        PDMDesignMetaDao.genDictionary(Arrays.asList(buildModel("m1", "fi_model", "app1", 1L)));
        // Every column comment is overwritten, so the test can see whether the second run rewrites
        // the rows.
        DB.execute(DBRoute.meta, "update T_DM_DICTCOLUMN set FCOMMENT = 'kept'", new Object[0]);
        PDMDesignMetaDao.genDictionary(Arrays.asList(buildModel("m1", "fi_model", "app1", 1L)));
        // All three rows still say "kept", so a table whose version has not changed is skipped.
        assertEquals(Arrays.asList("kept", "kept", "kept"), rows("select FCOMMENT from T_DM_DICTCOLUMN"));

        PDMEntityMetadata changed = buildModel("m1", "fi_model", "app1", 2L);
        // Removing fnote and all indexes at version 2 shows that the old rows are deleted rather
        // than merged. Only the primary key row is left in T_DM_DICTINDEX.
        changed.getPackageAps().get(0).getTableAps().get(0).getColumns().remove(2);
        changed.getPackageAps().get(0).getTableAps().get(0).getIndexs().clear();
        PDMDesignMetaDao.genDictionary(Arrays.asList(changed));
        assertEquals(Arrays.asList("2"), rows("select FVERSION from T_DM_DICTTABLE"));
        assertEquals(Arrays.asList("fid name", "famount name"), rows("select FCOMMENT from T_DM_DICTCOLUMN"));
        assertEquals(Arrays.asList("PK_SALE"), rows("select FINDEXNAME from T_DM_DICTINDEX"));
    }

    @Test
    void writesNothingForAnUnknownAppADuplicateIndexOrAFailedInsert() {
        // app9 has no T_APP_INFO row in this schema, so nothing is written for this model.
        PDMDesignMetaDao.genDictionary(Arrays.asList(buildModel("m9", "hr_model", "app9", 1L)));
        assertEquals(Arrays.asList("0"), rows("select count(*) from T_DM_DICTTABLE"));

        PDMEntityMetadata duplicate = buildModel("m1", "fi_model", "app1", 1L);
        // This adds a second index named idx_sale_note, which repeats the first index's name.
        duplicate.getPackageAps().get(0).getTableAps().get(0).getIndexs().add(index("idx_sale_note", "c1"));
        assertThrows(RuntimeException.class, () -> PDMDesignMetaDao.genDictionary(Arrays.asList(duplicate)));
        // No table row is left behind after the exception, so the rows written before the failing
        // index row do not remain.
        assertEquals(Arrays.asList("0"), rows("select count(*) from T_DM_DICTTABLE"));

        PDMDesignMetaDao.genDictionary(Arrays.asList(buildModel("m1", "fi_model", "app1", 1L)));
        PDMEntityMetadata tooLong = buildModel("m1", "fi_model", "app1", 2L);
        // The 300-character default makes the column insert fail while version 2 replaces version
        // 1.
        tooLong.getPackageAps().get(0).getTableAps().get(0).getColumns().get(0).setColumnDef(" ".repeat(300));
        assertThrows(RuntimeException.class, () -> PDMDesignMetaDao.genDictionary(Arrays.asList(tooLong)));
        // Version 1 and its three column rows remain, so the failed replacement does not remove
        // the old rows.
        assertEquals(Arrays.asList("1"), rows("select FVERSION from T_DM_DICTTABLE"));
        assertEquals(Arrays.asList("3"), rows("select count(*) from T_DM_DICTCOLUMN"));
    }

    @Test
    void findsADesignRecordByNumber() {
        assertEquals("m1a", PDMDesignMetaDao.getPDMEntityDesignByNumber("fi_model_a").getId());
        // The test expects a blank number to give null, just as an unknown number does.
        assertNull(PDMDesignMetaDao.getPDMEntityDesignByNumber(" "));
        assertNull(PDMDesignMetaDao.getPDMEntityDesignByNumber("nope"));
    }

    /**
     * This builds an empty package with the given parentId, which may be null or blank.
     */
    private static DMPackageAp packageAp(String parentId) {
        DMPackageAp packageAp = new DMPackageAp();
        packageAp.setParentId(parentId);
        return packageAp;
    }

    /**
     * This returns the packages' parent ids in list order.
     */
    private static List<String> parentIds(PDMEntityMetadata model) {
        return model.getPackageAps().stream().map(DMPackageAp::getParentId).toList();
    }
}
