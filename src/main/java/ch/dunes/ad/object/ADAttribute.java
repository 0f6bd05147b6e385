/*
 * Wraps one named attribute value of a directory entry as a leaf object with no children,
 * relations or lookups, tied to its parent entry.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IADAttribute;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.common.MSException;
import ch.dunes.common.object.Base;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.vso.sdk.api.HasChildrenResult;

import java.util.List;

public class ADAttribute extends Base implements IADAttribute {
	private final Object value;
	private final IADBase parent;
	
	public ADAttribute(String name, Object value, IADBase parent) {
		// The id joins the parent UUID, a fixed separator and the name, so one name under two
		// parents stays distinct; a null parent throws here.
		super(null, parent.getUUID() + "!@@$$!" + name,name,name,null);
		this.value = value;
		this.parent = parent;
	}


	@Override
	public String getStringValue()  {
		// A null value reads as an empty string, never null.
		if (value != null) {
			return value.toString();
		} else
			return "";
	}

@Override
public void refresh() {
}

@Override
public IBase getById(String typeName, List<String> id)throws MSException {
	return null;
}

@Override
public HasChildrenResult hasChildrenInRelation(String relationName){
	return HasChildrenResult.No;
}

@Override
public List<? extends IBase> findRelation(String relationName){
	return null;
}

@Override
public String getName() {
	return name;
}

@Override
public IBase getParent() {
	return parent;
}
}
