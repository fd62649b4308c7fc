/*
 * Builds two H2 databases from the quota-schema.sql resource and registers them with an
 * EnterpriseDBHanlder's connection manager. Tests then query them through the service from
 * ServiceFactory and directly through SelEnterpriseQuotaSearchHandler. Database qa carries
 * chapters, quotas, adjusts, contents, materials and one sub-content, while qb holds a single
 * quota so tests can tell which database answered. Setup runs once for the class, so tests only
 * read. Helpers turn pages into sets of inner codes, and field maps a null field name to an
 * all-field search.
 */
package com.drametia.enterprise.service.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IEnterpriseQuotaService;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseContentDataModel;
import com.drametia.atom.transfer.enterpriselisting.model.EnterpriseQuotaDataModel;
import com.drametia.atom.transfer.listing.model.Chapter;
import com.drametia.atom.transfer.listing.model.ContentDataModel;
import com.drametia.atom.transfer.listing.model.MaterialDataModel;
import com.drametia.enterprise.service.impl.EnterpriseQuotaOperator;
import com.drametia.enterprise.service.model.EnterpriseDBFileConfig;
import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;
import com.drametia.hyplat.model.impl.RequestPage;
import com.drametia.mole.query.AbstractSearchHandler.Mode;
import com.drametia.mole.query.conf.CommonDBFileConfig;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every call goes ServiceFactory → CommonServiceProxy → EnterpriseQuotaOperator on databases made from the shipped schema. */
class QuotaServiceTest {
	/**
	 * Registered codes of the two databases, built as 企业. plus the file key, the same way config
	 * builds fullDBName.
	 */
	static final String A = "企业.qa", B = "企业.qb";
	/**
	 * Page 1 of size 10 holds all five qa quotas at once.
	 */
	static final IRequestPage PAGE = new RequestPage(1, 10);
	/**
	 * Chapter 01 has sub-chapters 0101 and 0102: q1 and q2 sit in 0101, q3 in 0102, q4 and q5 in
	 * 02. q1 has one adjust and two contents, and q2's material m3 has its own sub-content of m1
	 * with quantity 2. The names of q4 and q5 hold _, %, A_1 and AB1 for the wildcard tests.
	 */
	static final String ROWS_A = "insert into chapter values ('01','土石方'),('0101','挖土'),('0102','填土'),('02','砌筑');"
			+ "insert into access values ('ACC-A');"
			+ "insert into quota (CODE,SCODE,NAME,WORKCONTENT,CHAPTERCODE,LCODE,SYSDBKEY,SORT) values"
			+ " ('q1','1-1','人工挖土方','挖土、装土','0101','L1','other',2), ('q2','1-2','机械挖土方',null,'0101','L1',null,1),"
			+ " ('q3','1-10','回填土',null,'0102',null,null,3), ('q4','2-1','砖基础 A_1 含5%',null,'02',null,null,4),"
			+ " ('q5','2-2','砖墙 AB1 M5',null,'02',null,null,5);"
			+ "insert into adjust values ('q1','运距','+1','1','1',null);"
			+ "insert into content (QCODE,MCODE,EXPR,NCALCPERCENT,SYSDBKEY,SORT) values"
			+ " ('q1','m1',1.2,1,null,1), ('q1','m2',0.5,0,'mdb',2), ('q2','m3',3,0,null,1);"
			+ "insert into material (CODE,SCODE,NAME,HASCONTENT) values ('m1','M-1','人工',0), ('m2','M-2','柴油',0), ('m3','M-3','挖掘机',1);"
			+ "insert into bcpcontent values ('m3','m1','1',2);";

	@TempDir
	static File dir;
	/**
	 * Shared by all tests; its connectionManager holds both registered databases.
	 */
	static EnterpriseDBHanlder dbHandler;
	static IEnterpriseQuotaService service;

