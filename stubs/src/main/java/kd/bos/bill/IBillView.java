// Stand-in for the host platform: the view of an open bill.
package kd.bos.bill;

import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

	<T> T getControl(String key);

	IBillModel getModel();
}
