/*
 * Converts between URI strings and plugin objects for the SDK type. In remote mode both directions
 * go to SDKTypeConvertor_remote. Otherwise toObject parses the URI into type and id, checks
 * authorization if the context asks for it, and makes sure a plugin session exists for the
 * caller's session id. It then looks up the finder for the type and shapes the result by the
 * finder's linked script class. toString goes the other way: it resolves a type for the value,
 * converts the value to a FinderResult through the finder, and writes that result's URI. Finders
 * and active sessions are shared through the module factory.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKTypeConvertor_remote;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotAuthorizedConvertionException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

public class SDKTypeConvertor_server implements Convertor {

	/**
	 * Supplies finders by type name, and creates and tracks plugin sessions keyed by session id.
	 */
	private ModulesFactory moduleFactory;

	public SDKTypeConvertor_server(ModulesFactory moduleFactory) {
		this.moduleFactory = moduleFactory;
	}

	public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {

		if (value == null) {
			return null;
		}

		// Remote mode returns straight away, so everything below assumes local conversion with an
		// IVSOFactory.
		if (context.getMode() == ConvertorContext.Mode.Remote) {
			return new SDKTypeConvertor_remote().toObject(value, factory, context);
		}

		try {
			IVSOFactory vsoFactory = (IVSOFactory) factory;
			URI objectUri = new URI(value);
			String id = objectUri.getId();
			String type = objectUri.getDunesObjectName();

			// Authorization is checked before any session is created or finder is called, so a
			// refused object never reaches the plugin.
			this.checkAuthorized(type, id, vsoFactory, context);

			String sessionID = vsoFactory.getSessionID();
			SDKSession session = this.ensureSDKSession(vsoFactory, sessionID);

			SDKFinder finder = moduleFactory.getFinderForType(type);
			if (finder == null) {
				throw new ConvertorException("Cannot convert to object , reason : finder not found for type : " + type);
			}
			String scriptClass = finder.getLinkedScriptClass();
			Object fr = finder.findForId(session, id, context);
			// A missing object becomes a NotFoundObject that keeps the original string, which
			// toString writes back unchanged.
			if (fr == null) {
				return new NotFoundObject(type, value);
			}

			// The linked script class picks the returned form and is compared ignoring case: null
			// returns the raw finder result, "FinderResult" its converted result, "name" that
			// result's name entry, and "id" the URI id. Any other value triggers a second lookup
			// through fetchObject.
			if (scriptClass == null) {
				return fr;
			} else {

				if (scriptClass.equalsIgnoreCase("FinderResult")) {
					return finder.convertToResult(fr);
				} else if (scriptClass.equalsIgnoreCase("name")) {
					FinderResult finderResult = finder.convertToResult(fr);
					return finderResult.get("name");
				} else if (scriptClass.equalsIgnoreCase("id")) {
					return id;
				} else {
					Object javaObject = finder.fetchObject(session, id);
					return javaObject;

				}

			}

		} catch (MalformedURIException e) {
			// A string that does not parse as a URI converts to null rather than raising an error.
			return null;
		} catch (ConvertorException e) {
			// ConvertorExceptions raised above keep their own type and message instead of being
			// wrapped again below.
			throw e;
		} catch (Exception e) {

			throw new ConvertorException("Cannot convert to object , reason : " + e.getMessage(), e);
		}

	}

	/**
	 * Creates a plugin session only when the module factory has none active for this id. A
	 * client-side factory supplies its own token, and any other factory uses its user's input
	 * token. Each call returns a new SDKSession that holds only the id.
	 */
	private SDKSession ensureSDKSession(IVSOFactory vsoFactory, String sessionID) throws RemoteException, DunesServerException {
		if (!moduleFactory.hasActiveSession(sessionID)) {
			IUserToken token ;
			if (vsoFactory instanceof IVSOFactoryClient)
			{
				token = ((IVSOFactoryClient)vsoFactory).getToken();
		
			}
			else
			{
				token = (vsoFactory.getVSOUser()).getInputUserToken();
			}
			
			
			moduleFactory.createSDKSession(sessionID, token);

		}
		return new SDKSession(sessionID);
	}

	public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
		if (context.getMode() == ConvertorContext.Mode.Remote) {
			new SDKTypeConvertor_remote().toString(buffer, value, context);
		} else {


			try {

				String type = null;

				// The order of checks matters. A property bean names its own type, a FinderResult
				// and a NotFoundObject are written directly, and any other value gets the best
				// matching type for its class from the shared converter.
				if (value instanceof IPropertyBean) {
					type = ((IPropertyBean) value).getType();
				} else if (value instanceof FinderResult) {
					URI uri = URIGenerator.toUri((FinderResult) value);
					buffer.append(uri.toString());
					return;
				} else if (value instanceof NotFoundObject) {
					buffer.append(((NotFoundObject)value).getOriginalStringRepresentation());
					return;
				} else {
					type = TypeConverter.getSharedConverter().getBestMatchingTypeForClass(value.getClass());
				}

				if (type == null) {
					throw new ConvertorException("Unable to convert object, no sdk type defined for class : " + value);
				}
				SDKFinder finder = moduleFactory.getFinderForType(type);
				try {
					// The object is turned back into a FinderResult so that its URI can be built
					// the same way as for a FinderResult passed in directly.
					FinderResult fr = finder.convertToResult(value);
					URI uri = URIGenerator.toUri(fr);
					
					buffer.append(uri.toString());
				} catch (SDKFinderException e) {
					throw new ConvertorException("Unable to convert object, '" + value + "' plugin exception reason : " + e.getMessage());
				}



			} catch (ConvertorException e) {
				throw e;

			} catch (UnsupportedEncodingException e) {
				// An encoding failure is reported with only the value; the cause is not attached.
				throw new ConvertorException("Unable to convert object : " + value);
			} catch (Exception e) {
				throw new ConvertorException("Unable to convert object, '" + value + "' plugin unexcepted exception : " + e.getMessage());
			}



		}

	}

	/**
	 * Runs only when the context asks for authorized objects only. A refusal throws
	 * NotAuthorizedConvertionException, and a remote or server failure during the check becomes a
	 * ConvertorException that keeps the cause.
	 */
	protected void checkAuthorized(String type, String id, IVSOFactory factory, ConvertorContext context) throws ConvertorException {
		if (context.isAuthorizedOnly()) {
			try {
				if (!AuthorizationElementHelper.isAuthorized(factory, type, id)) {
					throw new NotAuthorizedConvertionException("User is not authorized to use object of type '" + type + "' , with id '" + id + "'");
				}
			} catch (RemoteException e) {

				throw new ConvertorException("Unable to check authorization, reason : " + e.getMessage(), e);
			} catch (DunesServerException e) {

				throw new ConvertorException("Unable to check authorization, reason : " + e.getMessage(), e);
			}
		}
	}
}
