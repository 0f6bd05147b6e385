/*
 * Factory client listener that turns server events into updates on one application frame.
 * factoryJMSReceived dispatches on the message's "type" property: code 30 is logged, code 11
 * passes execution logs to the updates center, code 200 updates the inventory, and other codes,
 * including 210, do nothing. A lost connection shows a single error dialog and exits. Errors and
 * availability change the frame's message text, and object changes go to the debugger frame and
 * the updates center.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.model.client.VSOFactoryChangeToken;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientListener;
import ch.dunes.model.client.VSOFactoryMessage;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKModuleConverterHelper;
import ch.dunes.model.type.ConvertorContext;

import java.util.Collection;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VSOMessageProcessor implements VSOFactoryClientListener {
	private static final Logger LOG = LoggerFactory.getLogger(VSOMessageProcessor.class);
	private VSOApplicationFrame appFrame;
	/**
	 * Set on the first lost connection and never reset, so later loss events are ignored.
	 */
	private boolean inDisconnection;


	/**
	 * Create a new instance of VSOMessageProcessor
	 * 
	 * @param appFrame
	 */
	public VSOMessageProcessor(VSOApplicationFrame appFrame) {
		super();
		this.appFrame = appFrame;
	}

	/*******
	 * FACTORY CLIENT LISTENER
	 *******/

	public void factoryJMSReceived(final VSOFactoryClient factory,
			final VSOFactoryMessage message) {
		
		int type = message.getIntProperty("type");
		
		// VMA error
		if( type == 30 ){
			String text = message.getTextValue();
			int code = message.getIntProperty("errCode");
			String kind = message.getStringProperty("errKind");
			LOG.debug("Received VMA Error : ["+ code +"] - "+kind+"\n\t"+text);
			
			
		} else if( type == 210 ){
			//obsolete
			
		} else if( type == 11 ) {
			// execution log relay
			appFrame.getUpdatesCenter().registerExecutionLogUpdates((Collection)message.getObjectValue());
			
		} else if( type == 200 ){
			// broadcasted notifications
			
			final String changeOperation = message.getStringProperty("changeType");
			final String ownerId = message.getStringProperty("ownerId");
			final String ownerType = message.getStringProperty("ownerType");
			
			// A change to a finder owner clears the client cache and redefines the default SDK
			// module and custom types before the inventory handling below, so findForId uses fresh
			// definitions.
			if( ownerType != null && ownerType.endsWith(":_Finders") ){
				factory.clearCache();
				ScriptModuleApiHelper.defineDefaultSDKModuleInApi(factory);
				// force type definition
				SDKModuleConverterHelper.defineCustomTypes(factory);
			}
			
			if(appFrame.getInventory() != null ){
				// Inventory updates happen only while an inventory is open; the operation is
				// compared with equals, so these messages must carry changeType.
				if( changeOperation.equals("sdk-edit") ){
					Object objValue = message.getObjectValue();
					// A FinderResult is re-fetched by type and id; if the lookup fails, a warning
					// is logged and the FinderResult itself replaces the inventory entry.
					if( objValue instanceof FinderResult ){
						FinderResult fr = (FinderResult)objValue;
						try {
							objValue = factory.findForId(fr.getType(), fr.getId(), ConvertorContext.REMOTE_CONTEXT);
						} catch (Exception ex) {
							LOG.warn("Unable to find object type:'"+fr.getType()+"' - id:'"+fr.getId()+"' (Reason : "+ex.getMessage()+")");
						}
					}
					appFrame.getInventory().replaceDataObject(objValue);
					// if this is the selected object, refresh the selection
					Object sel = appFrame.getViewerPane().getSelection().getObject();
					int same = appFrame.getInventory().getViewerComparisonAdaptor().isSameObject(sel, objValue);
					// Only a result of 1 from isSameObject triggers a refresh of the current
					// selection.
					if( same == 1 ){
						appFrame.getViewerPane().scheduleSelectionRefresh();
					}
				} else if( changeOperation.equals("sdk-invalidate") ){
					Object target = message.getObjectValue();
					// When the message has no object, the ModuleInfo whose name equals ownerId is
					// used; if none matches, didModifyObject receives null.
					if( target == null ){
						try{
							for( ModuleInfo mi : factory.getAllModuleInfo() ){
								if( mi.getModuleName().equals(ownerId) ){
									target = mi;
									break;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					appFrame.getInventory().didModifyObject(target);
				} else if( changeOperation.equals("sdk-del") ){
					// Example: ownerId 'mod/42' gives realId '42'; without '/', indexOf returns -1
					// and the whole id is kept.
					String realId = ownerId.substring(ownerId.indexOf('/')+1);
					FinderResult placeholder = new FinderResult(ownerType, realId);
					appFrame.getInventory().didDeleteObject(placeholder);
				}
			}
			
		}
		
	}
	
	public void factoryConnectionLost(VSOFactoryClient factory, Exception ex) {
		if( !inDisconnection){
			inDisconnection = true;
			if( appFrame.isEditing() ){
				// an object being edited is not handled here
			} 
			// The dialog and exit run later on the Swing thread, not on the thread that reported
			// the loss.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					
					String title = appFrame.getResourceString("CONNECTION_LOST_TITLE");
					String header = appFrame.getResourceString("CONNECTION_LOST_HEADER");
					String text = appFrame.getResourceString("CONNECTION_LOST_TEXT");
					
					String[] actions = new String[] {
							appFrame.getResourceString("QUIT_ACTION")
					};
					int[] options = new int[]{
						-1
					};
					
					DunesDialog2.runErrorDialog(appFrame,title,header,text,actions,options);
					ex.printStackTrace();
					// The process exits with status 0 after the dialog, whatever choice was made.
					System.exit(0);
				}
			});
			
		}
	}
	
	public void factoryConnectionAvailable(VSOFactoryClient factory) {
		appFrame.setMessageText(appFrame.getResourceString("WORKING"));
	}
	
	public void factoryError(VSOFactoryClient factory, Exception ex) {
		appFrame.setMessageText(appFrame.getResourceString("ERROR") + " : "+ex.getMessage());
		ex.printStackTrace();
	}
	
	public void factoryObjectsChanged(VSOFactoryClient factory,
			VSOFactoryChangeToken token) {
		if( LOG.isTraceEnabled() ){
			LOG.trace("Object Changed : "+token.getOwner() + " op : "+token.getOperation()+" target : "+token.getChild());
		}
		// Debug locations reach the debugger frame only when one is open, while every token is
		// still registered with the updates center.
		if (token.getOwner() instanceof DebugLocation) {
			DebugLocation dl = (DebugLocation) token.getOwner();
			if( appFrame.getDebuggerFrame() != null ){
				appFrame.getDebuggerFrame().debugLocationChanged(dl);
			}
		}
		appFrame.getUpdatesCenter().registerObjectChanged(factory, token);
	}
}
