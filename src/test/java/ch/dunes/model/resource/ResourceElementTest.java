/*
 * Checks that a resource element stores its raw bytes unchanged, decodes them with a given
 * charset, and copies its name, MIME type and content into another element.
 */
package ch.dunes.model.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ResourceElementTest {

    @Test
    void contentIsStoredAndCopiedWithItsMimeType() throws Exception {
        ResourceElement source = new ResourceElement("r1");
        source.setName("style.css");
        source.setMimeType("text/css");
        // initContent runs first so that getResourceElementContent has a content object to take
        // the bytes.
        source.initContent();
        byte[] bytes = "body { color: red; } \u00e9".getBytes(StandardCharsets.UTF_8);
        source.getResourceElementContent().setContent(bytes);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // store writes the exact bytes, including the two UTF-8 bytes of é, and getStringContent
        // decodes them back with the named charset.
        source.store(out);
        assertArrayEquals(bytes, out.toByteArray());
        assertEquals("body { color: red; } \u00e9", ResourceElementHelper.getStringContent(source, "UTF-8"));

        ResourceElement target = new ResourceElement("r2");
        target.initContent();
        // The target keeps its own id "r2" but takes the name, MIME type and content. The content
        // is an equal but separate array.
        ResourceElementHelper.cloneResourceElement(source, target);
        assertEquals("text/css", target.getMimeType());
        assertEquals("style.css", target.getName());
        assertEquals("r2", target.getId());
        assertArrayEquals(bytes, target.getResourceElementContent().getContent());
        assertNotSame(bytes, target.getResourceElementContent().getContent());
    }
}
