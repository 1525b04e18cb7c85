// Stand-in for the host platform: localized texts; there are no resource files here, so the given text stands.
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
