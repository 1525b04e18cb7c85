// Stand-in for the host platform: queries over the in-memory store, one row per header or per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

	/**
	 * Selected fields are "path" or "path alias"; a reference comes out as its id. When a field or
	 * a filter names an entry of the header, each row of that entry gives one row.
	 */
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection result = new DynamicObjectCollection();
		List<String> paths = new ArrayList<>();
		for (String field : selectFields.split(",")) {
			paths.add(field.trim());
		}
		for (DynamicObject header : SaveServiceHelper.saved(entityName)) {
			String entry = null;
			for (String path : paths) {
				entry = entry != null ? entry : entryOf(header, path);
			}
			for (QFilter filter : filters) {
				entry = entry != null ? entry : entryOf(header, filter.getProperty());
			}
			String entryName = entry;
			List<DynamicObject> rows = entry == null ? Collections.singletonList(header) : header.getDynamicObjectCollection(entry);
			for (DynamicObject row : rows) {
				Function<String, Object> resolver = path -> entryName != null && path.startsWith(entryName + ".")
						? DynamicObject.read(row, path.substring(entryName.length() + 1)) : DynamicObject.read(header, path);
				if (passes(filters, resolver)) {
					DynamicObject out = new DynamicObject(new MainEntityType(entityName));
					for (String path : paths) {
						String[] names = path.split("\\s+");
						Object value = resolver.apply(names[0]);
						out.set(names[names.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
					}
					result.add(out);
				}
			}
		}
		return result;
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		return new DataSet(query(entityName, selectFields, filters).iterator());
	}

	static boolean passes(QFilter[] filters, Function<String, Object> resolver) {
		for (QFilter filter : filters) {
			if (filter != null && !filter.test(resolver)) {
				return false;
			}
		}
		return true;
	}

	private static String entryOf(DynamicObject header, String path) {
		String first = path.split("\\.")[0];
		return header.get(first) instanceof DynamicObjectCollection ? first : null;
	}
}
