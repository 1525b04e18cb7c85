// Stand-in for the host platform: one row of a data set.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

	private final DynamicObject values;

	Row(DynamicObject values) {
		this.values = values;
	}

	public Long getLong(String field) {
		return values.getLong(field);
	}

	public BigDecimal getBigDecimal(String field) {
		return values.getBigDecimal(field);
	}
}
