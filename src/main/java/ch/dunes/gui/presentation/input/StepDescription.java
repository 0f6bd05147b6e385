/*
 * Holds a step's description paragraphs in order. Blank text is ignored, each new paragraph goes
 * in front, and readers get a read-only view.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepDescription {

	private List<String> descriptionParagraphs = new ArrayList<>();
	
	public void insertLeadingParagraph(String text){
		if (!StringUtil.isBlank(text)) {
			descriptionParagraphs.add(0, text);
		}
	}

	public List<String> getEffectiveParagraphs() {
		return Collections.unmodifiableList(descriptionParagraphs);
	}

}
