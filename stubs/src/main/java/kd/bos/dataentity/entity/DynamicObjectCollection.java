// Stand-in for the host platform: the rows of an entry; once bound, added rows take its holder as parent.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	DynamicObject parent;

	@Override
	public boolean add(DynamicObject row) {
		if (parent != null) {
			row.parent = parent;
		}
		return super.add(row);
	}
}
