// Stand-in for the host platform: accounting info of an accounting entity, read from its saved "bos_org" object.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

	/** The ids of the entity's base currency and exchange-rate table, under those field names, where set. */
	public static Map<String, Long> getBaseAccountingInfo(Long accountingOrgId) {
		Map<String, Long> info = new HashMap<>();
		DynamicObject org = BusinessDataServiceHelper.loadSingle(accountingOrgId, "bos_org");
		for (String field : new String[] { "basecurrency", "exratetable" }) {
			if (org != null && org.getDynamicObject(field) != null) {
				info.put(field, (Long) org.getDynamicObject(field).getPkValue());
			}
		}
		return info;
	}
}
