// Stand-in for the host platform: the rows of a query, read once.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements AutoCloseable {

	private final Iterator<DynamicObject> rows;

	public DataSet(Iterator<DynamicObject> rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public Row next() {
		return new Row(rows.next());
	}

	@Override
	public void close() {
	}
}
