/*
 * Tests ResReadyBussinessUtil on data saved once for the class and never edited. It covers
 * filtering check-bill rows, turning a query row into a check-bill info map, and reading map
 * values as long or text. It also covers finding an org's readiness plan and levels from its pom
 * app parameter, and comparing statuses by level. The last two tests cover the base-data entity
 * behind a field path and adding resource number and name to rows.
 */
package kd.mmc.pom.common.resready.util;

import static kd.mmc.pom.common.example.ReportExample.obj;
import static kd.mmc.pom.common.example.ReportExample.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ResReadyBussinessUtilTest {

	/**
	 * Builds a mutable HashMap from alternating keys and values; a repeated key keeps its last
	 * value.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Every parameter is for app-pom, view type 01 and actbook 0; only org and params differ, so
	 * lookups are told apart by org id.
	 */
	private static DynamicObject appParam(long id, long orgId, Map<String, Object> params) {
		return obj("bos_appparam", "id", id, "appid", "app-pom", "viewtype", "01", "org", orgId, "actbook", 0L, "params", params);
	}

	@BeforeClass
	public static void saveData() {
		// Statuses A, B and C sit at levels 1, 2 and 3, and plan 700 reaches them through
		// readylevel.
		DynamicObject levels = obj("fmm_readylevel", "id", 710L, "entryentity", rows(
				obj("entryentity", "entryreadystatus", "A", "entrylevel", 1), obj("entryentity", "entryreadystatus", "B", "entrylevel", 2),
				obj("entryentity", "entryreadystatus", "C", "entrylevel", 3)));
		DynamicObject plan = obj("fmm_readyplan", "id", 700L, "readylevel", levels);
		// Org 10 names the plan by an id map, org 11 holds the plan object itself, and org 12 has
		// no resreadyplan. The bizapp gives app-pom the number pom.
		SaveServiceHelper.save(obj("bos_devportal_bizapp", "id", "app-pom", "number", "pom", "orgfunc", "01"), plan,
				appParam(1L, 10L, map("resreadyplan", map("id", 700L))), appParam(2L, 11L, map("resreadyplan", plan)),
				appParam(3L, 12L, map()), obj("bd_resource", "id", 1L, "number", "R1", "name", "Lathe"),
				obj("bd_resource", "id", 2L, "number", "R2", "name", "Mill"));
	}

	@Test
	public void checkBillsWithoutBillAreDropped() {
		Map<String, Object> withBill = map("restype", "A", "checkebill", "CB-1");
		Map<String, Object> excluded = map("restype", "X");
		// These rows are dropped: a null row, a row with a bill but no restype, and a row with an
		// empty bill. The row with a bill and the row whose restype equals the given X are kept,
		// in input order.
		List<Map<String, Object>> rows = Arrays.asList(null, map("checkebill", "CB-2"), map("restype", "A", "checkebill", ""),
				withBill, excluded);
		assertEquals(Arrays.asList(withBill, excluded), ResReadyBussinessUtil.excludeNullCheckBill(rows, "X"));
		// A null list comes back as null, not as an empty list.
		assertNull(ResReadyBussinessUtil.excludeNullCheckBill(null, "X"));
	}

	@Test
	public void checkBillInfoFromAQueryRow() {
		String[] keys = { "treeentryentity.multprojecttask.fbasedataid_id", "treeentryentity.multprojecttask.fbasedataid.number",
				"treeentryentity.multprojecttask.fbasedataid.name", "treeentryentity.workcard.id", "treeentryentity.workcard.name",
				"treeentryentity.area", "treeentryentity.zone", "treeentryentity.ataid", "remark", "treeentryentity.execondition" };
		// Each column holds its own name, and the id column holds 9, so each assertion shows which
		// column feeds which info key, such as treeentryentity.zone into functionlocation.
		DynamicObject row = obj("pom_checkbill", "treeentryentity.workcard.majorflag", "false");
		for (String key : keys) {
			row.set(key, key.endsWith("_id") ? (Object) 9L : key);
		}
		Map<String, Object> info = ResReadyBussinessUtil.setCheckBillInfoMap(row);
		String[] names = { "id", "tasknumber", "taskname", "workcardid", "workcardname", "area", "functionlocation",
				"atachapterno", "remark", "execondition" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], i == 0 ? (Object) 9L : keys[i], info.get(names[i]));
		}
		// majorflag text false becomes "0" and true becomes "1"; together with the id this makes
		// 11 keys.
		assertEquals("0", info.get("majorflag"));
		assertEquals(11, info.size());
		row.set("treeentryentity.workcard.majorflag", "true");
		assertEquals("1", ResReadyBussinessUtil.setCheckBillInfoMap(row).get("majorflag"));
		// A null row gives an empty map.
		assertTrue(ResReadyBussinessUtil.setCheckBillInfoMap(null).isEmpty());
	}

	@Test
	public void mapValuesAsNumberOrText() {
		Map<String, Object> values = map("long", 5L, "digits", "12", "signed", "-5", "other", 1.5);
		// Only a Long or an all-digit string converts. A minus sign, a Double or a missing key
		// gives 0.
		assertEquals(5L, ResReadyBussinessUtil.getLongToMapValue(values, "long"));
		assertEquals(12L, ResReadyBussinessUtil.getLongToMapValue(values, "digits"));
		assertEquals(0L, ResReadyBussinessUtil.getLongToMapValue(values, "signed"));
		assertEquals(0L, ResReadyBussinessUtil.getLongToMapValue(values, "other"));
		assertEquals(0L, ResReadyBussinessUtil.getLongToMapValue(values, "missing"));
		// Only String values come back as text; a Long or a null map gives the empty string.
		assertEquals("12", ResReadyBussinessUtil.getStringToMapValue(values, "digits"));
		assertEquals("", ResReadyBussinessUtil.getStringToMapValue(values, "long"));
		assertEquals("", ResReadyBussinessUtil.getStringToMapValue(null, "digits"));
	}

	@Test
	public void readinessPlanFromThePomSystemParameter() {
		// An id map and a plan object under resreadyplan both resolve to plan 700. Org 12, without
		// the key, gives null.
		assertEquals(700L, ResReadyBussinessUtil.getResReadyPlan(10L).getPkValue());
		assertEquals(700L, ResReadyBussinessUtil.getResReadyPlan(11L).getPkValue());
		assertNull(ResReadyBussinessUtil.getResReadyPlan(12L));
	}

	@Test
	public void readinessLevelsDecideTheStatus() {
		// The levels come from org 10's plan, keyed by status; an org without a plan gives an
		// empty map.
		Map<String, Integer> levels = ResReadyBussinessUtil.getLeveMap(10L);
		assertEquals(map("A", 1, "B", 2, "C", 3), new HashMap<String, Object>(levels));
		assertTrue(ResReadyBussinessUtil.getLeveMap(12L).isEmpty());
		// The status with the higher level wins, so C (3) beats B (2). An unknown second status
		// keeps the first, and a null level map returns the second unchanged. When neither status
		// is known, the result is A, the level-1 status here.
		assertEquals("C", ResReadyBussinessUtil.getLevelToStatus("B", "C", levels));
		assertEquals("B", ResReadyBussinessUtil.getLevelToStatus("B", "D", levels));
		assertEquals("E", ResReadyBussinessUtil.getLevelToStatus("B", "E", null));
		assertEquals("A", ResReadyBussinessUtil.getLevelToStatus("E", "F", levels));
	}

	@Test
	public void baseDataEntityBehindAFieldPath() {
		MainEntityType workcard = new MainEntityType("bd_workcard");
		MainEntityType org = new MainEntityType("bos_org");
		MainEntityType entryRow = new MainEntityType("treeentryentity");
		// workcard is a base-data field of the entry row pointing at bd_workcard, and org is one
		// of the bill pointing at bos_org. area and remark are plain fields.
		entryRow.getProperties().add(new BasedataProp("workcard", entryRow, new FieldProp("name", workcard)));
		entryRow.getProperties().add(new FieldProp("area", entryRow));
		MainEntityType bill = new MainEntityType("pom_checkbill");
		bill.getProperties().add(new BasedataProp("org", bill, new FieldProp("name", org)));
		bill.getProperties().add(new FieldProp("remark", bill));
		bill.getProperties().add(new EntryProp("treeentryentity", bill, entryRow));
		// The path is trimmed and may pass through an entry. A plain field, a null entity type or
		// an empty path gives the empty string.
		assertEquals("bos_org", ResReadyBussinessUtil.getMetaFlagFromEntityType(bill, " org "));
		assertEquals("", ResReadyBussinessUtil.getMetaFlagFromEntityType(bill, "remark"));
		assertEquals("bd_workcard", ResReadyBussinessUtil.getMetaFlagFromEntityType(bill, "treeentryentity.workcard.name"));
		assertEquals("", ResReadyBussinessUtil.getMetaFlagFromEntityType(bill, "treeentryentity.area"));
		assertEquals("", ResReadyBussinessUtil.getMetaFlagFromEntityType(null, "org"));
		assertEquals("", ResReadyBussinessUtil.getMetaFlagFromEntityType(bill, ""));
	}

	@Test
	public void resourceInfoByIdOrNumber() {
		Map<String, Object> byId = map("resource", 1L);
		Map<String, Object> byNumber = map("resource", "R2");
		Map<String, Object> other = map("resource", 1);
		Map<String, Object> sameRecordByNumber = map("resource", "R1");
		List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(byId, byNumber, other, sameRecordByNumber));
		// Rows are changed in place. A Long value is matched by id and a String by number, and
		// both add resourcenumber and resourcename. An Integer value leaves the row untouched, and
		// R1 by number finds the same record as id 1.
		ResReadyBussinessUtil.writeResourceInfo("bd_resource", "resource", rows);
		assertEquals(map("resource", 1L, "resourcenumber", "R1", "resourcename", "Lathe"), byId);
		assertEquals(map("resource", "R2", "resourcenumber", "R2", "resourcename", "Mill"), byNumber);
		assertEquals(Collections.singletonMap("resource", 1), other);
		assertEquals(map("resource", "R1", "resourcenumber", "R1", "resourcename", "Lathe"), sameRecordByNumber);
	}
}
