package com.ralvaria.jdbc;

/**
 * Registered properties for URL and Connection
 * 
 *
 */
public enum RDSADriverPropertyInfo {
	DASNode  ("Node name of DAS Server (from URL)", DONT_EDIT.me), 
	user     ("Windows Domain user on DAS Node "), 
	password (" - not displayed here - , default DCA=REUSE is the preferred method"),
	ProviderString ("(from URL). In Version 1 to be passed from DAS to OLEDB Provider", DONT_EDIT.me),
	/**
	 * Only the digits 0 to 5 pass testValue; "6" or "-1" are rejected.
	 */
	LogLevel   ("0 (SEVERE) to 5 (FINEST)", new String[]{"0", "1", "2", "3", "4", "5"}), 
	LogFile ("Path and file name"),
	LogConsole ("Logging to Console window: Yes/No", new String[]{"Yes", "True", "true" }),
	DCA    ("INIT / REUSE / SAVE / file name"),
	Library ("Overwrites environment variable PI_RDSA_LIB (cannot mix in multiple connections)");
	
	private final String desc; 
	private final boolean optional;
	private final String[] choices;
			
	/**
	 * Associate string with enum value
	 * @param desc
	 */
	RDSADriverPropertyInfo(String desc) {
		this.desc = desc;
		// Every constructor marks the property optional.
		this.optional = true;
		this.choices = null;
	}
	/**
	 * Constructor for array of choices
	 * @param desc Description
	 * @param choices Values to choose from
	 */
	RDSADriverPropertyInfo(String desc, String[] choices) {
		this.desc = desc;
		this.optional = true;
		this.choices = choices;
	}
	/**
	 * Description shown but not to be edited
	 * @param desc
	 * @param dont_edit
	 */
	RDSADriverPropertyInfo(String desc, DONT_EDIT dont_edit) {
		this.desc = desc;
		this.optional = true;
		// Choices come from DONT_EDIT, so testValue accepts only those values for these entries.
		this.choices = DONT_EDIT.getString();	
	}
	String getDescriptor() {
		return desc;
	}
	boolean isOptional() {
		return optional;
	}
	String[] getChoices() {
		return choices;
	}
	/**
	 * Check if v is in list (ignoring case)
	 * @param v String to check
	 * @return true => in list , false => not found
	 */
	public boolean testValue (String v) {
		// With no choice list any value passes, null included; with a list, null never matches.
		if (choices == null) return true;
		for (String cmp: choices) {
			// Case is ignored, so "YES" passes for LogConsole, and its "True" and "true" accept
			// the same values.
			if (cmp.equalsIgnoreCase(v)) 
				return true;
		}
		return false;
	}
}
