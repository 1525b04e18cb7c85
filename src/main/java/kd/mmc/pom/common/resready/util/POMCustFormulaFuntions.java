/*
 * Registers three custom formula functions (dealEntry, ceil and floor) with display metadata for
 * the formula platform, and evaluates them when called. The constructor fills a name-keyed map,
 * and the metadata getters and existFunction read only from that map. evalFunction picks a private
 * helper by exact name. Each helper checks its argument count first, and an
 * InvokeFunctionException thrown there is rethrown as KScriptException.
 */
package kd.mmc.pom.common.resready.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.platform.api.FuncInfo;
import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.formula.platform.api.InvokeFunctionException;
import kd.bos.kscript.KScriptException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class POMCustFormulaFuntions implements IFormulaFunctions {
	private static final Log logger = LogFactory.getLog(POMCustFormulaFuntions.class);
	/**
	 * A LinkedHashMap keeps insertion order, so getAllFuncNames returns dealEntry, ceil, floor in
	 * the order the constructor registers them.
	 */
	private Map<String, FuncInfo> funcInfos = new LinkedHashMap<String, FuncInfo>();

	public String[] getAllFuncNames() {
	return this.funcInfos.keySet().toArray(new String[0]);
	}

	/**
	 * Each FuncInfo is built from localized strings looked up by resource key. The numbered
	 * description lines are joined with newline separators, and the last constructor argument is
	 * an empty string. The category key _1 is shared by all three entries, and the parameter line
	 * key _9 is shared by ceil and floor.
	 */
	public POMCustFormulaFuntions()
	{
	 /** 处理分录 **/
		this.funcInfos.put("dealEntry", new FuncInfo("dealEntry", ResManager.loadKDString("分录处理", "POMCustFormulaFuntions_0", "mmc-pom-common", new Object[0]), "dealEntry(a,b)", ResManager.loadKDString("自定义", "POMCustFormulaFuntions_1", "mmc-pom-common", new Object[0]), ResManager.loadKDString("1、函数描述：自定义函数，处理分录取值，如果公式需要引用分录字段则必须使用此函数处理；", "POMCustFormulaFuntions_2", "mmc-pom-common", new Object[0]) + "\n" + 
	    	  ResManager.loadKDString("2、参数描述：参数a需要处理的实体分录字段；",  "POMCustFormulaFuntions_3", "mmc-pom-common", new Object[0]) + "\n" +
	    	  ResManager.loadKDString("             参数b需要处理的分录行号；",  "POMCustFormulaFuntions_4", "mmc-pom-common", new Object[0]) + "\n" +
	    	  ResManager.loadKDString("3、函数格式：dealEntry(a,b)；", "POMCustFormulaFuntions_5", "mmc-pom-common", new Object[0]) + "\n" +
	    	  ResManager.loadKDString("4、举例：dealEntry(*.entry.qty,row)，返回qty的值。","POMCustFormulaFuntions_6", "mmc-pom-common", new Object[0]), ""));
		this.funcInfos.put("ceil", new FuncInfo("ceil", ResManager.loadKDString("向上取整","POMCustFormulaFuntions_7", "mmc-pom-common", new Object[0]), "ceil(a)", ResManager.loadKDString("自定义", "POMCustFormulaFuntions_1", "mmc-pom-common", new Object[0]), 
				  ResManager.loadKDString("1、函数描述：自定义函数，向上取整；",  "POMCustFormulaFuntions_8", "mmc-pom-common", new Object[0]) + "\n" + 
				  ResManager.loadKDString("2、参数描述：参数a需要的实体分录字段；",  "POMCustFormulaFuntions_9", "mmc-pom-common", new Object[0]) + "\n" +
				  ResManager.loadKDString("3、函数格式：ceil(a)；", "POMCustFormulaFuntions_10", "mmc-pom-common", new Object[0]) + "\n" +
				  ResManager.loadKDString("4、举例：ceil(1.4)，返回2。", "POMCustFormulaFuntions_11", "mmc-pom-common", new Object[0]), ""));
		 /** 向下取整**/
		this.funcInfos.put("floor", new FuncInfo("floor", ResManager.loadKDString("向下取整","POMCustFormulaFuntions_12", "mmc-pom-common", new Object[0]), "floor(a)", ResManager.loadKDString("自定义", "POMCustFormulaFuntions_1", "mmc-pom-common", new Object[0]), 
				  ResManager.loadKDString("1、函数描述：自定义函数，向下取整；",  "POMCustFormulaFuntions_13", "mmc-pom-common", new Object[0]) + "\n" + 
				  ResManager.loadKDString("2、参数描述：参数a需要的实体分录字段；",  "POMCustFormulaFuntions_9", "mmc-pom-common", new Object[0]) + "\n" +
				  ResManager.loadKDString("3、函数格式：floor(a)；", "POMCustFormulaFuntions_14", "mmc-pom-common", new Object[0]) + "\n" +
				  ResManager.loadKDString("4、举例：floor(1.4)，返回1。","POMCustFormulaFuntions_15", "mmc-pom-common", new Object[0]), ""));

	}

	  /**
	   * Like the other metadata getters below, a null or unregistered name gives null rather than
	   * an exception.
	   */
	  public String getFuncCategory(String funcname) {
	    if ((funcname != null) && (this.funcInfos.containsKey(funcname))) {
	      return this.funcInfos.get(funcname).getFuncCatetory();
	    }
	    return null;
	  }

	  public String getFuncCaption(String funcname)
	  {
	    if ((funcname != null) && (this.funcInfos.containsKey(funcname))) {
	      return this.funcInfos.get(funcname).getFuncCaption();
	    }
	    return null;
	  }

	  public String getFuncFormula(String funcname) {
	    if ((funcname != null) && (this.funcInfos.containsKey(funcname))) {
	      return this.funcInfos.get(funcname).getFuncFormula();
	    }
	    return null;
	  }

	  public String getFuncDesc(String funcname) {
	    if ((funcname != null) && (this.funcInfos.containsKey(funcname))) {
	      return this.funcInfos.get(funcname).getFuncDesc();
	    }
	    return null;
	  }

	  public String getParaFormId(String funcname) {
	    if ((funcname != null) && (this.funcInfos.containsKey(funcname))) {
	      return this.funcInfos.get(funcname).getParaFormId();
	    }
	    return null;
	  }
	  public boolean existFunction(String functionName) {
	    if (functionName == null) {
	      return false;
	    }
	    return this.funcInfos.containsKey(functionName);
	  }
	  /**
	   * A null name and any name other than the three dispatched ones both return null, so callers
	   * cannot tell them apart from a function that returned null.
	   */
	  public Object evalFunction(String functionName, List paramList) throws KScriptException
	  {
	    if (functionName == null) {
	      return null;
	    }
	    try {
	      if (StringUtils.equals("dealEntry", functionName)) {
				logger.info("开始执行公式：");
	    	  return	doDealEntry(paramList, functionName);
			}else if (StringUtils.equals("floor", functionName)) {
				return	dofloor(paramList, functionName);	
			}else if (StringUtils.equals("ceil", functionName)) {
	    	  return	doceil(paramList, functionName); 
			}
			return null;
		} catch (InvokeFunctionException e) {
			logger.info("evalFunction：异常");
	      throw new KScriptException(e.toString(), e);
	    }
	  }
	  /**
	   * Takes exactly one argument. A null list or an empty list throws with code 2, and more than
	   * one argument throws with code 1. A null argument yields null instead of an error.
	   */
	  private Object dofloor(List paramList, String functionName) throws InvokeFunctionException {
		    if (paramList == null) {
		      throw new InvokeFunctionException(functionName, 2);
		    }
		    if (paramList.size() < 1)throw new InvokeFunctionException(functionName, 2);
		    if (paramList.size() > 1) throw new InvokeFunctionException(functionName, 1);
		    if (paramList.get(0) == null) {
		      return null;
		    }
		    // Every branch returns a boxed Double, even for Integer input. For example, 3 gives
		    // 3.0, 1.4 gives 1.0 and -1.4 gives -2.0, because Math.floor rounds toward negative
		    // infinity.
		    if( paramList.get(0) instanceof Double) {
		    	double value = ((Double)paramList.get(0)).doubleValue();
		    	return Math.floor(value);
		    }else if(paramList.get(0) instanceof Integer){
		    	double value = ((Integer)paramList.get(0)).doubleValue();
		    	return Math.floor(value);
		    }else {
		    	// Any other number (BigDecimal, Float, Long) is converted to double here, which can
		    	// round values with more digits than a double holds.
		    	double value = ((Number)paramList.get(0)).doubleValue();
		    	return Math.floor(value);
		    }
		  }
	  /**
	   * Uses the same argument-count checks and error codes as dofloor, and a null argument again
	   * yields null.
	   */
	  private Object doceil(List paramList, String functionName) throws InvokeFunctionException {
	    if (paramList == null) {
	      throw new InvokeFunctionException(functionName, 2);
	    }
	    if (paramList.size() < 1)throw new InvokeFunctionException(functionName, 2);
	    if (paramList.size() > 1) throw new InvokeFunctionException(functionName, 1);
	    if (paramList.get(0) == null) {
	      return null;
	    }
	    // Unlike dofloor, only Integer, Double, BigDecimal and Float are accepted, and any other
	    // type, Long included, throws with code 3 before any conversion.
	    if ((!(paramList.get(0) instanceof Integer)) && (!(paramList.get(0) instanceof Double)) && (!(paramList.get(0) instanceof BigDecimal)) && (!(paramList.get(0) instanceof Float))) {
	      throw new InvokeFunctionException(functionName, 3);
	    }
	    
	    // The result is always a Double. For example, 1.4 gives 2.0, -1.4 gives -1.0 and an
	    // Integer 5 gives 5.0.
	    if( paramList.get(0) instanceof Double) {
	    	double value = ((Double)paramList.get(0)).doubleValue();
	    	return Math.ceil(value);
	    }else if(paramList.get(0) instanceof Integer){
	    	double value = ((Integer)paramList.get(0)).doubleValue();
	    	return Math.ceil(value);
	    }else {
	    	// BigDecimal or Float
	    	double value = ((Number)paramList.get(0)).doubleValue();
	    	return Math.ceil(value);
	    }
	    
	  }
	  /**
	   * Takes exactly two arguments, the entry column's values and a row index. Fewer than two
	   * throws with code 2, more than two throws with code 1, and a null first argument returns
	   * null.
	   */
	  private Object doDealEntry(List paramList, String functionName) throws InvokeFunctionException {
		  logger.info("doDealEntry-开始执行");
		    if (paramList == null) {
		    	logger.info("paramList-参数为空吗");
		      throw new InvokeFunctionException(functionName, 2);
		    }
		    if (paramList.size() < 2){
		    	logger.info("paramList小于2");
		    	throw new InvokeFunctionException(functionName, 2);
		    }
		    if (paramList.size() > 2){
		    	logger.info("paramList大于2");
		    	throw new InvokeFunctionException(functionName, 1);
		    }
		    if (paramList.get(0) == null) {
		    	logger.info("paramList第一个参数为空");
		      return null;
		    }
		    logger.info("开始取数据...");
		    // pick the row's value when the first argument is the entry column; otherwise return it unchanged
		    if( paramList.get(0) instanceof List) {
		    	List list =  (List)paramList.get(0);
		    	if( paramList.size() >= 2) {
		    		// The row must be an Integer, so a Long or decimal index skips the lookup and
		    		// falls through to the unchanged first argument.
		    		if(paramList.get(1) instanceof Integer) {
		    			Integer rowIndex =  (Integer)paramList.get(1);
		    			// Indexing is zero-based. With column values [5, 7, 9], row 1 returns 7,
		    			// while row -1 or row 3 fails this check.
		    			if( list.size() > 0 && rowIndex >=0 && rowIndex < list.size()) {
		    				return  list.get(rowIndex);
		    			} 
		    		}
		    	}
		    }
			// Reached when the first argument is not a List, when the row is not an Integer, or
			// when it is out of range. In the out-of-range case the whole column list is returned
			// as it came in.
			return paramList.get(0);
		  }
}
