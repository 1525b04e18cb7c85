/*
 * Tests MftOrderToProorderUtil on data saved once for the class. The data holds order 1000 with
 * entries 1001 (producttype C) and 1002 (producttype A), one stock bill per entry, and four
 * conversion rules from pom_mftstock. It also holds orgs linked to companies with and without a
 * base currency and exchange rate table. No test writes to the store, so the tests share it in any
 * order. They check which stock entries each push type selects and which target and rule
 * buildParameter chooses from a list or an open order.
 */
package kd.mmc.pom.common.mftorder.utils;

import static kd.mmc.pom.common.example.ReportExample.obj;
import static kd.mmc.pom.common.example.ReportExample.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MftOrderToProorderUtilTest {

	/**
	 * Held as a constant because the open-order test hands this same object to BillView. Its
	 * billtype 77 matches the bill type the list test sets on its first selected row.
	 */
	private static final DynamicObject ORDER = obj("pom_mftorder", "id", 1000L, "billtype", obj("bos_billtype", "id", 77L),
			"treeentryentity", rows(obj("treeentryentity", "id", 1001L, "producttype", "C"),
					obj("treeentryentity", "id", 1002L, "producttype", "A")));

	/**
	 * cansendqty is 1 on every entry; only wipqty varies, and the pushreturn results depend on it.
	 */
	private static DynamicObject stockEntry(long id, String wipqty) {
		return obj("stockentry", "id", id, "wipqty", new BigDecimal(wipqty), "cansendqty", BigDecimal.ONE);
	}

	private static DynamicObject rule(String id, String target, boolean enabled, boolean visible) {
		return obj("botp_convertrule", "id", id, "name", "rule " + id, "source", "pom_mftstock", "target", target,
				"enabled", enabled, "visible", visible);
	}

	@BeforeClass
	public static void saveData() {
		// Org 1 reaches company 2, which has currency 5 and rate table 6. Org 3 has no company.
		// Org 4 reaches company 5, which has neither field.
		DynamicObject company = obj("bos_org", "id", 2L, "basecurrency", obj("bd_currency", "id", 5L),
				"exratetable", obj("bd_exratetable", "id", 6L));
		DynamicObject bareCompany = obj("bos_org", "id", 5L);
		// r1 and r4 both target im_mdc_mftproorder, but r4 is disabled. r2 is enabled but not
		// visible.
		SaveServiceHelper.save(company, bareCompany, obj("bos_org", "id", 1L, "company", company), obj("bos_org", "id", 3L),
				obj("bos_org", "id", 4L, "company", bareCompany), ORDER,
				obj("pom_mftstock", "id", 2000L, "orderid", 1000L, "orderentryid", 1001L, "stockentry",
						rows(stockEntry(2001L, "5"), stockEntry(2002L, "0"), stockEntry(2003L, "2"))),
				obj("pom_mftstock", "id", 2100L, "orderid", 1000L, "orderentryid", 1002L, "stockentry", rows(stockEntry(2101L, "1"))),
				rule("r1", "im_mdc_mftproorder", true, true), rule("r2", "im_mdc_mftreturnorder", true, false),
				rule("r3", "im_mdc_mftomreqapplybill", true, true), rule("r4", "im_mdc_mftproorder", false, true));
	}

	@Test
	public void currencyAndRateTableOfTheAccountingEntity() {
		Map<String, Long> expected = new HashMap<>();
		expected.put("basecurrency", 5L);
		expected.put("exratetable", 6L);
		// Only org 1 yields a map. A zero id, an org without a company and a company lacking both
		// fields all give null.
		assertEquals(expected, MftOrderToProorderUtil.getCurrencyAndExRateTable(1L));
		assertNull(MftOrderToProorderUtil.getCurrencyAndExRateTable(0L));
		assertNull(MftOrderToProorderUtil.getCurrencyAndExRateTable(3L));
		assertNull(MftOrderToProorderUtil.getCurrencyAndExRateTable(4L));
	}

	/**
	 * Flattens selected rows to "billId/entryId" text, in order, and asserts that each row points
	 * into the stockentry entry.
	 */
	private static List<Object> entryIds(ListSelectedRowCollection rows) {
		List<Object> ids = new ArrayList<>();
		for (ListSelectedRow row : rows) {
			assertEquals("stockentry", row.getEntryEntityKey());
			ids.add(row.getPrimaryKeyValue() + "/" + row.getEntryPrimaryKeyValue());
		}
		return ids;
	}

	@Test
	public void stockEntriesOfAnOrderEntryByPushType() {
		List<Object> all = Arrays.asList("2000/2001", "2000/2002", "2000/2003");
		// pushpick and pushapply take every stock entry of order entry 1001, including 2002 with
		// wipqty 0. pushreturn keeps only 2001 and 2003, whose wipqty is above zero.
		assertEquals(all, entryIds(MftOrderToProorderUtil.getStockSelectedRows("1000", 1001L, "pushpick")));
		assertEquals(all, entryIds(MftOrderToProorderUtil.getStockSelectedRows("1000", 1001L, "pushapply")));
		assertEquals(Arrays.asList("2000/2001", "2000/2003"), entryIds(MftOrderToProorderUtil.getStockSelectedRows("1000", 1001L, "pushreturn")));
		// An order entry with no stock bill gives an empty collection, not null.
		assertTrue(MftOrderToProorderUtil.getStockSelectedRows("1000", 9999L, "pushpick").isEmpty());
	}

	/**
	 * Each parameter must be a push from app pom on pom_mftstock with one target bill carrying
	 * exactly one rule.
	 */
	private static void assertTarget(ConvertOpParameter parameter, String target, String ruleId, boolean visible) {
		assertEquals(ConvertOpType.Push, parameter.getOpType());
		assertEquals("pom", parameter.getAppId());
		assertEquals("pom_mftstock", parameter.getEntityNumber());
		assertEquals(1, parameter.getBills().size());
		ConvertBill bill = parameter.getBills().get(0);
		assertEquals(target, bill.getEntityNumber());
		assertEquals(1, bill.getRules().size());
		ConvertOpRule rule = bill.getRules().get(0);
		assertEquals(ruleId, rule.getId());
		assertEquals("rule " + ruleId, rule.getName());
		assertEquals(visible, rule.isVisibled());
	}

	private static ListSelectedRow listRow(Object entryId) {
		// Each list row points at order 1000; its entry id is the order entry whose stock bill
		// gets selected.
		ListSelectedRow row = new ListSelectedRow(1000L);
		row.setEntryPrimaryKeyValue(entryId);
		return row;
	}

	@Test
	public void parameterFromTheOrderList() {
		ListSelectedRowCollection selected = new ListSelectedRowCollection();
		selected.add(listRow(1001L));
		selected.get(0).setBillTypeID(77L);
		selected.add(listRow(1002L));
		// From a list, both order entries are used, even 1002 with producttype A, so stock bill
		// 2100 contributes 2101. The wipqty filter still drops 2002, and rule r2 keeps its visible
		// flag false.
		ConvertOpParameter parameter = MftOrderToProorderUtil.buildParameter(new ListView(selected), null, "pushreturn");
		assertTarget(parameter, "im_mdc_mftreturnorder", "r2", false);
		assertEquals(Arrays.asList("2000/2001", "2000/2003", "2100/2101"), entryIds(parameter.getSelectedRows()));

		// pushpick gets the enabled r1 as its only rule, not the disabled r4.
		assertTarget(MftOrderToProorderUtil.buildParameter(new ListView(selected), null, "pushpick"), "im_mdc_mftproorder", "r1", true);

		// A selected row without an entry id makes buildParameter throw KDBizException with this
		// message instead of skipping the row.
		selected.add(listRow(null));
		try {
			MftOrderToProorderUtil.buildParameter(new ListView(selected), null, "pushpick");
			throw new AssertionError("no exception");
		} catch (KDBizException expected) {
			assertEquals("无法获取单据分录的主键，请检查列表数据显示的准确性。", expected.getMessage());
		}
	}

	@Test
	public void parameterFromTheOpenOrderTakesProductTypeCRowsOnly() {
		// Grid rows 0 and 1 are entries 1001 and 1002, yet only 1001's stock entries come back.
		// So, from an open order, the row whose producttype is A is left out.
		BillView billView = new BillView(new BillEntityType("pom_mftorder", "billtype"), ORDER, "treeentryentity", 0, 1);
		ConvertOpParameter parameter = MftOrderToProorderUtil.buildParameter(null, billView, "pushapply");
		assertTarget(parameter, "im_mdc_mftomreqapplybill", "r3", true);
		assertEquals(Arrays.asList("2000/2001", "2000/2002", "2000/2003"), entryIds(parameter.getSelectedRows()));
	}
}
