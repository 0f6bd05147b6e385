package ch.dunes.vso.list;

/**
 * Use to control the selection uf Object in list panel
 */

public interface GenericListPanelAdaptor{

    /**
     * return true to allow , false if not
     */
    public boolean isElementSelectable(GenericListPanel listPanel, Object object);
}
