package ch.dunes.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class StandInDocumentationTest {

    /** The PDF takes the pages its lines need, escapes its text, and its table points at each object. */
    @Test
    void writesAReadablePdf() {
        List<String[]> lines = new ArrayList<String[]>();
        lines.add(new String[] { "Workflow Backup (daily)", "bold" });
        for (int i = 0; i < 60; i++) {
            lines.add(new String[] { "line " + i });
        }
        String pdf = new String(StandInDocumentation.pdf(lines), StandardCharsets.ISO_8859_1);

        assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
        assertTrue(pdf.contains("/Count 2 "));
        assertTrue(pdf.contains("/F2 10 Tf (Workflow Backup \\(daily\\)) Tj"));
        Matcher table = Pattern.compile("xref\n0 (\\d+)\n0000000000 65535 f \n((?:\\d{10} 00000 n \n)+)").matcher(pdf);
        assertTrue(table.find());
        String[] offsets = table.group(2).split("\n");
        assertEquals(Integer.parseInt(table.group(1)) - 1, offsets.length);
        for (int i = 0; i < offsets.length; i++) {
            assertTrue(pdf.startsWith((i + 1) + " 0 obj\n", Integer.parseInt(offsets[i].substring(0, 10))));
        }
        int start = Integer.parseInt(pdf.substring(pdf.indexOf("startxref\n") + 10, pdf.indexOf("\n%%EOF")));
        assertTrue(pdf.startsWith("xref", start));
    }
}
