// Stand-in for the host platform: app parameters, read from the saved "bos_appparam" objects.
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {

	/** The "params" map saved for that app, view type, org and book; null when none is saved. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
		DynamicObject saved = BusinessDataServiceHelper.loadSingle("bos_appparam", "params", new QFilter[] {
				new QFilter("appid", "=", appParam.getAppId()), new QFilter("viewtype", "=", appParam.getViewType()),
				new QFilter("org", "=", appParam.getOrgId()), new QFilter("actbook", "=", appParam.getActBookId()) });
		return saved == null ? null : (Map<String, Object>) saved.get("params");
	}
}
