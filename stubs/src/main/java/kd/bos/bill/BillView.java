// Stand-in for the host platform: a plain bill view that is its own model, with one entry grid and its selected rows.
package kd.bos.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.control.EntryGrid;

public class BillView implements IBillView, IBillModel {

	private final MainEntityType entityType;
	private final DynamicObject dataEntity;
	private final String entryKey;
	private final EntryGrid entryGrid;

	public BillView(MainEntityType entityType, DynamicObject dataEntity, String entryKey, int... selectRows) {
		this.entityType = entityType;
		this.dataEntity = dataEntity;
		this.entryKey = entryKey;
		this.entryGrid = new EntryGrid(selectRows);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getControl(String key) {
		return entryKey.equals(key) ? (T) entryGrid : null;
	}

	@Override
	public IBillModel getModel() {
		return this;
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int row) {
		return dataEntity.getDynamicObjectCollection(entryKey).get(row);
	}

	@Override
	public MainEntityType getDataEntityType() {
		return entityType;
	}

	@Override
	public Object getValue(String name) {
		return dataEntity.get(name);
	}
}
