// Stand-in for the host platform: the target bills that the saved conversion rules lead to.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertMetaServiceHelper {

	/** One bill, without rules yet, for each target that a rule of the source leads to. */
	public static List<ConvertBill> loadConvertBills(String sourceEntityNumber, ConvertOpType opType) {
		Set<String> targets = new LinkedHashSet<>();
		for (DynamicObject rule : SaveServiceHelper.saved("botp_convertrule")) {
			if (sourceEntityNumber.equals(rule.getString("source"))) {
				targets.add(rule.getString("target"));
			}
		}
		List<ConvertBill> bills = new ArrayList<>();
		for (String target : targets) {
			bills.add(new ConvertBill(target));
		}
		return bills;
	}
}
