// Stand-in for the host platform: a formula function called wrongly; the code tells how.
package kd.bos.formula.platform.api;

public class InvokeFunctionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvokeFunctionException(String functionName, int code) {
		super(functionName + ": " + code);
	}
}
