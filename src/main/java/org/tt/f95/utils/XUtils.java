/*
 * Shifts multi-line text right or left by whole indent levels. adjustIndent returns text
 * containing tabs unchanged; otherwise it calls startSpaces to prefix amount*intendSize spaces or
 * removeSpaces to cut that many leading characters. Both helpers leave the first line alone when
 * ignoreFirst is true and split on "\n" with StringTokenizer, so blank lines are dropped and every
 * output line ends in "\n".
 */
package org.tt.f95.utils;

import java.util.StringTokenizer;

import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.InputOutput;

public class XUtils {

	public static String startSpaces(String st, int amount,boolean ignoreFirst) {

		String spaces = "";
		// The range yields 0 to amount-1, giving amount spaces, and none when amount is zero or
		// less.
		for (Integer i : new ExclusiveRange(0, amount, true)) {
			spaces = spaces + " ";
		}

		// Consecutive delimiters are skipped: "a\n\nb" with amount 2 and ignoreFirst false becomes
		// "  a\n  b\n".
		StringTokenizer stk = new StringTokenizer(st, "\n");
		StringBuffer result = new StringBuffer();
		
		boolean first = true;
		while (stk.hasMoreElements()) {
			String line ="";
			
			if (first && ignoreFirst) {
				line = stk.nextToken();
			} else {
				line = spaces + stk.nextToken();
			}
			result.append(line).append("\n");
			first = false;
		}
		return result.toString();
	}

	public static String removeSpaces(String st, int amount,boolean ignoreFirst) {
		StringTokenizer stk = new StringTokenizer(st, "\n");

		StringBuffer result = new StringBuffer();
		
		boolean first =true;
		while (stk.hasMoreElements()) {
		
			String line ="";
			
			if (first && ignoreFirst) {
				line= stk.nextToken();
			} else {
				// Cuts the first amount characters whether or not they are spaces; a line shorter
				// than amount throws StringIndexOutOfBoundsException.
				line = stk.nextToken().substring(amount);
			}
			result.append(line).append("\n");
			first = false;
		}

		return result.toString();
	}
	
public static  String adjustIndent(String s, int amount,int intendSize) {
	boolean hasTabs = s.contains("\t");
	
	if(hasTabs) {
		InputOutput.println("AdjustIndent only supports white-space layouts text. this text has tabs!");
		return s;
	}
	
	// With amount -1 and intendSize 4, this calls removeSpaces(s, 4, true); amount 0 also goes
	// there and only rewrites the line breaks.
	if (amount>0) {
		return XUtils.startSpaces(s, amount*intendSize, true);
	} else {
		return XUtils.removeSpaces(s, -amount*intendSize, true);
	}
}
}
