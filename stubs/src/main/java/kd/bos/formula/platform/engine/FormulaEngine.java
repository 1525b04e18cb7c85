// Stand-in for the host platform: a small formula evaluator: numbers, + - * / and brackets, dotted variable paths, registered functions.
package kd.bos.formula.platform.engine;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.kscript.KScriptException;

/**
 * Tokenizes the whole formula first, then parses by recursive descent (sum calls product calls
 * unary), so * and / bind tighter than + and -; a function goes to the first registered set that
 * knows it.
 */
public class FormulaEngine {

	private static final List<IFormulaFunctions> FUNCTIONS = new ArrayList<>();
	private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(\\.\\d+)?|[A-Za-z_][\\w.]*|[-+*/(),])");

	/** Registering a second set of the same class replaces the first. */
	public static void registerFunctions(IFormulaFunctions functions) {
		FUNCTIONS.removeIf(registered -> registered.getClass() == functions.getClass());
		FUNCTIONS.add(functions);
	}

	/** Whole numbers come out as Integer, other numbers as BigDecimal; a path through entry rows as an ArrayList. */
	public static Object runFormula(String formula, Map<String, Object> vars) throws KScriptException {
		List<String> tokens = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(formula);
		int end = 0;
		while (matcher.find() && matcher.start() == end) {
			tokens.add(matcher.group(1));
			end = matcher.end();
		}
		if (end != formula.length() && !formula.substring(end).trim().isEmpty()) {
			throw new KScriptException("cannot read formula at: " + formula.substring(end), null);
		}
		Parser parser = new Parser(tokens, vars);
		Object result = parser.sum();
		if (parser.pos != tokens.size()) {
			throw new KScriptException("unexpected " + tokens.get(parser.pos) + " in " + formula, null);
		}
		return result;
	}

	private static class Parser {
		private final List<String> tokens;
		private final Map<String, Object> vars;
		private int pos;

		Parser(List<String> tokens, Map<String, Object> vars) {
			this.tokens = tokens;
			this.vars = vars;
		}

		private boolean take(String token) {
			if (pos < tokens.size() && tokens.get(pos).equals(token)) {
				pos++;
				return true;
			}
			return false;
		}

		private String next() throws KScriptException {
			if (pos >= tokens.size()) {
				throw new KScriptException("formula ends too early", null);
			}
			return tokens.get(pos++);
		}

		Object sum() throws KScriptException {
			Object left = product();
			while (pos < tokens.size() && (tokens.get(pos).equals("+") || tokens.get(pos).equals("-"))) {
				boolean plus = next().equals("+");
				BigDecimal right = number(product());
				left = plus ? number(left).add(right) : number(left).subtract(right);
			}
			return left;
		}

		Object product() throws KScriptException {
			Object left = unary();
			while (pos < tokens.size() && (tokens.get(pos).equals("*") || tokens.get(pos).equals("/"))) {
				boolean times = next().equals("*");
				BigDecimal right = number(unary());
				// Division keeps 16 significant digits (DECIMAL64); a zero divisor throws
				// ArithmeticException, not KScriptException.
				left = times ? number(left).multiply(right) : number(left).divide(right, MathContext.DECIMAL64);
			}
			return left;
		}

		Object unary() throws KScriptException {
			if (take("-")) {
				return number(unary()).negate();
			}
			String token = next();
			if (token.equals("(")) {
				Object value = sum();
				expect(")");
				return value;
			}
			if (Character.isDigit(token.charAt(0))) {
				return token.contains(".") ? new BigDecimal(token) : (Object) Integer.valueOf(token);
			}
			if (take("(")) {
				List<Object> args = new ArrayList<>();
				while (!take(")")) {
					if (!args.isEmpty()) {
						expect(",");
					}
					args.add(sum());
				}
				return call(token, args);
			}
			// Only the first dotted name must be a variable; the rest goes through
			// DynamicObject.read, so an unknown field gives null, not an error.
			String[] path = token.split("\\.", 2);
			if (!vars.containsKey(path[0])) {
				throw new KScriptException("unknown variable " + token, null);
			}
			return path.length == 1 ? vars.get(path[0]) : DynamicObject.read(vars.get(path[0]), path[1]);
		}

		private void expect(String token) throws KScriptException {
			if (!take(token)) {
				throw new KScriptException("expected " + token, null);
			}
		}

		private static Object call(String name, List<Object> args) throws KScriptException {
			for (IFormulaFunctions functions : FUNCTIONS) {
				if (functions.existFunction(name)) {
					return functions.evalFunction(name, args);
				}
			}
			throw new KScriptException("unknown function " + name, null);
		}

		private static BigDecimal number(Object value) throws KScriptException {
			if (value instanceof BigDecimal) {
				return (BigDecimal) value;
			}
			if (value instanceof Number) {
				return new BigDecimal(value.toString());
			}
			throw new KScriptException("not a number: " + value, null);
		}
	}
}
