package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifierDynamic;

/**
 * The plug-in object the inventory tree of the chooser starts from.
 */
public class TQSDKRootObject extends TypeQualifierDynamic {

	public TQSDKRootObject() {
		// Given statically or by OGNL, for plug-in types only.
		super("sdkRootObject", "Root object of the tree", STATIC | OGNL, SCOPE_SDK, false);
	}
}
