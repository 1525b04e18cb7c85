// Stand-in for the host platform: the conversion rules saved as "botp_convertrule" objects (source, target).
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertRuleCache {

	public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		List<ConvertRuleElement> rules = new ArrayList<>();
		for (DynamicObject rule : SaveServiceHelper.saved("botp_convertrule")) {
			if (sourceEntityNumber.equals(rule.getString("source")) && targetEntityNumber.equals(rule.getString("target"))) {
				rules.add(new ConvertRuleElement(rule));
			}
		}
		return rules;
	}
}
