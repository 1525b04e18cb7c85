/*
 * Tests MftOrderReportUtils against the records from ReportExample.saveData. The @Before method
 * saves them again before every test, so edits made through change do not carry into the next
 * test. Most tests alter one stored field, reload summary row 410 of report 400 and read the three
 * message lists returned by the material requisition check. The others cover the activity formula,
 * the backflush form parameter and the id conversion.
 */
package kd.mmc.pom.common.manufacture.utils;

import static kd.mmc.pom.common.example.ReportExample.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pom.common.example.ReportExample;

public class MftOrderReportUtilsTest {

	@Before
	public void saveData() {
		ReportExample.saveData();
	}

	private static DynamicObject reportRow() {
		return BusinessDataServiceHelper.loadSingle(400L, "pom_mftorderreport").getDynamicObjectCollection("sumentry").get(0);
	}

	/** Changes fields of a saved object, or of its first entry row when entry is named. */
	private static void change(String entityName, long id, String entry, Object... fieldsAndValues) {
		// Loads, edits and saves back in one step, so later loads in the same test see the new
		// values. Fields and values alternate as in ReportExample.obj.
		DynamicObject saved = BusinessDataServiceHelper.loadSingle(id, entityName);
		DynamicObject target = entry == null ? saved : saved.getDynamicObjectCollection(entry).get(0);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			target.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		SaveServiceHelper.save(saved);
	}

	@Test
	public void underPickedMaterialWarnsOrControlsByTransactionType() {
		// The cumulative reported quantity is 40 + 10 = 50, and the required quantity is 50 × (105
		// − 5) / 100 = 50. The actual 30 is below that, so one warning names the product, the
		// material and all three numbers. With reportcontrol A, no strong-control message appears.
		Map<String, List<String>> result = MftOrderReportUtils.checkCompleteMaterialRequisition(reportRow());
		assertEquals(1, result.get("warnResult").size());
		String message = result.get("warnResult").get(0);
		assertTrue(message, message.contains("P-001") && message.contains("Gearbox") && message.contains("M-001")
				&& message.contains("累计汇报数量：50") && message.contains("应领用数量：50") && message.contains("实际领用数量：30"));
		assertTrue(result.get("strongControlResult").isEmpty());

		// Switching the transaction type's reportcontrol to B moves the same message from the
		// warning list to the strong-control list.
		change("mpdm_transactiontype", 21L, null, "reportcontrol", "B");
		result = MftOrderReportUtils.checkCompleteMaterialRequisition(reportRow());
		assertEquals(Collections.singletonList(message), result.get("strongControlResult"));
		assertTrue(result.get("warnResult").isEmpty());
	}

	@Test
	public void pickedUpToRequiredGivesNoMessage() {
		// With 45 issued and 5 fed against the required 50, no list gets a message.
		change("pom_mftstock", 200L, "stockentry", "actissueqty", new BigDecimal("45"), "feedingqty", new BigDecimal("5"));
		assertNoMessages(MftOrderReportUtils.checkCompleteMaterialRequisition(reportRow()));
	}

	@Test
	public void rowsOutsideTheCheckGiveThreeEmptyLists() {
		// Each of these ends the check early but still returns all three keys with empty lists: a
		// bare row with only mftentryid, an order entry id of 0, a matertype other than C, and a
		// transaction type with isreportpick false.
		assertNoMessages(MftOrderReportUtils.checkCompleteMaterialRequisition(obj("sumentry", "mftentryid", 101L)));
		DynamicObject row = reportRow();
		row.set("mftentryid", 0L);
		assertNoMessages(MftOrderReportUtils.checkCompleteMaterialRequisition(row));
		row = reportRow();
		row.set("matertype", "A");
		assertNoMessages(MftOrderReportUtils.checkCompleteMaterialRequisition(row));
		change("mpdm_transactiontype", 21L, null, "isreportpick", false);
		assertNoMessages(MftOrderReportUtils.checkCompleteMaterialRequisition(reportRow()));
	}

	private static void assertNoMessages(Map<String, List<String>> result) {
		// The key set must be exactly these three names, so even an early return has to build
		// every list.
		assertEquals(new HashSet<>(Arrays.asList("warnResult", "strongControlResult", "errorMsgResult")), result.keySet());
		for (List<String> messages : result.values()) {
			assertTrue(messages.isEmpty());
		}
	}

