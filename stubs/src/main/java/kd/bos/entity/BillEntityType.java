// Stand-in for the host platform: a bill's entity type, naming its bill-type field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

	private final String billType;

	public BillEntityType(String name, String billType) {
		super(name);
		this.billType = billType;
	}

	public String getBillType() {
		return billType;
	}
}
