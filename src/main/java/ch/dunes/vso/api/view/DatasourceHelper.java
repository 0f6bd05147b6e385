/*
 * Builds a new tree of BrowsableTreeNode from a ViewDatasource for the API browser. The root's
 * children come in four sorted groups: types, objects with any extra ones, one node per SDK
 * module, then enumerations. An object node gets child nodes for its constructors, attributes,
 * methods and events; other descriptions become leaves. Inside a module, an entry that throws is
 * printed and skipped, while a failure at root level leaves the method before anything is
 * returned.
 */
package ch.dunes.vso.api.view;

import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableComparator;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.ConstructorDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.EventDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.TypeDescription;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class DatasourceHelper {
	
	
	/**
	 * Each call builds a new root, so a tree returned earlier does not change under its caller.
	 */
	public static BrowsableTreeNode getRootTreeNodeForObjects(ViewDatasource datasource, Vector added) {
		BrowsableTreeNode root = new BrowsableTreeNode();
		// Locking serializes the builds, which sort the datasource's own vectors in place.
		synchronized (DatasourceHelper.class) {
			
			// Objects and types are copied before sorting, so their source vectors keep their
			// order.
			Vector objectDescriptions =new Vector(datasource.getAllObjects());
			Vector typeDescriptions = new Vector(datasource.getAllTypes());
			
			// Extra descriptions are merged before the sort, so they sit among the datasource
			// objects by comparator order rather than at the end.
			if(added != null) {
				objectDescriptions.addAll(added);
			}
			
			Collections.sort(typeDescriptions, new BrowsableComparator());
			Collections.sort(objectDescriptions, new BrowsableComparator());
			Iterator iter;
			
			for (iter = typeDescriptions.iterator(); iter.hasNext();) {
				TypeDescription td = (TypeDescription) iter.next();
				appendTypeDescription(td, root);
			}
			
			for (iter = objectDescriptions.iterator(); iter.hasNext();) {
				BrowsableDescription bd = (BrowsableDescription)iter.next();
				appendBrowsableDescription(bd, root);
			}
			
			// Module
			Vector skdModules = datasource.getAllSKDModules();
			// Unlike objects and types, the module vector is sorted as returned by the datasource,
			// with no copy.
			Collections.sort(skdModules, new BrowsableComparator());

			for (iter = skdModules.iterator(); iter.hasNext();) {
				SDKModule mod = (SDKModule)iter.next();
				BrowsableTreeNode etn = new BrowsableTreeNode(mod);
				root.add(etn);

				Vector tds = new Vector( mod.getTypeDescriptions() );
				Collections.sort(tds, new BrowsableComparator());
				for (Iterator iterator = tds.iterator(); iterator.hasNext();) {
					TypeDescription td = (TypeDescription) iterator.next();
					// Catching per entry lets one broken description drop out while the rest of
					// the module's tree is still built.
					try {
						appendTypeDescription(td, etn);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				Vector ods = new Vector( mod.getObjectDescriptions() );
				Collections.sort(ods, new BrowsableComparator());
				for (Iterator iterator = ods.iterator(); iterator.hasNext();) {
					BrowsableDescription bd = (BrowsableDescription) iterator.next();
					try {
						appendBrowsableDescription(bd, etn);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				Vector enums = new Vector( mod.getEnumerationDescriptions() );
				Collections.sort(enums, new BrowsableComparator());
				for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
					EnumerationDescription ed = (EnumerationDescription) iterator.next();
					try {
						appendEnumerationDescrption(ed, etn);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			
			// Enumerations
			Vector enumDescriptions = datasource.getAllEnumerations();
			// The enumeration vector is also sorted without a copy.
			Collections.sort(enumDescriptions, new BrowsableComparator());
			for (iter = enumDescriptions.iterator(); iter.hasNext();) {
				EnumerationDescription ed = (EnumerationDescription) iter.next();
				appendEnumerationDescrption(ed, root);
			}
			
		}
		
		return root;
	}
	
	private static void appendEnumerationDescrption(EnumerationDescription ed, BrowsableTreeNode node) {
		BrowsableTreeNode etn = new BrowsableTreeNode(ed);
		node.add(etn);
	}
	
	private static void appendTypeDescription(TypeDescription td, BrowsableTreeNode node) {
		BrowsableTreeNode etn = new BrowsableTreeNode(td);
		node.add(etn);
	}
	
	private static void appendBrowsableDescription(BrowsableDescription bd, BrowsableTreeNode node) {
		BrowsableTreeNode otn = new BrowsableTreeNode(bd);
		node.add(otn);

		// Only object descriptions get children, grouped in this fixed order; the order of the
		// objects themselves comes from the caller's sort.
		if (bd instanceof ObjectDescription) {
			ObjectDescription od = (ObjectDescription) bd;
			Vector constructors = od.getConstructors();
			// These member vectors come from the description and are sorted without a copy, so
			// repeated builds reorder the same vectors.
			Collections.sort(constructors, new BrowsableComparator());

			Iterator iterator = constructors.iterator();
			while (iterator.hasNext()) {
				ConstructorDescription cd = (ConstructorDescription) iterator.next();
				BrowsableTreeNode mtn = new BrowsableTreeNode(cd);
				otn.add(mtn);
			}

			Vector attribs = od.getAttributes();
			Collections.sort(attribs, new BrowsableComparator());

			Iterator iterator1 = attribs.iterator();
			while (iterator1.hasNext()) {
				AttributeDescription ad = (AttributeDescription) iterator1.next();
				BrowsableTreeNode atn = new BrowsableTreeNode(ad);
				otn.add(atn);
			}

			Vector methods = od.getMethods();
			Collections.sort(methods, new BrowsableComparator());

			Iterator iterator2 = methods.iterator();
			while (iterator2.hasNext()) {
				MethodDescription md = (MethodDescription) iterator2.next();
				BrowsableTreeNode mtn = new BrowsableTreeNode(md);
				otn.add(mtn);
			}

			Vector events = od.getEvents();
			Collections.sort(events, new BrowsableComparator());

			Iterator iterator3 = events.iterator();
			while (iterator3.hasNext()) {
				EventDescription ed = (EventDescription) iterator3.next();
				BrowsableTreeNode mtn = new BrowsableTreeNode(ed);
				otn.add(mtn);
			}
		}
	}
}
