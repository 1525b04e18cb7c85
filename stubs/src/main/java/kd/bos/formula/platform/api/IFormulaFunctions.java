// Stand-in for the host platform: a set of functions that formulas may call.
package kd.bos.formula.platform.api;

import java.util.List;

import kd.bos.kscript.KScriptException;

public interface IFormulaFunctions {

	String[] getAllFuncNames();

	String getFuncCategory(String funcname);

	String getFuncCaption(String funcname);

	String getFuncFormula(String funcname);

	String getFuncDesc(String funcname);

	String getParaFormId(String funcname);

	boolean existFunction(String functionName);

	Object evalFunction(String functionName, @SuppressWarnings("rawtypes") List paramList) throws KScriptException;
}
