// Stand-in for the host platform: a data entity (bill, base data or entry row) backed by a map.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject implements IDataEntityBase {

	private final IDataEntityType dataEntityType;
	private final Map<String, Object> values = new LinkedHashMap<>();
	Object parent;

	public DynamicObject(IDataEntityType dataEntityType) {
		this.dataEntityType = dataEntityType;
	}

	public IDataEntityType getDataEntityType() {
		return dataEntityType;
	}

	public Object get(String name) {
		return values.get(name);
	}

	/** An entry collection set here is bound to this object: its rows take it as their parent. */
	public void set(String name, Object value) {
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection rows = (DynamicObjectCollection) value;
			rows.parent = this;
			for (DynamicObject row : rows) {
				row.parent = this;
			}
		}
		values.put(name, value);
	}

	public Object getPkValue() {
		return get("id");
	}

	public Object getParent() {
		return parent;
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String name) {
		Object value = get(name);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	/** A missing entry gives an empty collection, bound to this object. */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		if (get(name) == null) {
			set(name, new DynamicObjectCollection());
		}
		return (DynamicObjectCollection) get(name);
	}

	/** Stand-in helper: a deep copy of this object and of its entry rows; referenced objects are shared. */
	public DynamicObject copy() {
		DynamicObject copy = new DynamicObject(dataEntityType);
		for (Map.Entry<String, Object> value : values.entrySet()) {
			Object fieldValue = value.getValue();
			if (fieldValue instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = new DynamicObjectCollection();
				for (DynamicObject row : (DynamicObjectCollection) fieldValue) {
					rows.add(row.copy());
				}
				fieldValue = rows;
			}
			copy.set(value.getKey(), fieldValue);
		}
		return copy;
	}

	/**
	 * Stand-in helper: the value at a dotted path such as "sumentry.subentryentity.qty". A path
	 * through entry rows gives an ArrayList of the values of every row.
	 */
	public static Object read(Object from, String path) {
		for (String name : path.split("\\.")) {
			if (from instanceof Collection) {
				ArrayList<Object> found = new ArrayList<>();
				for (Object row : (Collection<?>) from) {
					Object value = read(row, name);
					if (value instanceof Collection) {
						found.addAll((Collection<?>) value);
					} else {
						found.add(value);
					}
				}
				from = found;
			} else if (from instanceof DynamicObject) {
				from = ((DynamicObject) from).get(name);
			} else {
				return null;
			}
		}
		return from;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
