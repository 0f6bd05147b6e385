package ch.dunes.vso.app.x509;

import ch.dunes.model.dunes.IContentApproval;

/**
 * A ContentApprovalField asks its delegate for a content approval.
 */
public interface ContentApprovalFieldDelegate {
	
	/**
	 * Called on every field update and signature check. The field passes itself, so one delegate
	 * can serve several fields.
	 */
	public IContentApproval  getContentApproval(ContentApprovalField  field);

}
