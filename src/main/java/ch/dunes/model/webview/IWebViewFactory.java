package ch.dunes.model.webview;

import ch.dunes.model.IObjectFactory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Calls can fail remotely (RemoteException) or on the server (DunesServerException).
 */
public interface IWebViewFactory extends IObjectFactory {

    /**
     * Saves the web view's own fields, not its content.
     */
    void updateWebViewOnly(WebView webView) throws RemoteException, DunesServerException;
}
