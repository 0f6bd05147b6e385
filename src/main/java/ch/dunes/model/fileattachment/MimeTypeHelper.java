package ch.dunes.model.fileattachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME types of file extensions, and the extensions of MIME types, for the common types.
 */
public class MimeTypeHelper {

    /** Type of an extension it does not know. */
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /** MIME type, then its extensions, the usual one first. */
    private static final String[][] TYPES = {
            { "text/plain", "txt", "text", "log" }, { "text/html", "html", "htm" }, { "text/xml", "xml" },
            { "text/css", "css" }, { "text/csv", "csv" }, { "application/javascript", "js" },
            { "application/json", "json" }, { "application/pdf", "pdf" }, { "application/zip", "zip" },
            { "application/x-java-archive", "jar" }, { "application/x-gzip", "gz", "tgz" },
            { "application/x-tar", "tar" }, { "application/msword", "doc" }, { "application/vnd.ms-excel", "xls" },
            { "application/vnd.ms-powerpoint", "ppt" }, { "application/rtf", "rtf" },
            { "image/png", "png" }, { "image/gif", "gif" }, { "image/jpeg", "jpg", "jpeg", "jpe" },
            { "image/bmp", "bmp" }, { "image/svg+xml", "svg" }, { "image/x-icon", "ico" },
            { "image/tiff", "tif", "tiff" }, { "audio/mpeg", "mp3" }, { "audio/x-wav", "wav" },
            { "video/mpeg", "mpg", "mpeg" }, { "video/mp4", "mp4" }, { "application/x-shockwave-flash", "swf" },
            { DEFAULT_MIME_TYPE, "bin", "exe" } };

    /**
     * Built once, when the class loads. Only the constructor writes the maps.
     */
    private static final MimeTypeHelper SHARED = new MimeTypeHelper();

    private final Map<String, List<String>> extensionsByType = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> typeByExtension = new LinkedHashMap<String, String>();

    private MimeTypeHelper() {
        // Extensions in TYPES must be lower case and have no dot, since lookups lower-case the key
        // and match it exactly. An extension listed under two types would map to the later one.
        for (String[] type : TYPES) {
            List<String> extensions = new ArrayList<String>();
            for (int i = 1; i < type.length; i++) {
                extensions.add(type[i]);
                typeByExtension.put(type[i], type[0]);
            }
            // A type listed twice would replace its earlier list of extensions.
            extensionsByType.put(type[0], extensions);
        }
    }

    public static MimeTypeHelper getSharedHelper() {
        return SHARED;
    }

    /**
     * The type of the extension (any case), DEFAULT_MIME_TYPE when unknown.
     */
    public String getMimeTypeForFileExtension(String extension) {
        // The ENGLISH locale keeps the lower-casing the same everywhere; under a Turkish default,
        // "GIF" would become a dotless-i "gıf" and miss. ".jpg" with its dot finds nothing.
        String type = extension == null ? null : typeByExtension.get(extension.toLowerCase(Locale.ENGLISH));
        return type != null ? type : DEFAULT_MIME_TYPE;
    }

    /**
     * The extensions of the type, empty when unknown.
     */
    public Collection<String> getPossibleExtensions(String mimeType) {
        // The type is lower-cased too, so "IMAGE/PNG" finds "png".
        List<String> extensions = mimeType == null ? null : extensionsByType.get(mimeType.toLowerCase(Locale.ENGLISH));
        // Returns a copy, so a caller cannot change the table.
        return extensions != null ? new ArrayList<String>(extensions) : new ArrayList<String>();
    }

    /**
     * The usual extension of the type; for an unknown type its subtype without "x-" ("bin" when
     * it has none).
     */
    public String getFirstPossibleExtensions(String mimeType) {
        Collection<String> extensions = getPossibleExtensions(mimeType);
        if (!extensions.isEmpty()) {
            // The first extension listed in TYPES, such as "jpg" for "image/jpeg".
            return extensions.iterator().next();
        }
        int slash = mimeType == null ? -1 : mimeType.indexOf('/');
        // Null, no slash, or an empty subtype give "bin"; for example, "text/" gives "bin".
        if (slash < 0 || slash == mimeType.length() - 1) {
            return "bin";
        }
        String subtype = mimeType.substring(slash + 1);
        // "application/x-foo" gives "foo", and "video/webm" gives "webm". A subtype that is
        // exactly "x-" is kept as it is.
        return subtype.startsWith("x-") && subtype.length() > 2 ? subtype.substring(2) : subtype;
    }
}
