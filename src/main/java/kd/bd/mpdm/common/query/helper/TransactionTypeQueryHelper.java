/*
 * Reads one mpdm_transactiontype record by primary key through BusinessDataServiceHelper's
 * cache-backed single load.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 生产事务类型查询
 */
public class TransactionTypeQueryHelper {

	/**
	 * 根据主键从缓存读取生产事务类型（isreportpick、reportcontrolrang、reportcontrol）
	 * @param id 生产事务类型主键
	 * @return 生产事务类型
	 */
	public static DynamicObject getDataCacheByID(Long id) {
		return BusinessDataServiceHelper.loadSingleFromCache(id, "mpdm_transactiontype");
	}
}
