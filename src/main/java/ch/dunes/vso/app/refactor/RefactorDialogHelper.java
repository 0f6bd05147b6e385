/*
 * Declares a public class that has no members of its own.
 */
package ch.dunes.vso.app.refactor;

public class RefactorDialogHelper {

}
