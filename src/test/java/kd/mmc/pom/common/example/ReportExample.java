/*
 * Builds a fixed set of linked manufacturing records, saves them through SaveServiceHelper and
 * runs MftOrderReportUtils on the report read back. obj and rows are general builders that the
 * test classes also import. saveData lays out the records whose ids are listed in its comment, and
 * the tests call it to reset the store. main loads report 400, passes its first summary row to the
 * material requisition check, and evaluates the formula on the sub-row of the second summary row.
 */
package kd.mmc.pom.common.example;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pom.common.manufacture.utils.MftOrderReportUtils;

/**
 * 示例：做宿主平台的那一份（把数据保存到替身平台的内存库），再检查工单汇报行的完全领料并计算一个活动公式
 */
public class ReportExample {

	/**
	 * Fields come as name, value pairs. A name that is not a String gives ClassCastException, and
	 * an odd count gives ArrayIndexOutOfBoundsException on the last name.
	 */
	public static DynamicObject obj(String entityName, Object... fieldsAndValues) {
		DynamicObject obj = new DynamicObject(new MainEntityType(entityName));
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return obj;
	}

	public static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection collection = new DynamicObjectCollection();
		collection.addAll(Arrays.asList(rows));
		return collection;
	}

	/**
	 * The manufacturing-info record and the master material it points to under masterid share one
	 * id; number and name sit only on the master.
	 */
	private static DynamicObject material(long id, String number, String name) {
		return obj("bd_materialmftinfo", "id", id, "masterid", obj("bd_material", "id", id, "number", number, "name", name));
	}

	/** 生产订单100（分录101），备料单200，事务类型21，计量单位11，活动公式300，工单汇报400 */
	public static void saveData() {
		DynamicObject unit = obj("bd_measureunits", "id", 11L, "precision", 2, "precisionaccount", "1");
		DynamicObject transactionType = obj("mpdm_transactiontype", "id", 21L, "isreportpick", true,
				"reportcontrolrang", "C", "reportcontrol", "A");
		DynamicObject order = obj("pom_mftorder", "id", 100L, "transactiontype", transactionType, "treeentryentity",
				rows(obj("treeentryentity", "id", 101L, "qty", new BigDecimal("100"), "reportqty", new BigDecimal("40"),
						"unit", unit, "producttype", "C")));
		// Demand 105 less fixed scrap 5 leaves 100 to pick for the order entry's qty 100, and 30
		// has been issued. The report row below links to this entry through mftentryid 101 with
		// matertype C.
		DynamicObject stock = obj("pom_mftstock", "id", 200L, "orderid", 100L, "orderentryid", 101L, "stockentry",
				rows(obj("stockentry", "id", 201L, "materialid", material(2L, "M-001", "Steel plate"), "qtytype", "A",
						"demandqty", new BigDecimal("105"), "fixscrap", new BigDecimal("5"), "overissuecontrl", "B",
						"lackraitioqty", new BigDecimal("80"), "actissueqty", new BigDecimal("30"), "issuemode", "A",
						"isbulkmaterial", false)));
		DynamicObject formula = obj("mpdm_processformula", "id", 300L, "formula",
				"dealEntry(pom_mftorderreport.sumentry.subentryentity.actqty, 0) * mpdm_processactivity.unittime");
		// The second summary row has no material or order entry link and only feeds the formula.
		// Its single sub-row has actqty 10, so with unittime 1.5 the formula yields 15.
		DynamicObject report = obj("pom_mftorderreport", "id", 400L, "sumentry", rows(
				obj("sumentry", "id", 410L, "material", material(1L, "P-001", "Gearbox"), "mftentryid", 101L,
						"completqty", new BigDecimal("10"), "matertype", "C", "subentryentity",
						rows(obj("subentryentity", "id", 411L, "actqty", new BigDecimal("8"), "actstandardformula", formula))),
				obj("sumentry", "id", 420L, "subentryentity",
						rows(obj("subentryentity", "id", 421L, "actqty", new BigDecimal("10"), "actstandardformula", formula)))));
		SaveServiceHelper.save(unit, transactionType, order, stock, formula, report);
	}

	public static void main(String[] args) throws Exception {
		saveData();
		DynamicObject report = BusinessDataServiceHelper.loadSingle(400L, "pom_mftorderreport");
		DynamicObject reportRow = report.getDynamicObjectCollection("sumentry").get(0);
		System.out.println("完全领料检查：" + MftOrderReportUtils.checkCompleteMaterialRequisition(reportRow));
		DynamicObject activity = obj("mpdm_processactivity", "id", 500L, "unittime", new BigDecimal("1.5"));
		// get(1) picks the second summary row, so the formula sees only that row's sub-row.
		DynamicObject subRow = report.getDynamicObjectCollection("sumentry").get(1).getDynamicObjectCollection("subentryentity").get(0);
		System.out.println("活动公式结果：" + MftOrderReportUtils.runFormula(subRow, activity));
	}
}
