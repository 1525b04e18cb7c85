// Stand-in for the host platform: one selected row of a list: the bill's id and, for an entry row, its entry and row id.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

	private final Object primaryKeyValue;
	private String entryEntityKey;
	private Object entryPrimaryKeyValue;
	private Long billTypeID;

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	public Long getBillTypeID() {
		return billTypeID;
	}

	public void setBillTypeID(Long billTypeID) {
		this.billTypeID = billTypeID;
	}
}
