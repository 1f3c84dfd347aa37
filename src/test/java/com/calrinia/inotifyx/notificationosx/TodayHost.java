/*
 * Provides a ContentProvider that the Today-page tests register under a real authority and fill
 * with rows, grouped by URI path. query rebuilds a MatrixCursor on every call from the rows under
 * the requested path. It keeps only the requested columns and rows whose first selection word
 * matches the first argument. Rows must be added before the code under test queries, because the
 * cursor reflects the rows present at that moment.
 */
package com.calrinia.inotifyx.notificationosx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Today page tests' data: a content provider answering the app's contacts and calendar
 * queries from rows the test adds, by path, projection and a "column = ?" selection.
 */
public final class TodayHost {

    /**
     * Not instantiable; the class only holds the provider helper and the Rows type.
     */
    private TodayHost() {
    }

    /**
     * Robolectric creates and registers the provider under the authority and returns it, so rows
     * can be chained onto it.
     */
    public static Rows provider(String authority) {
        return Robolectric.buildContentProvider(Rows.class).create(authority).get();
    }

    public static class Rows extends ContentProvider {
        /**
         * Keyed by URI path such as "/events"; each row keeps its columns in insertion order.
         */
        private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

        /** Adds a row of column/value pairs under the path. */
        public Rows add(String path, Object... pairs) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Arguments alternate column name and value; an odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < pairs.length; i += 2) {
                row.put((String) pairs[i], pairs[i + 1]);
            }
            if (!tables.containsKey(path)) {
                tables.put(path, new ArrayList<Map<String, Object>>());
            }
            tables.get(path).add(row);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An unknown path gives an empty cursor rather than null.
            List<Map<String, Object>> rows = tables.containsKey(uri.getPath())
                    ? tables.get(uri.getPath()) : new ArrayList<Map<String, Object>>();
            // With no projection, the columns are those of the first row in their add order; an
            // empty table then has no columns.
            String[] columns = projection != null ? projection
                    : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : rows) {
                // Only the word before the first space is taken as the column, so "contact_id = ?"
                // filters on contact_id. Values are compared as strings against args[0], so "7"
                // matches both "7" and 7, and a missing column compares as "null"; the sort order
                // is ignored.
                if (selection != null && !args[0].equals(String.valueOf(row.get(selection.split(" ")[0])))) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Columns a row lacks are returned as null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; insert, delete, update and getType are
            // no-ops because the tests only read.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
