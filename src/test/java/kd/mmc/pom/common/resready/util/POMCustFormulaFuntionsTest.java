/*
 * Tests POMCustFormulaFuntions directly, through its catalog lookups and evalFunction, and also
 * after registering it with FormulaEngine. The catalog lists dealEntry, ceil and floor in that
 * order and answers null or false for an unknown or null name.
 */
package kd.mmc.pom.common.resready.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.kscript.KScriptException;

public class POMCustFormulaFuntionsTest {

	private final POMCustFormulaFuntions functions = new POMCustFormulaFuntions();

	@Test
	public void catalogListsTheThreeFunctions() {
		assertArrayEquals(new String[] { "dealEntry", "ceil", "floor" }, functions.getAllFuncNames());
		assertEquals("向上取整", functions.getFuncCaption("ceil"));
		assertEquals("自定义", functions.getFuncCategory("floor"));
		assertEquals("dealEntry(a,b)", functions.getFuncFormula("dealEntry"));
		assertTrue(functions.getFuncDesc("floor").endsWith("4、举例：floor(1.4)，返回1。"));
		assertEquals("", functions.getParaFormId("ceil"));
		assertNull(functions.getFuncCaption("round"));
		assertNull(functions.getFuncDesc(null));
		assertTrue(functions.existFunction("floor"));
		assertFalse(functions.existFunction("round"));
		assertFalse(functions.existFunction(null));
	}

	@Test
	public void functionsEvaluate() throws KScriptException {
		List<Integer> column = Arrays.asList(10, 20, 30);
		// dealEntry takes a zero-based index, so 2 picks 30. Index 3 equals the size and returns
		// the whole column unchanged.
		assertEquals(30, functions.evalFunction("dealEntry", Arrays.asList(column, 2)));
		assertEquals(column, functions.evalFunction("dealEntry", Arrays.asList(column, 3)));
		// ceil and floor accept BigDecimal, double, float, long and int, and each returns a
		// Double. floor(-1.4) is -2.0, rounding toward negative infinity.
		assertEquals(2.0, functions.evalFunction("ceil", Collections.singletonList(new BigDecimal("1.4"))));
		assertEquals(-2.0, functions.evalFunction("floor", Collections.singletonList(-1.4)));
		assertEquals(1.0, functions.evalFunction("floor", Collections.singletonList(1.5f)));
		assertEquals(3.0, functions.evalFunction("floor", Collections.singletonList(3L)));
		assertEquals(3.0, functions.evalFunction("ceil", Collections.singletonList(3)));
		// An unknown function name returns null instead of throwing.
		assertNull(functions.evalFunction("round", Collections.singletonList(1.4)));
	}

	@Test
	public void wrongArgumentsThrowKScriptException() {
		// A wrong argument count or a text argument throws KScriptException whose message names
		// the function.
		for (Object[] call : new Object[][] { { "dealEntry", Collections.singletonList(1) },
				{ "ceil", Arrays.asList(1, 2) }, { "floor", Collections.emptyList() }, { "ceil", Collections.singletonList("1.4") } }) {
			try {
				functions.evalFunction((String) call[0], (List<?>) call[1]);
				throw new AssertionError("no exception for " + Arrays.toString(call));
			} catch (KScriptException expected) {
				assertTrue(expected.getMessage().contains((String) call[0]));
			}
		}
	}

	@Test
	public void functionsRunInsideAFormula() throws Exception {
		// Once registered, ceil works inside a formula: with x = 3, x * 1.5 = 4.5, which rounds up
		// to 5.0.
		FormulaEngine.registerFunctions(functions);
		assertEquals(5.0, FormulaEngine.runFormula("ceil(x * 1.5)", Collections.singletonMap("x", 3)));
	}
}
