// Stand-in for the host platform: organizations, read from the saved "bos_org" objects.
package kd.bos.servicehelper.org;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

	/** The accounting entity (field "company") of the org, as a map with its "id"; null when there is none. */
	public static Map<String, Object> getCompanyByOrg(Long orgId, boolean includeSelf, boolean checkPermission) {
		DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
		if (org == null || org.getDynamicObject("company") == null) {
			return null;
		}
		return Collections.singletonMap("id", org.getDynamicObject("company").getPkValue());
	}
}
