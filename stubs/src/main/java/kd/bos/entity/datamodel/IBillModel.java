// Stand-in for the host platform: the data model of an open bill.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IBillModel {

	DynamicObject getDataEntity();

	DynamicObject getEntryRowEntity(String entryKey, int row);

	MainEntityType getDataEntityType();

	Object getValue(String name);
}
