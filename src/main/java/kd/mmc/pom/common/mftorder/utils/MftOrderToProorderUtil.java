/*
 * Builds the push parameters that convert a material-preparation bill ("pom_mftstock") into one
 * downstream bill, picked by the type string "pushpick", "pushapply" or "pushreturn".
 * buildParameter first loads every push target configured for the source entity and keeps only
 * targets that have enabled conversion rules. It then narrows those targets to the entity that
 * matches the type. Next it collects stock entry rows either from a list view's selection or from
 * the selected tree entries of an edit view. Each selected order entry is resolved to its stock
 * bill through MftGenStocksUtils.getOrderStock, and that bill's stock entries become the selected
 * rows. getCurrencyAndExRateTable separately resolves an organization's accounting entity and
 * returns that entity's base accounting info map.
 */
package kd.mmc.pom.common.mftorder.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class MftOrderToProorderUtil {

	private static final Log logger = LogFactory.getLog(MftOrderToProorderUtil.class);

	/**
	 * 获取需求组织的核算主体信息
	 * @param orgId
	 * @return
	 */
	public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
	    // Returns null when orgId is 0, when no accounting entity is found, or when the accounting
	    // info map is empty, so callers must check for null before reading the map.
	    if (orgId != 0) {
	    	Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId, false, true);// 获取需求组织的核算主体
	    	if (mapOrg != null && mapOrg.get("id") != null) {
	    		logger.info("通过接口获取需求组织的核算主体："+mapOrg);
	    		// The accounting entity's id, read from the returned map under key "id", is cast
	    		// to Long before the accounting info lookup.
	    		Map<String, Long> map = BaseDataServiceHelper.getBaseAccountingInfo((Long) mapOrg.get("id"));
	    		if (map != null && map.size() != 0) {
	    			logger.info("通过接口获取核算主体的本位币和汇率表："+map);
	    			return map;
	    		}
	    	}
	    }
	    return null;
	}
	
	/**
	 * 根据订单及分录，获取对应备料单的分录选择行
	 * @param pkid
	 * @param entryid
	 * @param type
	 * @return
	 */
	public static ListSelectedRowCollection getStockSelectedRows(String pkid, Object entryid,
			String type) {
		// Looks up the stock bill for this order and entry pair; when none is found, the returned
		// collection stays empty.
		DynamicObject stock = MftGenStocksUtils.getOrderStock(pkid, entryid, "pom_mftstock");
		ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
		if (null != stock) {
			DynamicObjectCollection stockentrys = stock.getDynamicObjectCollection("stockentry");
			for (int j = 0; j < stockentrys.size(); j++) {
				DynamicObject dynamicObject = stockentrys.get(j);
				dynamicObject.getBigDecimal("cansendqty");
				BigDecimal wipQty = dynamicObject.getBigDecimal("wipqty");
				// Pick and apply select every stock entry whatever its quantity; return selects
				// only entries whose wipqty is above zero, e.g. wipqty 5 is selected while 0 is
				// skipped. Any other type yields an empty collection.
				if (StringUtils.equals("pushpick", type) || StringUtils.equals("pushapply", type)) {//领料下推和发料下推
					ListSelectedRow row = new ListSelectedRow(stock.getPkValue());
					row.setEntryEntityKey("stockentry");
					row.setEntryPrimaryKeyValue(dynamicObject.getPkValue());
					selectedRows.add(row);
				} else if (StringUtils.equals("pushreturn", type)) {// 退料下推
					if (wipQty.compareTo(BigDecimal.ZERO) > 0) {
						ListSelectedRow row = new ListSelectedRow(stock.getPkValue());
						row.setEntryEntityKey("stockentry");
						row.setEntryPrimaryKeyValue(dynamicObject.getPkValue());
						selectedRows.add(row);
						}
				}
			}
		}
		return selectedRows;
	}

	/**
	 * 构建参数
	 * @return
	 */
	public static ConvertOpParameter buildParameter(IFormView formView,IBillView billView, String type) {
		ConvertOpParameter opParameter = new ConvertOpParameter();

		// 固定
		opParameter.setOpType(ConvertOpType.Push);// 目标操作
		opParameter.setAppId("pom");
		opParameter.setEntityNumber("pom_mftstock");
		// Each known type keeps only its matching target entity; an unrecognised type leaves every
		// loaded target in place.
		List<ConvertBill> bills = loadTargetBills(formView,billView);// 读取目标单据
		if(StringUtils.equals("pushreturn",type)) {
			bills = bills.stream().filter(
					bill -> ("im_mdc_mftreturnorder".equals(bill.getEntityNumber()))).collect(Collectors.toList());// 退料下推
		}else if(StringUtils.equals("pushpick",type)){
			bills = bills.stream().filter(
					bill -> ("im_mdc_mftproorder".equals(bill.getEntityNumber()))).collect(Collectors.toList());// 领料下推
		}else if(StringUtils.equals("pushapply",type)) {
			bills = bills.stream().filter(
					bill -> ("im_mdc_mftomreqapplybill".equals(bill.getEntityNumber()))).collect(Collectors.toList());// 发料下推
		}
		if (bills != null) {
			opParameter.getBills().addAll(bills);
		}
		// A non-null formView marks a list call and must be an IListView; otherwise billView is
		// required and its model must be an IBillModel.
		if(null != formView){
			IListView listView = (IListView) formView;
			opParameter.setSelectedRows(getListSelectRow(listView.getSelectedRows(),type));
		}else {
			IBillModel billModel = (IBillModel) billView.getModel();
			opParameter.setSelectedRows(getEditSelectRow(billView, billModel, type));
		}
		// No default target or rule is preset, so the choice rests on the filtered bills and the
		// rules attached to them.
		opParameter.setDefTargetBill("");// 目标单（实体）标识
		opParameter.setDefRuleId("");// 规则标识
		opParameter.setHasRight(false);// 是否需求下推权限
		return opParameter;
	}
    
	/**
	 * 根据选择行构建返回数据 列表操作选择数据
	 * @param selects
	 * @param type
	 * @return
	 */
	private static ListSelectedRowCollection getListSelectRow(ListSelectedRowCollection selects, String type) {
		ListSelectedRowCollection resultSelect = new ListSelectedRowCollection();
		for (int i = 0; i < selects.size(); i++) {
			ListSelectedRow row = selects.get(i);
			String pkid = row.getPrimaryKeyValue().toString();
			Object entryPk = row.getEntryPrimaryKeyValue();
			// The stock lookup works per order entry, so a list row without an entry key cannot be
			// resolved and stops the whole push with a localized business exception.
			if(entryPk == null) {
				throw new KDBizException(ResManager.loadKDString("无法获取单据分录的主键，请检查列表数据显示的准确性。","MftOrderToProorderUtil_0", "mmc-pom-common", new Object[] {}));
			}
			// Stock rows from each selected order entry are appended in selection order.
			ListSelectedRowCollection resultsimple = getStockSelectedRows(pkid, entryPk,type);
			resultSelect.addAll(resultsimple);
		}
		return resultSelect;
	}

	/**
	 * 根据选择行构建返回数据 编辑操作选择数据
	 * @param billView
	 * @param billModel
	 * @param type
	 * @return
	 */
	private static ListSelectedRowCollection getEditSelectRow(IBillView billView,IBillModel billModel,String type) {
		ListSelectedRowCollection resultSelect = new ListSelectedRowCollection();
		EntryGrid entryGrid = billView.getControl("treeentryentity");// 分录标识
		DynamicObject dataEntity = billModel.getDataEntity();
		String pkid = dataEntity.getPkValue().toString();
		// getSelectRows yields row indexes into "treeentryentity", and each index is read back
		// from the model to get the entry object.
		for (int i = 0; i < entryGrid.getSelectRows().length; i++) {
			DynamicObject entry = billModel.getEntryRowEntity("treeentryentity",entryGrid.getSelectRows()[i]);
			Object pkValue = entry.getPkValue();
			String producttype = entry.getString("producttype");
			// Only entries whose producttype is "C" are resolved to stock rows; entries of any
			// other product type are skipped.
			if("C".equals(producttype)){
				ListSelectedRowCollection resultsimple = getStockSelectedRows(pkid, pkValue,type);
				resultSelect.addAll(resultsimple);
			}
		}
		return resultSelect;
	}
	
	/**
	 * 读取目标单据列表
	 * @return 关联单据列表
	 */
	private static List<ConvertBill> loadTargetBills(IFormView formView,IBillView billView) {
		List<ConvertBill> list = new ArrayList<>(10);
		String sourceEntityNumber = "pom_mftstock";
	    // Every bill type that the push operation can reach from the source entity, before any
	    // rule filtering.
	    List<ConvertBill> bills = ConvertMetaServiceHelper.loadConvertBills(sourceEntityNumber, ConvertOpType.Push); // 获取所有的下推单据
	    Set<Long> srcBillTypeIds = getSrcBillTypeIds(formView,billView);
	    for (ConvertBill bill : bills) {
	      List<ConvertOpRule> opRules = filterRules(bill, srcBillTypeIds);// 筛选可用规则
	      //没有可用规则的单据，要过滤掉
	      if(!opRules.isEmpty()) {
	    	  bill.getRules().addAll(opRules);
	    	  list.add(bill);
	      }
	    }
		return list;
	}

	/**
	 * 获取来源单据类型ID集合，列表为空时获取当前表单单据类型
	 * 
	 * @param billView
	 * @return
	 */
	private static Set<Long> getSrcBillTypeIds(IFormView formView,IBillView billView) {
		Set<Long> billTypeIds = new HashSet<>();
		if(null != formView) {
			IListView listView = (IListView) formView;
			for(ListSelectedRow row : listView.getSelectedRows()) {
				// Rows with no bill type, or a bill type of 0, add nothing to the set.
				if(row.getBillTypeID() != null && Long.compare(0, row.getBillTypeID()) != 0) {
					billTypeIds.add(row.getBillTypeID());
				}
			}
		}else {
			// The entity type names the field that holds the bill type; its value on the current
			// model supplies the id. A blank key or a null value leaves the set empty.
			String billTypeKey = ((BillEntityType) billView.getModel().getDataEntityType()).getBillType();
			if (StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj = (DynamicObject) billView.getModel().getValue(billTypeKey);
				if (billTypeObj != null) {
					billTypeIds.add((Long) billTypeObj.getPkValue());
				}
			}
		}
		return billTypeIds;
	}

	/**
	 * 过滤可用规则
	 * 
	 * @param bill
	 * @param srcBillTypeIds 源单据类型id
	 * @return 可用规则
	 */
	private static List<ConvertOpRule> filterRules(ConvertBill bill, Set<Long> srcBillTypeIds) {
		List<ConvertOpRule> opRules = new ArrayList<>(10);
		// 加载备料单到目标单据的可用规则
		List<ConvertRuleElement> rules = loadRules("pom_mftstock",bill.getEntityNumber());
		if (rules.isEmpty()) return opRules;
	    for(ConvertRuleElement rule : rules) {
	    	if(!rule.isEnabled()) continue;// 忽略非可用规则
	    	// Each enabled rule becomes an operation rule that carries the rule's id, its name as
	    	// text, and its visibility flag.
	    	ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
	    	opRule.setVisibled(rule.isVisibled());
	    	opRules.add(opRule);
	    }
		return opRules;
	}

	/**
	 * 加载规则列表 tip:从规则缓存读取
	 * 
	 * @param sourceEntityNumber 来源单据标识
	 * @param targetEntityNumber 目标单据标识
	 * @return 可用规则列表
	 */
	private static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		// Rules for this source and target pair are read from the conversion rule cache, and
		// disabled ones are removed before returning.
		List<ConvertRuleElement> rules = ConvertRuleCache.loadRules(sourceEntityNumber, targetEntityNumber);// 查找转换规则
		List<ConvertRuleElement> enableRules = new ArrayList<>();
		for (ConvertRuleElement rule : rules) {
			if (rule.isEnabled()) {
				enableRules.add(rule);// 获取单据转换的所有有效规则
			}
		}
		return enableRules;
	}
}
