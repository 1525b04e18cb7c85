// Stand-in for the host platform: what the host needs to open a bill form.
package kd.bos.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;

public class BillShowParameter {

	private String formId;
	private final OpenStyle openStyle = new OpenStyle();
	private OperationStatus status;
	private final Map<String, Object> customParams = new HashMap<>();

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	/** How the form is shown. */
	public static class OpenStyle {
		private ShowType showType;

		public ShowType getShowType() {
			return showType;
		}

		public void setShowType(ShowType showType) {
			this.showType = showType;
		}
	}
}
