/*
 * Shows a modal dialog listing every lock the server reports, and lets the user release one or go
 * to the locked object. The lock array fetched from the client factory feeds an anonymous
 * GenericListPanel, which resolves each lock's URI to a model object for the resource column,
 * searches on the description and caches display names for sorting. An unlock button releases the
 * selected lock remotely and reloads the whole list. Choosing a row selects the resolved object in
 * the viewer pane and hides the dialog. A failure while fetching locks or building the dialog goes
 * to the frame's error handler.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.locking.LockingInfo;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.URI;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VSOListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class Action_ShowActiveLocks
{
	public static void showLockingInformations( final VSOApplicationFrame applicationFrame )
	{
		final VSOFactoryClient factory = applicationFrame.getClientFactory();
		try
		{
			// Fetched once up front; after this the list is only fetched again when an unlock
			// runs.
			LockingInfo[] locks = factory.getAllLockingInfo();
			GenericListPanel listPanel = new GenericListPanel()
			{
				@Override
				protected String[] getColumnsTitle()
				{
					return new String[] { "Resource", "Information" };
				}
				// Both information methods return empty arrays, so no key/value detail is supplied
				// for any lock.
				@Override
				protected String[] getInformationKeys( Object value )
				{
					return new String[] {};
				}
				@Override
				protected String[] getInformationValues( Object value )
				{
					return new String[] {};
				}
				// Resolves the lock's URI on every call, remotely, so a resolution failure is only
				// printed and leaves the object null. Column 0 then yields an icon-and-name pair,
				// or an empty string when nothing resolved; any other column yields the lock's
				// description.
				@Override
				protected Object getObjectValue( Object value, int column )
				{
					LockingInfo lock = (LockingInfo) value;
					String uri = lock.getUri();
					Object locked = null;
					if ( uri != null )
					{
						try
						{
							locked = URIGenerator.fromUri( new URI( uri ), factory, new ConvertorContext( ConvertorContext.Mode.Remote ) );
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if ( column == 0 )
					{
						if ( locked != null )
							return new Object[] { VSOListPanel.getIconValue(locked), ModelObjectInfo.getSharedInfo().getDisplayableName( locked ) };
						else
							return "";
					}
					else
						return lock.getDescription();
				}
				// Search matches only against the description, not against the resolved resource
				// name shown in column 0.
				@Override
				protected boolean matchSearch( Object value, String string )
				{
					return matchInputString( ((LockingInfo)value).getDescription(), string );
				}
				// The displayed resource name of each lock, resolved once for sorting.
				private final Map<LockingInfo, String> shownNames = new HashMap<LockingInfo, String>();
				@Override
				protected Comparable getComparisonValue( int column, Object object )
				{
					// The description column sorts by description; the resource column sorts by the
					// displayed name of the resolved resource, looked up only the first time.
					if ( column == 1 )
						return ((LockingInfo)object).getDescription();
					String name = shownNames.get( object );
					if ( name == null )
					{
						Object cell = getObjectValue( object, 0 );
						// Reads the name from the pair built by getObjectValue; an unresolved lock
						// gives an empty name, and that empty name is cached as well, so its URI
						// is not resolved again.
						name = cell instanceof Object[] ? String.valueOf( ((Object[])cell)[1] ) : "";
						shownNames.put( (LockingInfo)object, name );
					}
					return name;
				}
			};
			String title = applicationFrame.getResourceString("LOCKED_RESOURCE_DIALOG");
			final JDialog f = new JDialog(applicationFrame, title, true);
			f.getContentPane().setLayout(new BorderLayout());
			f.getContentPane().add(listPanel, BorderLayout.CENTER);
			// The dialog is still hidden here; it only appears at setVisible(true) at the end.
			listPanel.setElements( Arrays.asList(locks) ) ;
			
			JPanel modePanel = new JPanel(new BorderLayout());
			JButton okButton = UIUtils.createButton( new AbstractAction( applicationFrame.getResourceString( "CLOSE_ACTION" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					f.dispose();
				}
			});
			
			AbstractAction unlockAction = 
				new AbstractAction(applicationFrame.getResourceString("UNLOCK_SELECTION_BUTTON"))
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							// Unlocks the selected row, then re-fetches every lock from the server
							// instead of dropping one row, so the list reflects the server's
							// current state. A failure is only printed and the dialog keeps the
							// old list.
							LockingInfo locked = (LockingInfo)listPanel.getSelectedElement();
							factory.unlockRemote( locked );
							LockingInfo[] locks = factory.getAllLockingInfo();
							listPanel.setElements( Arrays.asList(locks) );
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}
				};
			// Starts enabled before any row is selected; listPanelSelectionChanged later ties it
			// to whether a row is selected.
			unlockAction.setEnabled(true);
			JButton unlockSelectedButton = UIUtils.createButton( unlockAction );
			modePanel.add(unlockSelectedButton, BorderLayout.WEST);
			modePanel.add(okButton, BorderLayout.EAST);
			modePanel.setBorder(new CompoundBorder(new SoloLineBorder(SwingConstants.TOP, UIUtils.dunesGrayBorder), new EmptyBorder(4, 4, 4, 4)));

			f.getContentPane().add(modePanel, BorderLayout.SOUTH);
			listPanel.addListPanelListener( new ListPanelListener()
			{
				public void listPanelDidSelect( ListPanelEvent e )
				{
					// Resolves the chosen lock the same way getObjectValue does; only when an
					// object comes back is it selected in the viewer pane and the dialog hidden,
					// otherwise the dialog stays open.
					LockingInfo lock = (LockingInfo) e.getElement();
					if ( lock != null )
					{
						String uri = lock.getUri();
						Object locked = null;
						if ( uri != null )
						{
							try
							{
								locked = URIGenerator.fromUri( new URI( uri ), factory, new ConvertorContext( ConvertorContext.Mode.Remote ) );
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
						if ( locked != null )
						{
							VSOViewerHelper.setSelectedObject( applicationFrame.getViewerPane(), locked );
							// Hiding the modal dialog lets the blocking setVisible(true) call
							// below return; the dialog is hidden here, not disposed.
							f.setVisible( false );
						}
					}
				}
				public void listPanelSelectionChanged( ListPanelEvent e )
				{
					if ( e.getElement() != null)
					{
						unlockAction.setEnabled( true );
					}
					else
					{
						unlockAction.setEnabled( false );
					}
				}
			});
			
			f.setSize(600, 440);
			UIUtils.centerWindow( f );
			// Blocks here until the modal dialog is closed or hidden.
			f.setVisible(true);
		}
		catch (Exception e)
		{
			applicationFrame.errorHandle( e );
		}
	}
}
