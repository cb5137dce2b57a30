/*
 * Holds the name tables of an equation language (operators, functions, constants, trigonometric
 * and versine functions), each paired by index with a table of localized help texts. All tables
 * are public static arrays built once when the class loads, and the help texts are read from the
 * "Bundle" resource bundle in the default locale of that moment. functionsListHash then merges the
 * function-type name tables into a lookup table whose keys are the callable names.
 */
package org.renvimex.datamodule.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Has only static members, so callers read the tables directly and never need an instance.
 */
public class EquationDef {

	/**
	 * Holds 23 operator symbols; the order matters because OperatorsTT gives the help text for the
	 * symbol at the same index, e.g. index 6 "**" pairs with the EXPONENTIATION text.
	 * Multi-character symbols such as "**", "<<" and "<=" sit beside their one-character prefixes,
	 * so both forms appear as separate entries.
	 */
	public static String[] Operators = {"+", "-", "*", "/", "%", "!","**", "°", "&", "|", "^", "~", "<<", ">>","==", "!=","<", ">","<=", ">=","&&", "||","¬"};
	/**
	 * Every entry is a bundle lookup run while the class initializes; a missing bundle or key
	 * throws MissingResourceException there, which surfaces as ExceptionInInitializerError on
	 * first use of the class. The texts keep the locale current at load time and do not follow
	 * later locale changes.
	 */
	public static String[] OperatorsTT = {ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("ADDITION-AND-UNARY-POSITIVE"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("SUBTRACTION-AND-NEGATION"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("MULTIPLICATION"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("DIVISION"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("MODULUS-OF-A-VALUE"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("FACTORIAL"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("EXPONENTIATION"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("CONVERTS-THE-VALUE-TO-RADIANS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-AND"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-OR"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-XOR"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-NOT"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-LEFT-SHIFT"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("BITWISE-RIGHT-SHIFT"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-EQUAL"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-NOT-EQUAL"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-LESS-THAN"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-GREATER-THAN"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-LESS-THAN-OR-EQUAL"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COMPARISON-OPERATOR-GREATER-THAN-OR-EQUAL"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("LOGICAL-AND"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("LOGICAL-OR"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("LOGICAL-NOT")};
	/**
	 * Holds 18 general function names; an entry added here also needs a matching text at the same
	 * position in FunctionsTT, or every later name gets the wrong help text.
	 */
	public static String[] Functions = { "sum", "count", "min", "max", "median","stddev", "avg" ,"random","nthroot", "sqrt", "log", "ln", "log2","exp","ceil", "floor","dtor","rtod"};
	/**
	 * Parallel to Functions with 18 entries, e.g. index 8 "nthroot" pairs with the text whose key
	 * describes nthroot(27,3).
	 */
	public static String[] FunctionsTT = {ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-A-SUM-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-NUMBER-OF-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-MINIMUM-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-MAXIMUM-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-MEDIAN-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-STANDARD-DEVIATION-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-AVERAGE-VALUE-OF-THE-PASSED-PARAMETERS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("randomIntegerReturns"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-NTH-ROOT-OF-A-NUMBER-FOR-EXAMPLE-NTHROOT(27,3)-RETURNS-THE-CUBE-ROOT-OF-27,-OR-3."),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-SQUARE-ROOT-OF-THE-PASSED-PARAMETER"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-BASE-10-LOG-OF-THE-PASSED-PARAMETER"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-BASE-E-LOG-OF-THE-PASSED-PARAMETER"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-BASE-2-LOG-OF-THE-PASSED-PARAMETER"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-E-RAISED-TO-THE-POWER-OF-THE-PASSED-PARAMETER"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-PASSED-PARAMETER-ROUNDED-UP"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-PASSED-PARAMETER-ROUNDED-DOWN"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("CONVERTS-THE-PASSED-PARAMETER-FROM-DEGREES-TO-RADIANS"),
										  ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("CONVERTS-THE-PASSED-PARAMETER-FROM-RADIANS-TO-DEGREES")};
	/**
	 * Holds 11 named constants; they are not added by functionsListHash, so they never count as
	 * callable names there.
	 */
	public static String[] Constants = { "pi", "phi", "pi_2", "pi_4", "tau", "sqrt2", "e","log2e", "log10e", "ln2", "ln10" };
	/**
	 * Parallel to Constants with 11 entries, e.g. index 4 "tau" pairs with the fifth key.
	 */
	public static String[] ConstantsTT= {ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-ALSO-RECOGNIZED-AS"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-(THE-GOLDEN-RATIO)-ALSO-RECOGNIZED-AS"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-pi/2"	),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-PI/4"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-Τ-ALSO-RECOGNIZED-AS-Τ"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-THE-SQUARE-ROOT-OF-2"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-E"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-THE-LOG-BASE-2-OF-E"),	 
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-THE-LOG-BASE-10-OF-E"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-THE-LOG-BASE-E-OF-2"),
			 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("RETURNS-THE-VALUE-OF-THE-LOG-BASE-E-OF-10")};	 
			 
	/**
	 * Holds 24 names: 12 circular functions (six direct, six inverse) followed by the same 12 in
	 * hyperbolic form, each hyperbolic name ending in "h".
	 */
	public static String[] Trigonometric = { "sin", "cos", "tan", "asin", "acos", "atan", "csc", "sec", "cotan", "acsc","asec", "acotan", "sinh", "cosh", "tanh", "asinh","acosh", "atanh", "csch", "sech", "cotanh", "acsch", "asech", "acotanh"};
	/**
	 * Parallel to Trigonometric with 24 entries; the first 12 keys cover the circular names and
	 * the last 12 the hyperbolic ones, in the same order.
	 */
	public static String[] TrigonometricTT ={ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("TRIGONOMETRIC-SINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("TRIGONOMETRIC-COSINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("TRIGONOMETRIC-TANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-TRIGONOMETRIC-SINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-TRIGONOMETRIC-COSINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-TRIGONOMETRIC-TANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COSECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("SECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("COTANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-COSECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-SECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("INVERSE-COTANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-TRIGONOMETRIC-SINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-TRIGONOMETRIC-COSINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-TRIGONOMETRIC-TANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-TRIGONOMETRIC-SINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-TRIGONOMETRIC-COSINUS"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-TRIGONOMETRIC-TANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-COSECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-SECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-COTANGENT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-COSECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-SECANT"),
											 ResourceBundle.getBundle("org/renvimex/datamodule/definition/Bundle").getString("HYPERBOLIC-INVERSE-COTANGENT")};
	
	/**
	 * Holds 11 versine-family function names, which functionsListHash adds to the callable names.
	 */
	public static String[] Versine = { "versin", "vercosin", "coversin", "covercosin", "haversin", "havercosin","hacoversin", "hacovercosin", "exsec", "excsc", "crd" };
	/**
	 * Unlike the other help tables, this one repeats the names themselves instead of reading the
	 * bundle, so its texts are never localized and need no bundle key.
	 */
	public static String[] VersineTT = { "versin", "vercosin", "coversin", "covercosin", "haversin", "havercosin","hacoversin", "hacovercosin", "exsec", "excsc", "crd"  };
	
	/**
	 * Holds 16 names, several of which also appear in Functions or Trigonometric (e.g. "sqrt",
	 * "sin"); it has no help table and functionsListHash leaves it out.
	 */
	public static String[] buildInFunctions = { "abs", "acos", "asin", "atan", "cbrt", "ceil","cos", "cosh", "exp","floor", "log","sin", "sinh", "sqrt","tan", "tanh"};		


	
	/**
	 * Returns a new raw Hashtable on every call, so a caller may change its copy without affecting
	 * others or the static arrays. Callers can test whether a name is a callable function with
	 * containsKey; e.g. "sin" and "adr" are keys, while "pi", "+" and "abs" are not.
	 */
	public static Hashtable functionsListHash() {
		// Raw types keep the key and value types unchecked; keys are always Strings from the lists
		// below.
		Hashtable hFunctionList=new Hashtable();
		// One shared placeholder value serves all keys, since only the presence of a key carries
		// meaning.
		Object o=new Object();
		// Collects all names in order before hashing, which lets the fixed names and the three
		// arrays be merged in one loop.
		List functionsList=new ArrayList();
		// These two names exist only here and have no help text in any TT table.
		functionsList.add("adr");
		functionsList.add("alias");
		// Arrays.asList wraps each array and addAll copies its elements, so later changes to the
		// arrays do not reach this list.
		functionsList.addAll(Arrays.asList(Functions));
		functionsList.addAll(Arrays.asList(Trigonometric));
		functionsList.addAll(Arrays.asList(Versine));
		// A name found in two arrays would map to the same key and be stored once, as put replaces
		// the earlier entry; with the shown arrays each name is distinct.
		for (Iterator iterator = functionsList.iterator(); iterator.hasNext();) {
			// Hashtable rejects null keys, so a null element placed into one of the public arrays
			// would make put throw NullPointerException.
			hFunctionList.put(iterator.next(), o);
		}
		// The table holds 2 + 18 + 24 + 11 = 55 keys with the arrays as shown.
		return hFunctionList;
	}		
}
