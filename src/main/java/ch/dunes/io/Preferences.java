package ch.dunes.io;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * A named set of user preferences (string values by key), kept as a properties file NAME.prefs in
 * the user's preferences directory: the "ch.dunes.preferences.dir" system property, else
 * ".dunes" in the user's home. Lists, rectangles and colours are stored as strings through the
 * compute and extract helpers.
 */
public class Preferences {

    public static final String DIRECTORY_PROPERTY = "ch.dunes.preferences.dir";

    private final String name;
    private final Properties values = new Properties();

    public Preferences(String name) {
        this.name = name;
    }

    /**
     * @param createDirs create the preferences directory when it is missing
     * @return the file of that name in the preferences directory
     * @throws FileNotFoundException if the directory is missing and could not be created
     */
    public static File getPreferencesFile(boolean createDirs, String fileName) throws FileNotFoundException {
        String dir = System.getProperty(DIRECTORY_PROPERTY);
        File folder = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".dunes");
        if (createDirs && !folder.isDirectory() && !folder.mkdirs()) {
            throw new FileNotFoundException("Unable to create preferences directory " + folder.getAbsolutePath());
        }
        return new File(folder, fileName);
    }

    private File getFile(boolean createDirs) throws FileNotFoundException {
        return getPreferencesFile(createDirs, name + ".prefs");
    }

    /**
     * Replaces the values in memory with those of the file; a missing file leaves none.
     */
    public synchronized void load() throws IOException {
        // Cleared first, so keys dropped from the file do not survive a reload.
        values.clear();
        File file = getFile(false);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                values.load(in);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Writes all values to the file, creating the directory when needed.
     */
    public synchronized void store() throws IOException {
        // The whole file is rewritten from the values in memory.
        OutputStream out = new FileOutputStream(getFile(true));
        try {
            values.store(out, "Preferences " + name);
        } finally {
            out.close();
        }
    }

    public String get(String key) {
        return values.getProperty(key);
    }

    public void put(String key, String value) {
        // Properties rejects a null value; use remove to clear a key.
        values.setProperty(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * Stores a list of values under one key.
     */
    public void putAll(String key, String[] list) {
        put(key, computePreferences(list));
    }

    public void putAll(String key, Collection<?> list) {
        String[] items = new String[list.size()];
        int i = 0;
        for (Object o : list) {
            // A null element becomes the text "null".
            items[i++] = String.valueOf(o);
        }
        putAll(key, items);
    }

    /**
     * @return the list stored under key, or null when the key has no value
     */
    public String[] getAll(String key) {
        return extractPreferences(get(key));
    }

    /**
     * Joins values with ';', escaping ';' and '\' inside them with a '\'.
     */
    public static String computePreferences(String[] list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            // A null item is stored as empty text and reads back as "".
            String item = list[i] == null ? "" : list[i];
            for (int j = 0; j < item.length(); j++) {
                char c = item.charAt(j);
                // {"a;b", "c\"} gives a\;b;c\\.
                if (c == ';' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of {@link #computePreferences(String[])}; null gives null and "" an empty list.
     */
    public static String[] extractPreferences(String value) {
        if (value == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        // A list holding one empty item is also stored as "", so it reads back as an empty list.
        if (value.length() == 0) {
            return new String[0];
        }
        StringBuilder item = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash at the very end has nothing to escape and is kept as is.
            if (c == '\\' && i + 1 < value.length()) {
                item.append(value.charAt(++i));
            } else if (c == ';') {
                result.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        // The last item is added after the loop, so "a;" gives "a" and "".
        result.add(item.toString());
        return result.toArray(new String[result.size()]);
    }

    /**
     * @return "x,y,width,height"
     */
    public static String computeRectanglePreferences(Rectangle r) {
        return r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /**
     * @return the rectangle written by computeRectanglePreferences, or null if the value is not
     *         one
     */
    public static Rectangle extractRectanglePreferences(String value) {
        // Needs exactly four whole numbers, with spaces around them allowed: "10, 20, 300, 200".
        int[] v = parseInts(value, 4, 4);
        return v == null ? null : new Rectangle(v[0], v[1], v[2], v[3]);
    }

    /**
     * @return "red,green,blue", with ",alpha" added for a translucent colour; null for null
     */
    public static String computeColorPreferences(Color c) {
        if (c == null) {
            return null;
        }
        String s = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
        // Alpha is written only when it is not 255, so opaque colours keep three values.
        return c.getAlpha() == 255 ? s : s + "," + c.getAlpha();
    }

    /**
     * @return the colour written by computeColorPreferences, or null if the value is not one
     */
    public static Color extractColorPreferences(String value) {
        int[] v = parseInts(value, 3, 4);
        if (v == null) {
            return null;
        }
        try {
            // Color throws for a component outside 0 to 255; such a value gives null.
            return new Color(v[0], v[1], v[2], v.length == 4 ? v[3] : 255);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int[] parseInts(String value, int min, int max) {
        if (value == null) {
            return null;
        }
        // split drops trailing empty parts, so "1,2,3," counts as three parts and is accepted.
        String[] parts = value.split(",");
        if (parts.length < min || parts.length > max) {
            return null;
        }
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }
}
