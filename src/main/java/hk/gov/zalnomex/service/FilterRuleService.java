/*
 * Keeps the suspension-list filter state. A FilterRule holds three code lists, each a StringBuffer
 * of codes followed by "*" (e.g. "A*B*"), and separate on/off flags sit beside it; all of these
 * are saved as strings through AndroidUtil under keys built from TAG. The add and remove helpers
 * edit those buffers in place, saveFilterRule and loadLocalFilterRule move the rule to and from
 * JSON through JsonService, and doFilter and doCompletedFilter decide whether each WaterSuspension
 * passes. A list one character long or shorter counts as empty and places no limit.
 */
package hk.gov.zalnomex.service;

import android.content.Context;
import android.util.Log;

import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.util.AndroidUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FilterRuleService {

	public static final String TAG = "hk.gov.zalnomex.service.FilterRuleService";

	/**
	 * Each key is TAG plus a suffix with no separator, so TAG_RULE ends in
	 * "FilterRuleServicerule"; the same strings also serve as log tags.
	 */
	public static final String TAG_RULE = TAG + "rule";

	public static final String TAG_STATUS_TEST = TAG + "status1";

	public static final String TAG_STATUS = TAG + "status";
	
	public static final String TAG_STATUS_BOX = TAG + "box_status";

	public static final int I_STATUS = 30583;

	public static void saveFilterRule(Context context, FilterRule rule)
			throws JSONException {
		// The JSON is built before the "*" clean-up below, so the stored text keeps a lone "*" and
		// only the caller's rule object is changed by the clean-up.
		String filterRule = JsonService.getJsonFromFilterRule(rule);
		// A buffer holding just "*" (length 1) is emptied. A lone "*" is what removeSingleRule
		// leaves when it removes a code from an empty list.
		if (rule.waterType.length() < 2)
			if (rule.waterType.indexOf("*") != -1)
				rule.waterType.setLength(0);
		if (rule.wateStatus.length() < 2)
			if (rule.wateStatus.indexOf("*") != -1)
				rule.wateStatus.setLength(0);
		if (rule.suspensionType.length() < 2)
			if (rule.suspensionType.indexOf("*") != -1)
				rule.suspensionType.setLength(0);
		HashMap<String, String> obj = new HashMap<String, String>();
		Log.d(TAG_RULE, "save+" + filterRule);
		obj.put(TAG_RULE, filterRule);
		AndroidUtil.setMessageIntoXMl(context, obj);
	}

	@SuppressWarnings("unchecked")
	public static FilterRule loadLocalFilterRule(Context context)
			throws JSONException {
		FilterRule rule = null;
		HashMap<String, String> map = null;
		map = AndroidUtil.getMessagefromXML(context,
				null, TAG_RULE);
		String res = map.get(TAG_RULE);

		Log.d(TAG_RULE, "load+" + res);
		// The literal text "null" is treated like a missing entry. Together with the fallback for
		// a failed parse, this means the method always returns a rule, an empty one if nothing
		// usable was stored.
		if (res != null && !res.equals("null")) {
			rule = JsonService.getFilterRuleFromJson(res);
			if (rule == null)
				rule = new FilterRule("", "", "", false, false);
		} else {
			rule = new FilterRule("", "", "", false, false);
		}
		return rule;
	}

	public static void setFilterRule(boolean add, StringBuffer sources,
			String ruleCode) {
		if (add) {
			// Appends "code*" only when isContain does not report the code as present, so repeated
			// adds keep a single copy.
			if (!AndroidUtil.isContain(sources, ruleCode)) {
				sources.append(ruleCode + "*");
			}
		} else {
			// The content is copied first because sources is cleared before removeSingleRule reads
			// it.
			StringBuffer buffer = new StringBuffer();
			buffer.append(sources);
			sources.setLength(0);
			sources.append(removeSingleRule(buffer, ruleCode));
		}
	}

	public static void saveFilterStatusTest(Context context,
			HashMap<String, Boolean> status) throws JSONException {
		String res = JsonService.getJsonFromFilterStatus(status);
		// Clears the caller's map after serialising it, so a caller such as changeFilterStatusTest
		// must not use that map afterwards.
		status.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS_TEST, res);
		Log.e(TAG, "save status : " + res);
		AndroidUtil.setMessageIntoXMl(context, map);
	}

	public static final void saveFilterStatus(Context context, boolean status){
		// Stored as the text "true" or "false"; loadLocalFilterStatus turns any other value, or a
		// missing entry, into false.
		AndroidUtil.setStringIntoXMl(context, TAG_STATUS, String.valueOf(status));
	}
	
	public static final void saveCompletedStatus(Context context, boolean status){
		AndroidUtil.setStringIntoXMl(context, TAG_STATUS_BOX, String.valueOf(status));
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap<String, Boolean> loadLocalFilterStatusTest(
			Context context) throws JSONException {
		HashMap<String, Boolean> status = null;
		HashMap<String, String> map = null;
		map = AndroidUtil.getMessagefromXML(context,
				null, TAG_STATUS_TEST);
		String res = map.get(TAG_STATUS_TEST);
		Log.e(TAG, "save status : " + res);
		// A missing entry gives an empty, modifiable map, which setFilterStatusTest treats as
		// having nothing stored.
		if (res != null) {
			status = JsonService.getFilterStatusFromJson(res);
		} else {
			status = new HashMap<String, Boolean>();
		}
		return status;
	}

	public static Boolean loadLocalFilterStatus(Context context)
			throws JSONException {
		Boolean status = false;
		HashMap<String, String> map = null;
		map = AndroidUtil.getMessagefromXML(context,
				null, TAG_STATUS);
		String res = map.get(TAG_STATUS);
		if (res != null) {
			status = Boolean.valueOf(res);
		} else {
			status = false;
		}
		return status;
	}

	public static Boolean loadCompletedStatus(Context context)
			throws JSONException {
		Boolean status = false;
		HashMap<String, String> map = null;
		map = AndroidUtil.getMessagefromXML(context,
				null, TAG_STATUS_BOX);
		String res = map.get(TAG_STATUS_BOX);
		if (res != null) {
			status = Boolean.valueOf(res);
		} else {
			status = false;
		}
		return status;
	}
	
	public static void changeFilterStatusTest(Context context,
			String key, boolean status) throws JSONException {
		// A read-modify-write: it loads the whole stored map, changes one key and stores the map
		// back.
		HashMap<String, Boolean> localStatus = loadLocalFilterStatusTest(context);
		localStatus.put(key, status);
		saveFilterStatusTest(context, localStatus);
	}

	public static void setFilterStatusTest(Context context,
			HashSet<String> rules) throws JSONException {
		// Rebuilds the stored map so it holds exactly the given rules. Each rule keeps its stored
		// value if it has one, or else gets false, and stored keys not among the rules are
		// dropped. For example, stored {a=true, b=true} with rules {a, c} saves {a=true, c=false}.
		HashMap<String, Boolean> localStatus = loadLocalFilterStatusTest(context);
		HashMap<String, Boolean> filtedStatus = new HashMap<String, Boolean>();
		boolean tempFlag = false;
		// With nothing stored, every rule starts as false, the same result the loop below would
		// give.
		if (localStatus.size() < 1) {
			for (String rule : rules) {
				filtedStatus.put(rule, false);
			}
		} else {
			for (String rule : rules) {
				// each rule is checked against all stored entries
				Iterator<Map.Entry<String, Boolean>> its = localStatus.entrySet()
						.iterator();
				tempFlag = false;
				while (its.hasNext()) {
					Map.Entry<String, Boolean> entry = its.next();
					String entrKey = entry.getKey();
					boolean entrValue = entry.getValue();
					if (rule.equals(entrKey)) {
						tempFlag = true;
						filtedStatus.put(rule, entrValue);
					}
				}
				if (!tempFlag) {
					filtedStatus.put(rule, false);
				}
			}
		}

		saveFilterStatusTest(context, filtedStatus);
	}

	public static String removeSingleRule(StringBuffer sources,
			String ruleCode) {
		StringBuffer currentRule = new StringBuffer();
		List<String> rules = new ArrayList<String>();
		// split takes a regex, so "*" is escaped, and trailing empty strings are dropped. For
		// example, "A*B*C*" minus "B" gives the tokens A, B, C and the result "A*C*". An empty
		// source splits into one empty token, which is kept, so the result is "*".
		String[] temp = sources.toString().split("\\*");
		for (String single : temp) {
			rules.add(single);
		}
		for (String ru : rules) {
			if (!ru.equals(ruleCode))
				currentRule.append(ru + "*");
		}
		return currentRule.toString();
	}

	public static final boolean equalRule(String sourRule, String tarRule) {
		// Both strings are split on "*" exactly as in removeSingleRule; what counts as equal is
		// decided by AndroidUtil.compare.
		String[] sour = sourRule.split("\\*");
		String[] tar = tarRule.split("\\*");
		return AndroidUtil.compare(sour, tar);
	}

	public static boolean doFilter(WaterSuspension susp, FilterRule rule) {
		String stcode = susp.stcode;
		String wtcode = susp.wtcode;
		String ntcode = susp.ntcode;
		boolean waterTypeFlag = false, waterStatusFlag = false, suspensionTypeFlag = false, concernedCaseFlag = false;

		// More than one character means at least "X*". An empty or "*"-only list lets every code
		// through, while a list such as "F*" passes only suspensions whose wtcode isContain finds
		// in it.
		if (rule.waterType.toString().length() > 1) {
			waterTypeFlag = AndroidUtil.isContain(rule.waterType, wtcode);
		} else {
			waterTypeFlag = true;
		}

		if (rule.wateStatus.toString().length() > 1) {
			waterStatusFlag = AndroidUtil.isContain(rule.wateStatus, stcode);
		} else {
			waterStatusFlag = true;
		}
		if (rule.suspensionType.toString().length() > 1) {
			suspensionTypeFlag = AndroidUtil.isContain(rule.suspensionType,
					ntcode);
		} else {
			suspensionTypeFlag = true;
		}

		// The alert field matters only in concerned-case mode, and then only alert == 1 passes.
		if (rule.concernedCase) {
			concernedCaseFlag = susp.alert == 1;
		} else {
			concernedCaseFlag = true;
		}

		// All four tests must pass, so each list that is set narrows the result further.
		return waterTypeFlag && waterStatusFlag && suspensionTypeFlag && concernedCaseFlag;
	}
	
	public static boolean doCompletedFilter(WaterSuspension susp) {
		String stcode = susp.stcode;
		String date = susp.effectiveTime;
		
		// effectiveTime needs at least 11 characters in this branch and 10 in the other, or charAt
		// and substring throw StringIndexOutOfBoundsException. If index 4 holds the CJK year
		// character, the characters at 4, 7 and 10 become "-", "-" and a space, so "yyyy年MM月dd日…"
		// becomes "yyyy-MM-dd …". replace swaps every occurrence of each of those characters, not
		// only the one at that position.
		if(date.charAt(4)=='年'){
			date = date.replace(date.charAt(4), '-').replace(date.charAt(7), '-').replace(date.charAt(10), ' ');
		}else{
			// Otherwise the text is read as day, month and year at fixed offsets 0, 3 and 6, so
			// "dd/MM/yyyy" becomes "yyyy-MM-dd" and anything after index 10 is dropped.
			date = date.substring(6, 10)+"-"+date.substring(3, 5)+"-"+date.substring(0, 2);
		}
		
		boolean stcodeFlag = true;
		// Only status "C" is tested, and such a case returns false once its date is before today.
		// If the date cannot be parsed, stcodeFlag keeps its initial true.
		if(stcode.equals("C")){
		try {
			stcodeFlag = !AndroidUtil.isBeforeToday(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}else{
			stcodeFlag = true;
		}
		

		return stcodeFlag;
	}

	/**
	 * Appends each code that is not yet present, followed by "*", edits source in place and
	 * returns its new text. For example, "A*" plus ("A", "B") gives "A*B*" when isContain reports
	 * "A" as present.
	 */
	public static String addRule(StringBuffer source, String... rules) {
		for (int i = 0, lent = rules.length; i < lent; i++) {
			if (!AndroidUtil.isContain(source, rules[i])) {
				source.append(rules[i] + "*");
			}
		}
		return source.toString();
	}

	/**
	 * Removes the codes one at a time through removeSingleRule, rewriting source in place; for
	 * example, "A*B*C*" minus ("A", "C") gives "B*". With no codes given, source is left as it
	 * was.
	 */
	public static String removeRule(StringBuffer source, String... rules) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0, len = rules.length; i < len; i++) {
			buffer.setLength(0);
			buffer.append(source);
			source.setLength(0);
			source.append(removeSingleRule(buffer, rules[i]));
		}
		return source.toString();
	}

}
