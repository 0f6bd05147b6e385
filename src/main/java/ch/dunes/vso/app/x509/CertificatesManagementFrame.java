/*
 * Shows a CertificatesPanel bound to a factory client in its own window, titled with the
 * connection URL. Bounds are restored from the default application's preferences when built and
 * saved under the same key on closing, with a centred 640x480 window as fallback. Each activation
 * of the window calls the panel's refresh().
 */
package ch.dunes.vso.app.x509;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class CertificatesManagementFrame
	extends JFrame
{
	protected Localizator _localizator;
	private CertificatesPanel certificatesPanel;

	public CertificatesManagementFrame(JFrame parent, IVSOFactoryClient factory)
	{
		_localizator = new Localizator(
			CertificatesPanel.class.getClassLoader(),"ch/dunes/vso/app/x509/CertificatePanel");
		// parent must not be null, since its icon is copied.
		setIconImage(parent.getIconImage());
		String title =
			_localizator.getResourceString("CERTIFICATES_MANAGER_TITLE") + " : " + factory.getConnectionUrl();
		setTitle( title );
		// Builds certificatesPanel before the listener exists, so windowActivated never sees it
		// null.
		initialize(factory);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Without a default application the bounds are not saved.
				if ( Application.getDefaultApplication() != null )
					Application.getDefaultApplication().setRectanglePreferences("CERTIFICATES_MANAGER_FRAME",getBounds());
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
				certificatesPanel.refresh();
			}
		});
	}

	public CertificatesPanel getCertificatesPanel()
	{
		return certificatesPanel;
	}

	protected void initialize( IVSOFactoryClient factory )
	{
		certificatesPanel = new CertificatesPanel();
		certificatesPanel.setFactory( factory );
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(certificatesPanel);
		Rectangle frame = null;
		if ( Application.getDefaultApplication() != null )
			frame = Application.getDefaultApplication().getRectanglePreference("CERTIFICATES_MANAGER_FRAME");
		if (frame != null)
			setBounds(frame);
		else
		{
			setSize(640,480);
			UIUtils.centerWindow(this);
		}
	}

}
