/*
 * Checks whether a work-order report row's component materials have been picked in full, and
 * collects a message for each shortfall. It also evaluates an activity formula for a report
 * sub-entry, builds the open parameters for a backflush form, and converts Long id sets to String
 * sets. In the check, the public checkCompleteMaterialRequisition reads the order line through
 * getOrderEntryInfo and stops unless the transaction type enables report-based picking. The
 * private overload then loads the stock-preparation record and compares picked and required
 * quantities per entry, using calculatePickedQty and calculateRequireQty. Each shortfall goes into
 * the warning list or the strong-control list, depending on the transaction type's control
 * setting.
 */
package kd.mmc.pom.common.manufacture.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.enums.PrecisionAccountEnum;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pom.common.resready.util.POMCustFormulaFuntions;

/**
 * 工单汇报业务单据工具类
 */
public class MftOrderReportUtils {

	/**
	 * Used by runFormula to log the formula text with its variables, the result and any failure.
	 */
	private static Log logger = LogFactory.getLog(MftOrderReportUtils.class);

	/**
	 * 校验汇报控制
	 * 
	 * @param mftReptBillRow
	 *            工单汇报明细数据
	 * @return Map<String, List<String>>
	 *         提示信息集合{"warnResult":提示,"strongControlResult":强控制,"errorMsgResult":错误信息}
	 */
	public static Map<String, List<String>> checkCompleteMaterialRequisition(DynamicObject mftReptBillRow) {
		// Every return path puts all three keys, so callers can read each list without a null
		// check.
		Map<String, List<String>> resultMap = new HashMap<>(16);
		List<String> warnResult = new ArrayList<>(10);
		List<String> strongControlResult = new ArrayList<>(10);
		List<String> errorMsgResult = new ArrayList<>(10);

		// A missing row or material gives three empty lists and no query is run.
		if (null == mftReptBillRow || null == mftReptBillRow.getDynamicObject("material")) {
			resultMap.put("warnResult", warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
		}
		DynamicObject material = mftReptBillRow.getDynamicObject("material");

		// A null or zero entry id means the row has no linked order line, so there is nothing to
		// check.
		Long mftEntryId = mftReptBillRow.getLong("mftentryid");

		if (mftEntryId == null || mftEntryId.equals(0L)) {
			resultMap.put("warnResult", warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
		}

		// 获取生产订单明细信息 数量 入出类型 单位
		Map<String, Object> orderEntryMap = getOrderEntryInfo(mftEntryId);

		// The transaction type is the cached record that getOrderEntryInfo looked up by the order
		// header's id.
		DynamicObject transactiontype = (DynamicObject) orderEntryMap.get("transactiontype");

		// 单据类型，是否选择工单汇报作为领料单领料依据
		boolean isreportpick = transactiontype.getBoolean("isreportpick");

		// 不使用工单汇报作为领料依据
		if (!isreportpick) {
			// With report-based picking off for this transaction type, no stock check is done and
			// all lists stay empty.
			resultMap.put("warnResult", warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
		}
		// The overload adds to the lists in place, and they are then placed in the map under the
		// same keys.
		checkCompleteMaterialRequisition(mftReptBillRow, warnResult, strongControlResult, errorMsgResult, material,
				mftEntryId, orderEntryMap, transactiontype);
		resultMap.put("warnResult", warnResult);
		resultMap.put("strongControlResult", strongControlResult);
		resultMap.put("errorMsgResult", errorMsgResult);
		return resultMap;
	}

	/**
	 * 计算实际领用数量
	 * 
	 * @param mftStockDyn
	 *            生产备料明细行
	 * @return
	 */
	private static BigDecimal calculatePickedQty(DynamicObject mftStockDyn) {
		// The three values must be non-null. For example, 10 issued, 2 returned and 1 fed gives a
		// picked quantity of 10 - 2 + 1 = 9.
		BigDecimal actissueqty = mftStockDyn.getBigDecimal("actissueqty");// 累计领料数量
		BigDecimal rejectedqty = mftStockDyn.getBigDecimal("rejectedqty");// 退料数
		BigDecimal feedingqty = mftStockDyn.getBigDecimal("feedingqty");// 上料数
		return actissueqty.subtract(rejectedqty).add(feedingqty);
	}

	/**
	 * 累计汇报数量
	 * 
	 * @param orderEntryMap
	 * @param mftOrderRPTEntry
	 * @return
	 */
	private static BigDecimal calculateSumQty(Map<String, Object> orderEntryMap, DynamicObject mftOrderRPTEntry) {
		// For example, 40 already reported on the order line plus 10 completed on this report row
		// gives 50, the figure shown in the shortfall message.
		BigDecimal reportqty = (BigDecimal) orderEntryMap.get("reportqty");// 生产订单汇报的产品行数量
		BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");// 当前工单汇报单明细行完工数量
		return reportqty.add(rptCompletqty);// 累计汇报数量
	}

	/**
	 * 计算应领用数量
	 * 
	 * @param orderEntryMap
	 * @param mftOrderRPTEntry
	 * @return
	 */
	private static BigDecimal calculateRequireQty(DynamicObject stockentry, Map<String, Object> orderEntryMap,
			DynamicObject mftOrderRPTEntry, List<String> errorMsgResult) {
		// Stays zero when the order quantity is zero or the usage type is neither A nor B, so a
		// shortfall is then reported only if the picked quantity is negative.
		BigDecimal requireQty = BigDecimal.ZERO;
		BigDecimal qty = (BigDecimal) orderEntryMap.get("qty");// 生产订单产品行数量
		int precision = 2;
		// precisionAccount is passed to BigDecimal.divide as the rounding mode; the defaults of
		// scale 2 and half up apply only when the order entry has no unit.
		int precisionAccount = BigDecimal.ROUND_HALF_UP;
		DynamicObject unit = (DynamicObject) orderEntryMap.get("unit");// 生产订单产品行单位
		if (null != unit) {
			// The unit's precision becomes the scale of the division below.
			precision = unit.getInt("precision");
			precisionAccount = PrecisionAccountEnum.getEnumByVal(Integer.parseInt(unit.getString("precisionaccount")));
		}

		// The order quantity is the divisor below, so a zero quantity skips the calculation
		// instead of dividing by zero.
		if (qty.compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal demandqty = stockentry.getBigDecimal("demandqty");// 用量
			String qtytype = stockentry.getString("qtytype");// 用量类型
			// Usage type B requires the full demand at once, whatever has been reported so far.
			if (StringUtils.equals("B", qtytype)) {
				requireQty = demandqty;
			} else if (StringUtils.equals("A", qtytype)) {
				BigDecimal reportqty = (BigDecimal) orderEntryMap.get("reportqty");// 生产订单汇报的产品行数量
				BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");// 当前工单汇报单明细行完工数量
				BigDecimal fixscrap = stockentry.getBigDecimal("fixscrap");// 固定损耗
				// Fixed scrap is taken off before prorating by reported over ordered quantity.
				// Example: (40 + 10) * (100 - 5) / 200 = 23.75 at scale 2.
				BigDecimal tempQty = reportqty.add(rptCompletqty).multiply(demandqty.subtract(fixscrap))
						.divide(qty, precision, precisionAccount);
				String overissuecontrl = stockentry.getString("overissuecontrl");
				// 超发控制
				if (StringUtils.equals("A", overissuecontrl)) {
					requireQty = tempQty;
				} else {
					requireQty = (tempQty.compareTo(stockentry.getBigDecimal("lackraitioqty")) < 0) ? tempQty
							: stockentry.getBigDecimal("lackraitioqty");
				}
			}
		}
		return requireQty;
	}

	/**
	 * @desc 计算标准公式
	 * @param repentry
	 *            汇报子分录行
	 * @param processactivity
	 *            工序活动
	 * @return
	 */

	public static BigDecimal runFormula(DynamicObject repentry, DynamicObject processactivity) throws Exception {
		// Returns zero when there is no formula reference, the formula record is not found in the
		// cache, or its text is blank.
		BigDecimal ret = new BigDecimal(0);
		// 标准处理方式公式
		DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
		if (null != actstandardformula) {
			actstandardformula = BusinessDataServiceHelper.loadSingleFromCache(actstandardformula.getPkValue(),
					"mpdm_processformula");
			if (actstandardformula != null) {
				String formulaStr = actstandardformula.getString("formula");
				if (StringUtils.isNotBlank(formulaStr)) {
					Map<String, Object> varValues = new HashMap<>();
					DynamicObjectCollection repentryss = new DynamicObjectCollection();
					// The summary entry and the report above it are cloned so that the formula
					// sees a report holding just this summary entry, and that entry holds just
					// this sub-entry.
					DynamicObject sumentry = (DynamicObject) OrmUtils.clone(((DynamicObject) repentry.getParent()), false,
							true);
					repentryss.add((DynamicObject) OrmUtils.clone(repentry, false, true));
					sumentry.set("subentryentity", repentryss);
					DynamicObject cloneProcessReport = (DynamicObject) OrmUtils.clone(
							(IDataEntityBase) ((DynamicObject) repentry.getParent()).getParent(), false, true);
					DynamicObjectCollection dynamicObjectCollection = cloneProcessReport
							.getDynamicObjectCollection("sumentry");
					// 先清空原有的
					dynamicObjectCollection.clear();
					dynamicObjectCollection.add(sumentry);
					// The formula refers to the report and the process activity by these entity
					// keys.
					varValues.put("pom_mftorderreport", cloneProcessReport);
					varValues.put("mpdm_processactivity", processactivity);
					try {
						// The custom functions are registered before every run, so they are in
						// place for this formula.
						FormulaEngine.registerFunctions(new POMCustFormulaFuntions());
						logger.info(String.format("工单汇报单调用活动公式开始，参数formulaStr：%s;参数：varValues：%s;", formulaStr, varValues));
						Object result = FormulaEngine.runFormula(formulaStr, varValues);
						String resultStr = null == result ? "null" : result.toString();
						logger.info(String.format("工单汇报单调用活动公式结束，返回结果result：%s;", resultStr));
						// A BigDecimal is used as is, an Integer is converted, and a list gives
						// its first element. Anything else is parsed from its string form, so a
						// null result becomes "null" and fails in the BigDecimal constructor.
						if (result instanceof BigDecimal) {
							ret = (BigDecimal) result;
						} else if (result instanceof Integer) {
							ret = new BigDecimal((Integer) result);
						} else if (result instanceof ArrayList) {
							@SuppressWarnings("unchecked")
							List<Object> list = (ArrayList<Object>) result;
							ret = (BigDecimal) list.get(0);
						} else {
							String retStr = String.valueOf(result);
							ret = new BigDecimal(retStr);
						}
					} catch (Exception exp) {
						// Any failure, including a bad cast or a parse error above, is logged with
						// the formula and variables and then rethrown as a checked Exception with
						// the original cause.
						String errInfo = String.format(ResManager.loadKDString("公式计算时出现异常 - 参数1:%1$s,参数2:%2$s",
								"MftOrderReportUtils_5", "mmc-pom-common", new Object[0]), formulaStr,
								varValues.toString());
						logger.info(errInfo, exp);
						throw new Exception(errInfo, exp);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 获取生产订单明细信息 如入出类型，产品行数量，产品行单位
	 * 
	 * @param mftEntryId
	 * @return
	 */
	private static Map<String, Object> getOrderEntryInfo(Long mftEntryId) {
		// Keys are transactiontype, qty, reportqty and unit. If no order entry matches the id, the
		// map comes back empty.
		Map<String, Object> dataMap = new HashMap<>(16);
		QFilter qfilter = new QFilter("treeentryentity.id", "=", mftEntryId);

		// The query joins the order header's transaction type with the entry's fields under short
		// aliases, and try-with-resources closes the DataSet.
		try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-MftOrderReportUtils-getTransactionType", "pom_mftorder",
				"transactiontype,treeentryentity.reportqty reportqty,treeentryentity.qty qty "
						+ ",treeentryentity.unit unit",
				new QFilter[] { qfilter }, "")) {
			// The filter is on a single entry id. If several rows did come back, the last row's
			// values would overwrite the earlier ones.
			while (ds.hasNext()) {
				Row dsRow = ds.next();
				Long transactiontype = dsRow.getLong("transactiontype");
				dataMap.put("transactiontype", TransactionTypeQueryHelper.getDataCacheByID(transactiontype));
				dataMap.put("qty", dsRow.getBigDecimal("qty"));
				dataMap.put("reportqty", dsRow.getBigDecimal("reportqty"));
				// The unit is loaded from the cache by id, and calculateRequireQty falls back to
				// scale 2 and half-up when it is null.
				dataMap.put("unit",
						BusinessDataServiceHelper.loadSingleFromCache(dsRow.getLong("unit"), "bd_measureunits"));
			}
		}

		return dataMap;
	}

	/**
	 * 获取物料基本编码
	 * 
	 * @param materialMftInfo
	 *            物料生产信息
	 * @return String 物料编码
	 */
	private static String getMaterialNumber(DynamicObject materialMftInfo) {
		// The material production record points through masterid to the base material, which holds
		// the number.
		DynamicObject material = materialMftInfo.getDynamicObject("masterid");
		return material.getString("number");
	}

	/**
	 * 获取物料基本名称
	 * 
	 * @param materialMftInfo
	 *            物料生产信息
	 * @return String 物料名称
	 */
	private static String getMaterialName(DynamicObject materialMftInfo) {
		// The name also comes from the base material reached through masterid.
		DynamicObject material = materialMftInfo.getDynamicObject("masterid");
		return material.getString("name");
	}

	/**
	 * 创建新增单据的界面参数
	 * 
	 * @param billnos
	 * @param pkID
	 * @return
	 */
	public static BillShowParameter createAddNewBillShowParam(List<String> billnos, Object pkID) {
		// Opens the backflush form in a new main tab in add-new mode. That form must read the bill
		// numbers and production org under these custom-parameter keys.
		BillShowParameter showParameter = new BillShowParameter();
		showParameter.setFormId("im_mdc_backflushform");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.ADDNEW);
		showParameter.setCustomParam("bfBillnosList", billnos);
		showParameter.setCustomParam("productionOrg", pkID);
		return showParameter;
	}

	/***
	 * 把集合中Long类型转换为字符串
	 * 
	 * @param idSet
	 *            Long类型的id set
	 * @return
	 */
	public static Set<String> convertLongToStringSet(Set<Long> idSet) {
		// Sized to the input, and each id goes through String.valueOf, so a null element becomes
		// the string "null".
		Set<String> idStringSet = new HashSet<>(idSet.size());
		for (Long id : idSet) {
			idStringSet.add(String.valueOf(id));
		}
		return idStringSet;
	}

	/**
	 * 判断是否完全领料，未完全领料的物料按控制方式写入警告提示信息或强控制信息
	 *
	 * @param mftReptBillRow
	 *            工单汇报明细数据
	 * @param warnResult
	 *            警告提示信息
	 * @param strongControlResult
	 *            强控制信息
	 * @param errorMsgResult
	 *            错误提示信息
	 * @param material
	 *            物料信息
	 * @param mftEntryId
	 *            工单明细id
	 * @param orderEntryMap
	 *            生产订单信息
	 * @param transactiontype
	 *            生产订单业务类型信息
	 */
	private static void checkCompleteMaterialRequisition(DynamicObject mftReptBillRow, List<String> warnResult,
			List<String> strongControlResult, List<String> errorMsgResult, DynamicObject material, Long mftEntryId,
			Map<String, Object> orderEntryMap, DynamicObject transactiontype) {

		// Only rows with material type C are checked, and other rows leave the lists unchanged.
		String matertype = mftReptBillRow.getString("matertype");
		// 物料汇报
		if (StringUtils.equals("C", matertype)) {
			// 单据类型，汇报控制范围
			String reportcontrolrang = transactiontype.getString("reportcontrolrang");
			// The stock-preparation record is found by the order entry id, and when none exists no
			// message is produced.
			QFilter qf = new QFilter("orderentryid", "=", mftEntryId);
			DynamicObject mftStockDyn = BusinessDataServiceHelper.loadSingle("pom_mftstock",
					"stockentry,stockentry.materialid,stockentry.isbackflush,stockentry.iskeypart,stockentry.issuemode,stockentry.isbulkmaterial,stockentry.lackraitioqty,stockentry.overissuecontrl,stockentry.actissueqty,stockentry.rejectedqty,stockentry.feedingqty,stockentry.demandqty,stockentry.fixscrap,stockentry.qtytype",
					new QFilter[] { qf });
			if (null == mftStockDyn) {
				return;
			}
			DynamicObjectCollection mftStockEntrys = mftStockDyn.getDynamicObjectCollection("stockentry");
			for (DynamicObject mftStockEntry : mftStockEntrys) {
				String isbackflush = mftStockEntry.getString("isbackflush");
				boolean isbulkmaterial = mftStockEntry.getBoolean("isbulkmaterial");
				String issuemode = mftStockEntry.getString("issuemode");
				boolean iskeypart = mftStockEntry.getBoolean("iskeypart");
				// 判断是否控制范围内
				if ((StringUtils.equals("A", reportcontrolrang)
						&& !(StringUtils.equals("A", isbackflush) && !isbulkmaterial && !StringUtils.equals("C", issuemode)))
						|| (StringUtils.equals("B", reportcontrolrang)
								&& !(iskeypart && !isbulkmaterial && !StringUtils.equals("C", issuemode)))
						|| (StringUtils.equals("C", reportcontrolrang)
								&& !(!isbulkmaterial && !StringUtils.equals("C", issuemode)))) {
					// An entry is checked only if it fits the control range. Range A needs
					// backflush flag A, a non-bulk material and an issue mode other than C. Range
					// B needs a key part, non-bulk, with issue mode not C. Range C needs only
					// non-bulk with issue mode not C. Any other range value checks every entry.
					continue;
				}
				// 实际领用数量=累计领料数量-退料数+上料数
				// 单据明细行-累计领用数；
				BigDecimal pickedQty = calculatePickedQty(mftStockEntry);
				// 计算应领用数量
				BigDecimal requireQty = calculateRequireQty(mftStockEntry, orderEntryMap, mftReptBillRow,
						errorMsgResult);
				// 累计汇报数量=生产订单汇报的产品行数量+当前工单汇报单明细行完工数量
				BigDecimal sumQty = calculateSumQty(orderEntryMap, mftReptBillRow);
				// 实际领用数量<应领用数量
				if (pickedQty.compareTo(requireQty) < 0) {
					// A message is built only when picked is below required, for example 9 picked
					// against 20 required. The entry's material and the reported product are both
					// named in it.
					DynamicObject mftStockMaterial = mftStockEntry.getDynamicObject("materialid");
					String materialCode = getMaterialNumber(mftStockMaterial);// 物料-单据明细行物料
					String materialName = getMaterialName(mftStockMaterial);
					String productCode = getMaterialNumber(material);// 产品-工单汇报物料
					String productName = getMaterialName(material);
					// Quantities are printed with trailing zeros stripped in plain notation, so
					// 23.750 shows as 23.75 and 50.00 as 50.
					String tipMessage = String.format(
							ResManager.loadKDString(
									"存在未完全领料的物料（工单汇报产品编码：%1$s；产品名称：%2$s；累计汇报数量：%3$s；物料编码：%4$s；物料名称：%5$s；应领用数量：%6$s；实际领用数量：%7$s）。",
									"MftOrderReportUtils_6", "mmc-pom-common", new Object[0])
							+ "\n", productCode, productName, sumQty.stripTrailingZeros().toPlainString(), materialCode,
							materialName, requireQty.stripTrailingZeros().toPlainString(),
							pickedQty.stripTrailingZeros().toPlainString());
					// 单据类型，生产领料依据控制方式
					String controlType = transactiontype.getString("reportcontrol");
					// Control type A files the message as a warning and B as a strong control. For
					// any other value the message is built but not added to either list.
					if (StringUtils.equals("A", controlType)) {
						warnResult.add(tipMessage);
					} else if (StringUtils.equals("B", controlType)) {
						strongControlResult.add(tipMessage);
					}
				}
			}
		}
	}
}
