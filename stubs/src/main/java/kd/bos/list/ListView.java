// Stand-in for the host platform: a plain list view holding the rows its creator selected.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListView implements IListView {

	private final ListSelectedRowCollection selectedRows;

	public ListView(ListSelectedRowCollection selectedRows) {
		this.selectedRows = selectedRows;
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}
}
