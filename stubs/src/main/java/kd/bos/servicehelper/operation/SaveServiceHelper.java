// Stand-in for the host platform: the one in-memory store that every load, query and host service reads.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

	private static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

	/** Saves each object under its entity name and id; saving the same id again replaces it. */
	public static void save(DynamicObject... dataEntities) {
		for (DynamicObject dataEntity : dataEntities) {
			STORE.computeIfAbsent(dataEntity.getDataEntityType().getName(), name -> new LinkedHashMap<>())
					.put(String.valueOf(dataEntity.getPkValue()), dataEntity.copy());
		}
	}

	/** Stand-in helper: the saved objects of an entity, in the order they were first saved. */
	public static List<DynamicObject> saved(String entityName) {
		return new ArrayList<>(STORE.getOrDefault(entityName, new LinkedHashMap<>()).values());
	}
}
