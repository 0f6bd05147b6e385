package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.workflow.editor.BindingVariable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

/**
 * Drag and drop wrapper for one BindingVariable, offered in a single flavor.
 */
public class BindingVariableTransferable implements Transferable {

	
	/**
	 * Transient, so it is left out when the transferable itself is serialized; the stream flavor
	 * writes the variable separately.
	 */
	private transient BindingVariable variable;

	// the supported data types
    private DataFlavor flavors[] =  {VisualDNDHelper.BINDING_VARIABLE};

    
    /**
     * A null variable leaves the field null, and the transfer data is then null.
     */
    public BindingVariableTransferable(BindingVariable variable) {
    	if(variable != null) {
            this.variable = variable;
        }
    }

    public BindingVariableTransferable(BindingVariableTransferable transferable) {
    	this.variable = transferable.variable;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data 
     * can be provided in.  The array should be ordered according to preference
     * for providing the data (from most richly descriptive to least descriptive).
     * @return an array of data flavors in which this data can be transferred
     */
    public DataFlavor[] getTransferDataFlavors() {
        // returning flavors itself would allow client code to modify
        // our internal behavior
        return flavors.clone();
    }

    /**
     * Returns whether or not the specified data flavor is supported for
     * this object.
     * @param flavor the requested flavor for the data
     * @return boolean indicating whether or not the data flavor is supported */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean b = false;
        for (int i=0; i<flavors.length; i++) {
            if (flavor.equals(flavors[i])) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns an object which represents the data to be transferred.  The class
     * of the object returned is defined by the representation class of the flavor.
     *
     * @param flavor the requested flavor for the data
     * @see DataFlavor#getRepresentationClass
     * @exception IOException                if the data is no longer available
     *              in the requested flavor.
     * @exception UnsupportedFlavorException if the requested data flavor is
     *              not supported.
     */
    public Object getTransferData(DataFlavor flavor) 
                 throws UnsupportedFlavorException, IOException {
        if (flavor.equals(VisualDNDHelper.BINDING_VARIABLE)) {
        	// If the flavor's representation class is an InputStream, the variable is serialized
        	// into an in-memory stream; otherwise the object itself is returned.
        	if (InputStream.class.equals(flavor.getRepresentationClass())) {
            	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            	ObjectOutputStream objStream = new ObjectOutputStream(outStream);
            	objStream.writeObject(this.variable);
            	objStream.close();
            	return new ByteArrayInputStream(outStream.toByteArray());
        	}
        	else {
        		return this.variable;
        	}
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
		
	public boolean isCorrect() {
		return true;
	}

	public BindingVariable getBindingVariable() {
		return this.variable;
	}

	/**
	 * Makes a new wrapper that shares the same variable object, which is not copied.
	 */
	public static BindingVariableTransferable transfert(BindingVariableTransferable transferable) {
		return new BindingVariableTransferable(transferable);
	}	
}
