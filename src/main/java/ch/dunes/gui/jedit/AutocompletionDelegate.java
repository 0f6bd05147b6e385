/*
 * Supplies completion candidates for a context string and the text typed so far.
 */
package ch.dunes.gui.jedit;

public interface AutocompletionDelegate
{
	public java.util.Collection<AutocompletionItem> getPossibleCompletion(String completionContext, String enteredText);	
}
