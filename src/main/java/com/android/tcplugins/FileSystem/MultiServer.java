package com.android.tcplugins.FileSystem;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main file "DAV" maps each connection name to a string value. Each connection also has its
 * own file, named "DAV:" followed by the name.
 */
public class MultiServer {
    // Name of the main preferences file, also the prefix of each connection's file:
    private static String prefsName = "DAV";

    private static String prefsFileName(String name) {
        return prefsName + ":" + name; //e.g. "DAV:LocalHost"
    }

    public static String getMainValue(ContextWrapper service, String key) {
        return service.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Commits key=value into the main file and returns null if that commit fails. Otherwise it
     * returns an editor for the file of the same name, which holds no changes yet.
     */
    public static SharedPreferences.Editor putMainValueAndGetEditor(ContextWrapper service, String key, String value) {
        SharedPreferences prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value);
                if (!editor.commit()) {
                    return null;
                }
            }
        }

        // Also return the new settings preferences file (possibly still uncreated):
        prefs = service.getSharedPreferences(prefsFileName(key), Context.MODE_PRIVATE);
        Editor editor = null;
        if (prefs != null) {
            editor = prefs.edit();
        }

        // This editor needs a commit()
        return editor;
    }

    public static boolean hasConnection(Service service, String connectionName) {
        SharedPreferences prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The tab-newline default tells a name that is missing apart from one stored with an empty
        // value. A stored value equal to it would read as missing.
        return (prefs != null && !prefs.getString(connectionName, "\t\n\t").equals("\t\n\t"));
    }

    public static SharedPreferences getConnectionPrefs(ContextWrapper service, String filename) {
        return service.getSharedPreferences(prefsFileName(filename), Context.MODE_PRIVATE);
    }

    public static String getConnectionValue(ContextWrapper service, String filename, String key) {
        SharedPreferences prefs = getConnectionPrefs(service, filename);
        // A missing key gives "", so null only means the file could not be opened.
        if (prefs != null)
            return prefs.getString(key, "");
        else
            return null;
    }

    public static String getValueOrNull(SharedPreferences prefs, String key) {
        if (prefs != null)
            return prefs.getString(key, "");
        else
            return null;
    }

    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    /**
     * This only stages the change, and nothing is written until the editor is committed. It always
     * returns true.
     */
    public static boolean putStringOrRemove(SharedPreferences.Editor editor, String key, String value) {
        if (value != null)
            editor.putString(key, value);
        else
            editor.remove(key);
        return true;
    }

    public static void setConnectionValue(ContextWrapper service, String filename, String key, String value) {
        SharedPreferences prefs = getConnectionPrefs(service, filename);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (value != null)
                editor.putString(key, value);
            else
                editor.remove(key);
            editor.commit();
        }
    }

    /**
     * The connection's own file is cleared before its name leaves the main file. The result is
     * that of the main-file commit, or true when no editor was available.
     */
    public static boolean deleteConnection(Service service, String connectionName) {
        // en: Remove the individual settings associated with this connection name.
        // ru: Удаляем индивидуальные настройки для этого подключения

        SharedPreferences prefs = getConnectionPrefs(service, connectionName);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }

        // en: Remove this connection name from the main settings file.
        // ru: Удаляем это имя подключения из основного файла настроек
        prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.remove(connectionName);
                return editor.commit();
            }
        }
        return true;
    }

    public static boolean renameConnection(Service service, String oldConnectionName, String newConnectionName) {
        SharedPreferences oldPrefs = getConnectionPrefs(service, oldConnectionName);
        SharedPreferences newPrefs = getConnectionPrefs(service, newConnectionName);
        if ((oldPrefs != null) && (newPrefs != null)) {
            Editor editor = newPrefs.edit();
            if (editor != null) {
                // Only String, Integer, Long, Boolean and Float values are copied; any other type,
                // such as a string set, is dropped.
                Map<String, ?> map = oldPrefs.getAll();
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    }
                }
                editor.commit();

                // Now copy the connection's entry in the main file to the new name:
                SharedPreferences prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                if (prefs != null) {
                    // A name missing from the main file is copied with the value "".
                    String type = getValueOrNull(prefs, oldConnectionName);
                    editor = prefs.edit();
                    if (editor != null) {
                        editor.putString(newConnectionName, type);
                        editor.commit();
                    }
                }

                // The old name's file and its main-file entry are left in place.
                return true;
            }
        }
        return false;
    }

    public static List listConnections(Service service) {
        SharedPreferences prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // We'll add the first item which refer to a creating of a new connection:
        // We don't store that name in prefs file.
        Map<String, ?> map = prefs.getAll();

        // Capacity is one more than the number of stored names, to hold the placeholder at index
        // 0.
        List<PluginItem> items = new ArrayList<PluginItem>(map.size() + 1);
        PluginItem item = new PluginItem();
        item.isDirectory = false;
        item.displayName = "<New connection>";
        item.path = " ";
        items.add(item);

        if (map.size() > 0) {
            for (String key : map.keySet()) {
                item = new PluginItem();
                item.isDirectory = false;
                item.displayName = key;
                item.attributes = 1;
                Object value = map.get(key);
                if (value instanceof String) {
                    // For a non-string value, path stays unset on this item.
                    item.path = ((String) value);
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Skips any run of leading slashes and returns up to the next slash. "//host/a/b" gives
     * "host", "host" gives "host", and "" or "/" gives "".
     */
    public static String getHostSegment(String path) {
        // Separating the first segment of the path (targeted to the connection host)
        // First, get the begin-index of it:
        int length = path.length();
        int start = 0;
        while (start < length && path.charAt(start) == '/') {
            start++;
        }
        // Next, find the end of this segment:
        int end = path.indexOf('/', start);
        if (end < 0)
            end = length;
        // Now, get the first-level path segment:
        return path.substring(start, end);
    }

    /**
     * Returns what follows the first segment, keeping its leading slash: "/host/a/b" gives "/a/b"
     * and "/host/" gives "/". With no further slash, end is one past the length, so substring
     * throws and "/host" gives "".
     */
    public static String getPathRemainder(String path) {
        // We need to separate the path from the first-level segment.
        // First, get the begin-index of it:
        int length = path.length();
        int start = 0;
        while (start < length && path.charAt(start) == '/') {
            start++;
        }
        // Next, find the end of this segment:
        int end = path.indexOf('/', start);
        if (end < 0)
            end = length + 1;
        // Now, get the rest of the path after the first-level segment:
        String res = "";
        try {
            res = path.substring(end);
        } catch (Exception e) {
            res = "";
        }
        return res;
    }

}
