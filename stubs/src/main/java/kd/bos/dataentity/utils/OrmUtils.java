// Stand-in for the host platform: copies of data entities.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IDataEntityBase;

public class OrmUtils {

	/** A deep copy of the object and its entry rows; both flags are not modelled here. */
	public static Object clone(IDataEntityBase dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
		return ((DynamicObject) dataEntity).copy();
	}
}