	@Test
	public void requiredQuantityIsRoundedWithTheUnitsPrecisionMode() {
		// 1 * (4 - 0) / 3 = 1.333...: half up gives 1.33, carry gives 1.34
		change("pom_mftorder", 100L, "treeentryentity", "qty", new BigDecimal("3"), "reportqty", BigDecimal.ZERO);
		// With zero reported on the order, this row's completqty 1 is the whole cumulative
		// quantity. Zero issued keeps the actual amount below the required amount, so a warning is
		// produced.
		change("pom_mftstock", 200L, "stockentry", "demandqty", new BigDecimal("4"), "fixscrap", BigDecimal.ZERO,
				"overissuecontrl", "A", "actissueqty", BigDecimal.ZERO);
		DynamicObject row = reportRow();
		// completqty is set only on this loaded row, and the check reads it from the row passed
		// in.
		row.set("completqty", BigDecimal.ONE);
		assertTrue(MftOrderReportUtils.checkCompleteMaterialRequisition(row).get("warnResult").get(0).contains("应领用数量：1.33"));
		// In PrecisionAccountEnum, precisionaccount 3 maps to ROUND_UP and the saved 1 maps to
		// ROUND_HALF_UP, both at the unit's precision 2. The row loaded before this change is
		// reused, so the new mode can reach the check only through the stored unit.
		change("bd_measureunits", 11L, null, "precisionaccount", "3");
		assertTrue(MftOrderReportUtils.checkCompleteMaterialRequisition(row).get("warnResult").get(0).contains("应领用数量：1.34"));
	}

	@Test
	public void activityFormulaIsComputedOnItsRowAlone() throws Exception {
		// dealEntry(..., 0) takes element 0 of the actqty column. The result 10 × 1.5 = 15 shows
		// the column holds only this sub-row's 10; row 411's 8 would have given 12.
		DynamicObject activity = obj("mpdm_processactivity", "id", 500L, "unittime", new BigDecimal("1.5"));
		DynamicObject report = BusinessDataServiceHelper.loadSingle(400L, "pom_mftorderreport");
		DynamicObject secondSumEntry = report.getDynamicObjectCollection("sumentry").get(1);
		DynamicObject subRow = secondSumEntry.getDynamicObjectCollection("subentryentity").get(0);
		assertEquals(0, new BigDecimal("15").compareTo(MftOrderReportUtils.runFormula(subRow, activity)));
		// Evaluating the formula leaves the report with its two summary rows.
		assertEquals(2, report.getDynamicObjectCollection("sumentry").size());

		// A sub-row without a formula gives zero instead of an error.
		subRow.set("actstandardformula", null);
		assertEquals(0, BigDecimal.ZERO.compareTo(MftOrderReportUtils.runFormula(subRow, activity)));
	}

	@Test
	public void failingFormulaIsRethrownWithItsText() {
		// nosuchvariable has no value, so evaluation fails, and the message of the exception that
		// reaches the caller must quote the formula text.
		change("mpdm_processformula", 300L, null, "formula", "mpdm_processactivity.unittime * nosuchvariable");
		DynamicObject subRow = reportRow().getDynamicObjectCollection("subentryentity").get(0);
		try {
			MftOrderReportUtils.runFormula(subRow, obj("mpdm_processactivity", "unittime", BigDecimal.ONE));
			throw new AssertionError("no exception");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("mpdm_processactivity.unittime * nosuchvariable"));
		}
	}

	@Test
	public void backFlushFormOpensAsNewBillWithNumbersAndOrg() {
		List<String> billnos = Arrays.asList("BF-1", "BF-2");
		// The bill numbers and the production org id travel as custom parameters under
		// bfBillnosList and productionOrg, and the form opens as a new bill in a main tab page.
		BillShowParameter parameter = MftOrderReportUtils.createAddNewBillShowParam(billnos, 9L);
		assertEquals("im_mdc_backflushform", parameter.getFormId());
		assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
		assertEquals(OperationStatus.ADDNEW, parameter.getStatus());
		assertEquals(billnos, parameter.getCustomParam("bfBillnosList"));
		assertEquals(9L, parameter.getCustomParam("productionOrg"));
	}

	@Test
	public void longIdsBecomeStrings() {
		// Each Long becomes its decimal string. The result is compared as a set, so order does not
		// matter.
		assertEquals(new HashSet<>(Arrays.asList("1", "20")), MftOrderReportUtils.convertLongToStringSet(new HashSet<>(Arrays.asList(1L, 20L))));
	}
}
