package ch.dunes.model.pkg.impexp;

import ch.dunes.util.SizeHelper;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Describes a package file of the server library: where it is, its size, and the name and owner
 * read from its meta-inf.
 */
public class PackageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String filename;
    private final String name;
    private final String owner;
    private final long size;

    public PackageInfo(String filename, String name, String owner, long size) {
        this.filename = filename;
        this.name = name;
        this.owner = owner;
        this.size = size;
    }

    /**
     * @return the path of the package file on the server
     */
    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The value is boxed, so callers get a Long object; it is never null here because size is a
     * primitive.
     */
    public Long getSize() {
        return Long.valueOf(size);
    }

    /**
     * The size is read as bytes, and SizeHelper picks the unit of the readable text.
     */
    public String getReadableSize() {
        return SizeHelper.formatBytesSize(BigDecimal.valueOf(size));
    }
}
