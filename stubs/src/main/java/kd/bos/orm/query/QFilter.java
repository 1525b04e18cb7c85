// Stand-in for the host platform: a filter on one property ("=" or "in"), joined to others by or.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ors = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public QFilter or(QFilter filter) {
		ors.add(filter);
		return this;
	}

	/** Stand-in helper: whether the value that the resolver reads for a property (any of them, for a list) passes. */
	public boolean test(Function<String, Object> resolver) {
		Object found = resolver.apply(property);
		Collection<?> founds = found instanceof Collection ? (Collection<?>) found : Collections.singleton(found);
		Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
		for (Object one : founds) {
			for (Object want : wanted) {
				if (one != null && want != null && key(one).equals(key(want))) {
					return true;
				}
			}
		}
		for (QFilter or : ors) {
			if (or.test(resolver)) {
				return true;
			}
		}
		return false;
	}

	/** A referenced object compares by its id, a number by its value. */
	private static String key(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(value);
	}
}
