// Stand-in for the host platform: the grid of an entry with its selected row indexes.
package kd.bos.form.control;

public class EntryGrid {

	private final int[] selectRows;

	public EntryGrid(int[] selectRows) {
		this.selectRows = selectRows;
	}

	public int[] getSelectRows() {
		return selectRows;
	}
}
