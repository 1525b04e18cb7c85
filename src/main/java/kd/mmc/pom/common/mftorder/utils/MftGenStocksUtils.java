/*
 * Finds the stock bill that belongs to one production order entry, in whichever entity is named by
 * the caller, and loads only its order links and stock entry quantities.
 */
package kd.mmc.pom.common.mftorder.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 生产备料单工具类
 */
public class MftGenStocksUtils {

	/**
	 * 根据订单及分录，获取对应的备料单
	 * @param orderId 生产订单主键
	 * @param orderEntryId 生产订单分录主键
	 * @param entityNumber 备料单标识
	 * @return 备料单，没有时返回null
	 */
	public static DynamicObject getOrderStock(String orderId, Object orderEntryId, String entityNumber) {
		QFilter[] filters = new QFilter[] { new QFilter("orderid", "=", orderId),
				new QFilter("orderentryid", "=", orderEntryId) };
		// Both filters must match, so the bill is tied to this order and this entry; only the
		// listed fields are loaded, so stock entries carry just id, wipqty and cansendqty.
		return BusinessDataServiceHelper.loadSingle(entityNumber,
				"id,orderid,orderentryid,stockentry,stockentry.id,stockentry.wipqty,stockentry.cansendqty", filters);
	}
}
