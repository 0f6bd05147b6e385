/*
 * Turns a server exception into an error dialog with localized text and a single OK button. The
 * message is chosen by the exception's type: bad credentials, missing authorization, or any other
 * failure, which shows the exception's own localized message.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.util.BadCredentialsException;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.vso.app.VSOLoginDialog;
import ch.dunes.vso.sdk.api.IUserToken;

public class ExecutionExceptionHandler 
{
	/**
	 * Strings come from the VSO resource bundle, loaded through the login dialog's class loader.
	 */
	private final static Localizator LOCALIZATOR = new Localizator(VSOLoginDialog.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");

	public static void handlerException(DunesServerException e, IUserToken token)
	{
		if(e instanceof BadCredentialsException) 
		{
			DunesDialog2.runErrorDialog(null, LOCALIZATOR.getResourceString("ERROR_LOGIN"), LOCALIZATOR.getResourceString("ERROR_LOGIN"), LOCALIZATOR.getResourceString("ERROR_LOGIN_DETAIL"), new String[] { LOCALIZATOR.getResourceString("OK_BUTTON") }, new int[] { 0 } );
		} 
		else if(e instanceof NotAuthorizedException) 
		{
			// The detail text is formatted with the token's principal, so token must be non-null
			// on this path; the other two branches never read it.
			DunesDialog2.runErrorDialog(null, LOCALIZATOR.getResourceString("NOT_AUTHORIZED_TITLE"), LOCALIZATOR.getResourceString("NOT_AUTHORIZED"), LOCALIZATOR.getResourceString("NOT_AUTHORIZED_DETAIL", new Object[] { token.getPrincipal() }), new String[] { LOCALIZATOR.getResourceString("OK_BUTTON") }, new int[] { 0 } );
		} 
		else 
		{
			DunesDialog2.runErrorDialog(null, LOCALIZATOR.getResourceString("WORKFLOW_UNABLE_EXECUTE_TITLE"), LOCALIZATOR.getResourceString("WORKFLOW_UNABLE_EXECUTE_HEADER"), e.getLocalizedMessage(), new String[] { LOCALIZATOR.getResourceString("OK_BUTTON") }, new int[] { 0 } );
		}
	}
}
