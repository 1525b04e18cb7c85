// Stand-in for the host platform: an entry of an entity type, with the type of its rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;

public class EntryProp extends FieldProp {

	private final MainEntityType itemType;

	public EntryProp(String name, IDataEntityType parent, MainEntityType itemType) {
		super(name, parent);
		this.itemType = itemType;
	}

	public MainEntityType getDynamicCollectionItemPropertyType() {
		return itemType;
	}
}
