/*
 * Serializable, mutable set of filter criteria: three StringBuffer texts for water type, status
 * and suspension type, plus new-case and concerned-case flags. changeFilter overwrites all five in
 * place, and claerRule empties them by calling changeFilter. equals compares two rules with help
 * from FilterRuleService.equalRule, and enableFilter reports whether any criterion is active.
 */
package hk.gov.zalnomex.model;

import android.util.Log;

import hk.gov.zalnomex.service.FilterRuleService;

import java.io.Serializable;

public class FilterRule implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These buffers are edited in place, never replaced, so a reference to one stays valid after
	 * changeFilter.
	 */
	public StringBuffer waterType;
	public StringBuffer wateStatus;
	public StringBuffer suspensionType;
	public boolean newCase;
	public boolean concernedCase;
	
	public FilterRule(String waterTypes, String waterStatuses, String suspensionTypes, boolean newCase, boolean concernedCase){
		// Here a null argument throws NullPointerException, because the StringBuffer constructor
		// needs a string. Later, changeFilter appends the text null instead.
		this.waterType = new StringBuffer(waterTypes);
		this.wateStatus = new StringBuffer(waterStatuses);
		this.suspensionType = new StringBuffer(suspensionTypes);
		this.newCase = newCase;
		this.concernedCase = concernedCase;
	}
	
	public void changeFilter(String waterTypes, String waterStatuses, String suspensionTypes, boolean newCase, boolean concernedCase) {
		// Emptying before appending replaces the old text. Appending alone would concatenate, e.g.
		// A followed by B would give AB.
		waterType.setLength(0);
		wateStatus.setLength(0);
		suspensionType.setLength(0);
		waterType.append(waterTypes);
		wateStatus.append(waterStatuses);
		suspensionType.append(suspensionTypes);
		this.newCase = newCase;
		this.concernedCase = concernedCase;
	}
	
	public void claerRule(){
        // Logs at error level before resetting, then leaves empty texts and both flags false.
        Log.e("FilterRule", " : clear");
		changeFilter("","","",false,false);
	}
	
	// Returns true when no part of the two rules differs
	@Override
	public boolean equals(Object o) {
		// Compares the three texts through FilterRuleService.equalRule and the concernedCase flags
		// by their string forms true or false. Any mismatch returns false.
		FilterRule fr = (FilterRule) o;
		if(
			!FilterRuleService.equalRule(this.waterType.toString(),fr.waterType.toString()) ||
			!FilterRuleService.equalRule(this.wateStatus.toString(),fr.wateStatus.toString()) ||
			!FilterRuleService.equalRule(this.suspensionType.toString(),fr.suspensionType.toString()) ||
			 !String.valueOf(this.concernedCase).equals( String.valueOf(fr.concernedCase) )
		){
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Joins the five parts with single spaces. For example, water type 1,2, empty status,
		// empty suspension type, newCase false and concernedCase true give "1,2   false true" with
		// three spaces after the comma part.
		return 	this.waterType.toString() + " " + 
				this.wateStatus.toString() + " " + 
				this.suspensionType.toString() + " " + 
				String.valueOf(this.newCase) + " " + 
				String.valueOf(this.concernedCase);
	}

	public boolean enableFilter(){
		// A text counts only when it is longer than one character, so a lone "1" does not enable
		// the filter, while "12" or either flag does. After claerRule every text is empty and both
		// flags are false, so this returns false.
		return this.waterType.length() > 1 || this.wateStatus.length() > 1 || this.suspensionType.length() > 1 || this.concernedCase || this.newCase ;
	}
	
}
