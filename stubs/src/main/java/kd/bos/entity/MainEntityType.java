// Stand-in for the host platform: an entity type (of a bill, base data or entry row) with its properties.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType implements IDataEntityType {

	private final String name;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public MainEntityType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}
}
