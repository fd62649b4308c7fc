// Stand-in for the maker's Opal choice item: a button's instruction and its explanation.
package org.eclipse.nebula.widgets.opal.dialog;

public class ChoiceItem {

	private String instruction;
	private String text;

	public ChoiceItem(String instruction, String text) {
		this.instruction = instruction;
		this.text = text;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getText() {
		return text;
	}
}