	@BeforeAll
	static void makeDatabases() throws Exception {
		makeDb("qa", ROWS_A);
		// b1 is qb's only quota; it sits under chapter 01 and its name contains 挖土, so searches
		// redirected to B find it alone.
		makeDb("qb", "insert into quota (CODE,SCODE,NAME,CHAPTERCODE) values ('b1','9-1','乙库挖土','01'); insert into access values ('ACC-B');");
		dbHandler = new EnterpriseDBHanlder();
		List<CommonDBFileConfig> configs = new ArrayList<CommonDBFileConfig>();
		configs.add(dbHandler.genCommonDBFileConfig(config("qa"), dir.getPath()));
		configs.add(dbHandler.genCommonDBFileConfig(config("qb"), dir.getPath()));
		// Both databases must be registered here before any query reaches them.
		dbHandler.connectFile(configs, dbHandler.connectionManager);
		service = ServiceFactory.createService(IEnterpriseQuotaService.class);
	}

	static void makeDb(String key, String rows) throws Exception {
		// MV_STORE=FALSE makes H2 write the page-store .h2.db file that genCommonDBFileConfig
		// looks up by key.
		String url = "jdbc:h2:" + new File(dir, key).getAbsolutePath() + ";MV_STORE=FALSE";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			// Schema first, rows second, so the inserts meet existing tables.
			RunScript.execute(c, new InputStreamReader(QuotaServiceTest.class.getResourceAsStream("/quota-schema.sql"), StandardCharsets.UTF_8));
			RunScript.execute(c, new StringReader(rows));
		}
	}

	static EnterpriseDBFileConfig config(String key) {
		EnterpriseDBFileConfig config = new EnterpriseDBFileConfig();
		config.setDBKey(key);
		config.setFullDBName("企业." + key);
		config.setType("quota");
		return config;
	}

	@SuppressWarnings("unchecked")
	static List<EnterpriseQuotaDataModel> rows(IResponseDataNPage page) {
		// getData is untyped; the cast relies on quota searches returning lists of
		// EnterpriseQuotaDataModel.
		return (List<EnterpriseQuotaDataModel>) page.getData();
	}

	static Set<String> codes(IResponseDataNPage page) {
		// A set ignores order, so tests check only which quotas matched.
		return rows(page).stream().map(EnterpriseQuotaDataModel::getInnerCode).collect(Collectors.toSet());
	}

	static SelEnterpriseQuotaSearchHandler handler(Mode mode, String key, String fieldName, int matchType) {
		// Every handler starts on database A; setQuotaDBCode can move it later.
		SelEnterpriseQuotaSearchHandler handler = new SelEnterpriseQuotaSearchHandler(A);
		handler.setMode(mode);
		handler.setKey(key);
		handler.setFieldName(fieldName);
		handler.setMatchType(matchType);
		return handler;
	}

	static Set<String> field(String fieldName, int matchType, String key) {
		return codes(handler(fieldName == null ? Mode.ALL_FIELD : Mode.SINGLE_FIELD, key, fieldName, matchType).search(PAGE));
	}

	@Test
	void q1ChapterSearchPagesTheChapterAndItsSubChapters() {
		SelEnterpriseQuotaSearchHandler handler = handler(Mode.CHAPTER, null, null, 0);
		handler.setChapterCode("01");
		IResponseDataNPage first = handler.search(new RequestPage(1, 2));
		// Chapter 01 includes its sub-chapters, giving q1, q2 and q3: total 3, page 1 of size 2
		// holds two and page 2 holds the last.
		assertEquals(3, first.getTotal());
		assertEquals(Set.of("q1", "q2"), codes(first));
		assertEquals(Set.of("q3"), codes(handler.search(new RequestPage(2, 2))));
		handler.setChapterCode("0102");
		assertEquals(1, handler.search(PAGE).getTotal());
		handler.setChapterCode(null);
		// With no chapter code the search gives null, not an empty page.
		assertNull(handler.search(PAGE));
	}

	@Test
	void q1QuotasCarryAdjustsContentsAndLocalMaterials() {
		List<EnterpriseQuotaDataModel> quotas = rows(service.queryList(A, "0101", PAGE));
		EnterpriseQuotaDataModel q1 = quotas.stream().filter(q -> q.getInnerCode().equals("q1")).findFirst().get();
		// queryList sets spec to the queried database code even though q1's SYSDBKEY is other.
		assertEquals(A, q1.getSpec());
		assertEquals("挖土、装土", q1.getWorkContent());
		assertEquals("运距", q1.getAdjustDataModels().get(0).getName());
		EnterpriseContentDataModel local = q1.getContentModels().get(0), foreign = q1.getContentModels().get(1);
		// nCalcPercent is stored 1 and 0: each is inverted exactly once
		assertFalse(local.isCalcPercent());
		assertTrue(foreign.isCalcPercent());
		assertEquals("人工", local.getMaterialDataModel().getName());
		// A material with no content has a null content list, not an empty one.
		assertNull(local.getMaterialDataModel().getContentDataModelList());
		// a content naming its own material database gets no material
		assertNull(foreign.getMaterialDataModel());
		EnterpriseQuotaDataModel q2 = quotas.stream().filter(q -> q.getInnerCode().equals("q2")).findFirst().get();
		MaterialDataModel machine = q2.getContentModels().get(0).getMaterialDataModel();
		assertTrue(machine.isHasContent());
		ContentDataModel sub = machine.getContentDataModelList().get(0);
		// The quantity comes from bcpcontent's last column, 2.
		assertEquals(2.0, sub.getQty());
		assertEquals("人工", sub.getMaterialDataModel().getName());
	}

	@Test
	void q2QuickSearchFindsCodeOrNameContainingTheKey() {
		assertEquals(Set.of("q1", "q2"), codes(handler(Mode.QUICK, "挖土", null, 0).search(PAGE)));
		// Matching is by containment, so the key 1-1 also hits q3's code 1-10.
		assertEquals(Set.of("q1", "q3"), codes(handler(Mode.QUICK, "1-1", null, 0).search(PAGE)));
	}

	@Test
	void q3FieldSearchByMatchTypeAndField() {
		// Type 2 is exact: 1-1 finds q1 but not q3 (1-10).
		assertEquals(Set.of("q1"), field("编号", 2, "1-1"));
		assertEquals(Set.of("q1"), field("名称", 1, "人工 方"));
		// Under type 1, 人工 方 hits q1, but 挖土 hits nothing even though q1 and q2 contain it, so
		// type 1 is not plain containment.
		assertEquals(Set.of(), field("名称", 1, "挖土"));
		// Type 3 splits the key on runs of spaces and needs every word: only q2's name has both 挖
		// and 机械.
		assertEquals(Set.of("q2"), field(null, 3, " 挖  机械 "));
		// A key of spaces only leaves no words, and the search gives null.
		assertNull(handler(Mode.ALL_FIELD, " ", null, 3).search(PAGE));
	}

	@Test
	void fieldChoiceSearchesCodeNameOrBoth() {
		// 编号 searches only the code and 名称 only the name; any other field name, here 单位, searches
		// both.
		assertEquals(Set.of(), field("编号", 3, "挖"));
		assertEquals(Set.of(), field("名称", 3, "1-1"));
		assertEquals(Set.of("q1", "q3"), field("单位", 3, "1-1"));
		assertEquals(Set.of("q1", "q2"), field("单位", 3, "挖"));
	}

	@Test
	void wildcardsInTheKeyAreLiteral() {
		// _ and % match only themselves: A_1 finds q4 but not q5's AB1, and 5% does not match q5's
		// M5.
		assertEquals(Set.of("q4"), codes(handler(Mode.QUICK, "A_1", null, 0).search(PAGE)));
		assertEquals(Set.of("q4"), codes(handler(Mode.QUICK, "5%", null, 0).search(PAGE)));
		assertEquals(Set.of("q4"), field("名称", 3, "A_1 5%"));
		assertEquals(Set.of("q4"), field("名称", 2, "砖基础 A_1 含5%"));
	}

	@Test
	void q4LocationCountsCodesBeforeOrMinusOne() {
		SelEnterpriseQuotaSearchHandler handler = handler(Mode.QUICK, null, null, 0);
		// Counts the codes under a chapter prefix that sort before the target: under 01 only q1
		// precedes q2, giving 1; under 0, q1 and q2 precede q3, giving 2.
		assertEquals(1, handler.searchLocation("01", "q2"));
		assertEquals(2, handler.searchLocation("0", "q3"));
		// A null chapter or an empty code gives -1 rather than a count.
		assertEquals(-1, handler.searchLocation(null, "q2"));
		assertEquals(-1, handler.searchLocation("01", ""));
	}

	@Test
	void q5ChapterTree() {
		// A null parent lists the top-level chapters; the chapters helper sorts them, so this
		// order is not the service's.
		assertEquals(List.of("01:土石方", "02:砌筑"), chapters(null));
		assertEquals(List.of("0101:挖土", "0102:填土"), chapters("01"));
		// A leaf chapter gives an empty list, not null.
		assertEquals(List.of(), chapters("0101"));
	}

	static List<String> chapters(String parent) {
		List<Chapter> list = service.queryChapters(A, parent);
		return list.stream().map(c -> c.getChapterCode() + ":" + c.getChapterName()).sorted().collect(Collectors.toList());
	}

	@Test
	void q6WorkNameAccessIdAndListingQuotas() {
		assertEquals("挖土、装土", service.getWorkName(A, "q1"));
		// An unknown quota code gives a null work name.
		assertNull(service.getWorkName(A, "none"));
		// The access id is the single row of the access table.
		assertEquals("ACC-A", service.getQuotaDBAccessID(A));
		List<EnterpriseQuotaDataModel> quotas = service.getQuotas(A, "L1");
		// Selects quotas by listing code L1, ordered by SORT: q2 (1-2, SORT 1) comes before q1
		// (1-1, SORT 2).
		assertEquals(List.of("1-2", "1-1"), quotas.stream().map(EnterpriseQuotaDataModel::getNumber).collect(Collectors.toList()));
		// Unlike queryList, spec here is q1's SYSDBKEY.
		assertEquals("other", quotas.get(1).getSpec());
	}

	@Test
	void q7SetQuotaDBCodeRedirectsLaterSearches() {
		SelEnterpriseQuotaSearchHandler handler = handler(Mode.QUICK, "挖土", null, 0);
		assertEquals(Set.of("q1", "q2"), codes(handler.search(PAGE)));
		handler.setQuotaDBCode(B);
		assertEquals(Set.of("b1"), codes(handler.search(PAGE)));
		// searchLocation follows the switch as well: in B only b1 precedes c.
		assertEquals(1, handler.searchLocation("01", "c"));
	}

	@Test
	void q8ConfigsByEnterpriseFilesAndProxy() {
		EnterpriseDBHanlder handler = new EnterpriseDBHanlder();
		List<EnterpriseDBFileConfig> usable = handler.getAllConfigsByEnterpriseName("企业甲", true);
		assertTrue(usable.isEmpty());
		EnterpriseDBFileConfig qa = config("qa");
		usable.add(qa);
		// The empty list is kept by the handler: after adding to it, a second lookup returns the
		// same instance.
		assertSame(usable, handler.getAllConfigsByEnterpriseName("企业甲", true));
		assertEquals(List.of(qa), handler.getAllConfigs(true));
		// The flag chooses which collection is read: true sees qa, false stays empty for both
		// lookups.
		assertEquals(List.of(), handler.getAllConfigs(false));
		assertTrue(handler.getAllConfigsByEnterpriseName("企业甲", false).isEmpty());

		// A config whose file is absent from the folder gives null.
		assertNull(handler.genCommonDBFileConfig(config("missing"), dir.getPath()));
		CommonDBFileConfig found = handler.genCommonDBFileConfig(qa, dir.getPath());
		// The generated config is keyed by fullDBName, and its path joins the folder with DBKey,
		// without the file extension.
		assertEquals(A, found.getDBKey());
		assertEquals(new File(dir, "qa").getPath(), found.getPath());

		// A fresh operator is wrapped around the shared manager; each call's database code
		// argument picks which registered database it reads.
		IEnterpriseQuotaService proxy = handler.proxyImpl(handler.connectionManager, IEnterpriseQuotaService.class, new EnterpriseQuotaOperator());
		assertEquals("ACC-A", proxy.getQuotaDBAccessID(A));
		assertEquals("ACC-B", proxy.getQuotaDBAccessID(B));
	}
}
