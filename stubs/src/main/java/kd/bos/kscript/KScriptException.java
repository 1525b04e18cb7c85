// Stand-in for the host platform: a formula that cannot be evaluated.
package kd.bos.kscript;

public class KScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public KScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
