/*
 * Copies one WebView from the source side to the target side for commit or update, or deletes the
 * local WebView for delete. Commit uses local as source and remote as target, and update reverses
 * them. The source content and version history are loaded, copied onto the existing or new target,
 * and imported through the target factory, which is then told of the inserted object.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewHelper;

public class Synch_WebView extends SynchronizerProcess
{
	public Synch_WebView(Synchronizer synch)
	{
		super(synch);
	}

	/**
	 * Synchronizes two WebViews.
	 * <p>TODO: handle SynchronizerAction.merge action
	 * 
	 * @param local Local WebView.
	 * @param remote Remote WebView.
	 * @param action SynchronizerAction type.
	 */
	@Override
	public void synchronize(Object local, Object remote, SynchronizerAction action) throws SynchronizerException
	{
		WebView wLocal = (WebView)local;
		WebView wRemote = (WebView)remote;
		WebView s = null;
		WebView t = null;
		IVSOFactoryClient fs = null;
		IVSOFactoryClient ft = null;
		
		try 
		{
			// Each WebView is paired with the factory of its own side, so the signature and the
			// import use the right connection.
			if (action == SynchronizerAction.commit)
			{
				s = wLocal;
				fs = synchronizer.getLocalFactory();
				t = wRemote;
				ft = synchronizer.getRemoteFactory();
			}
			else if (action == SynchronizerAction.update)
			{
				s = wRemote;
				fs = synchronizer.getRemoteFactory();
				t = wLocal;
				ft = synchronizer.getLocalFactory();
			}
			else if (action == SynchronizerAction.delete)
			{
				((IVSOFactoryClient)wLocal.getFactory()).deleteWebView(wLocal);
			}

			// s stays null for delete, none and merge, so those actions import nothing.
			if (s != null)
			{
				// Content and history items are loaded before cloning because the target receives
				// copies of them.
				s.loadContent();
				s.getVersionHistory().loadItemsContent();
			
				if (t != null)
				{
					t.loadContent();
					t.getVersionHistory();

					WebViewHelper.cloneWebView(s, t);
				}
				else
				{
					// There is no target on that side, so a fresh WebView with the source id and
					// initialized content is built for the clone to fill.
					t = new WebView(s.getId());
					t.initWebViewContent();
					
					WebViewHelper.cloneWebView(s, t);
				}
			
				VersionHistory vh = new VersionHistory(null);
				vh.setVersionHistoryItems(s.getVersionHistory().getVersionHistoryItems());
				t.getWebViewContent().setContent(s.getWebViewContent().getContent());
				
				ContentSignature cs = createFakeContentSignature(s.getWebViewContent(), fs);
				// The import returns the stored WebView, which replaces t so the insertion notice
				// refers to it.
				t = ft.importWebView(t, t.getWebViewContent(), vh, cs);
				
				ft.getServerObject().objectInserted(t);
			}
		}
		catch (Exception ex)
		{
			throw new SynchronizerException(ex);
		}
	}

}
