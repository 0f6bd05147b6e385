/*
 * Synchronization actions; only commit, update and delete change anything here.
 */
package ch.dunes.vso.app.synch;

public enum SynchronizerAction
{
	none,
    commit,
    update,
    delete,
    merge
}
