// Stand-in for the host platform: a base-data field, with the display property of the base data it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BasedataProp extends FieldProp {

	private final IDataEntityProperty dispProp;

	public BasedataProp(String name, IDataEntityType parent, IDataEntityProperty dispProp) {
		super(name, parent);
		this.dispProp = dispProp;
	}

	public IDataEntityProperty getDispProp() {
		return dispProp;
	}
}
