// Stand-in for the host platform: loads whole objects from the in-memory store; each load is a copy.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

	public static DynamicObject loadSingle(Object pk, String entityName) {
		for (DynamicObject saved : SaveServiceHelper.saved(entityName)) {
			if (String.valueOf(saved.getPkValue()).equals(String.valueOf(pk))) {
				return saved.copy();
			}
		}
		return null;
	}

	/** The first object whose fields pass every filter; all fields are loaded. */
	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		for (DynamicObject saved : SaveServiceHelper.saved(entityName)) {
			if (QueryServiceHelper.passes(filters, path -> DynamicObject.read(saved, path))) {
				return saved.copy();
			}
		}
		return null;
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingle(pk, entityName);
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadSingle(entityName, selectProperties, filters);
	}
}
