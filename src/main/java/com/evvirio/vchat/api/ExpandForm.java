package com.evvirio.vchat.api;

import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

/** A data form whose fields are added by name with one value each. */
public class ExpandForm extends Form {

	public ExpandForm(String type) {
		super(type);
	}

	public void addDefaultField(String variable, String value) {
		FormField field = new FormField(variable);
		field.addValue(value);
		addField(field);
	}
}
