// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named document store in <directory>/<name>.cblite2/: one JSON file per document (file name = the
 * URL-encoded document id). Opened (created if missing) by the constructor; all documents are held in memory
 * as JSON text and every save/delete is written through to disk.
 */
public final class Database {
    private static final String EXTENSION = ".cblite2";
    private static final String DOC_SUFFIX = ".json";

    private final String name;
    private final File dir;
    private final TreeMap<String, String> docs = new TreeMap<>();
    private boolean open;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) { throw new IllegalArgumentException("name cannot be null or empty"); }
        if (config == null) { throw new IllegalArgumentException("config cannot be null"); }
        this.name = name;
        this.dir = new File(config.getDirectory(), name + EXTENSION);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create database directory " + dir);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String fileName = f.getName();
                if (!fileName.endsWith(DOC_SUFFIX)) { continue; }
                try {
                    String id = URLDecoder.decode(fileName.substring(0, fileName.length() - DOC_SUFFIX.length()), "UTF-8");
                    docs.put(id, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    throw new CouchbaseLiteException("Cannot read document file " + f, ex);
                }
            }
        }
        open = true;
    }

    String getName() { return name; }

    /** The stored document with this id, or null. */
    public synchronized Document getDocument(String id) {
        checkOpen();
        String json = docs.get(id);
        return json == null ? null : new Document(id, Json.read(json));
    }

    /** Creates or replaces the document with the given one's id. */
    public synchronized void save(MutableDocument document) throws CouchbaseLiteException {
        checkOpen();
        String json = Json.write(document.data);
        File target = fileFor(document.getId());
        File tmp = new File(dir, target.getName() + ".tmp");
        try {
            Files.write(tmp.toPath(), json.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new CouchbaseLiteException("Cannot save document " + document.getId(), ex);
        }
        docs.put(document.getId(), json);
    }

    /** Removes the document with the given one's id. */
    public synchronized void delete(Document document) throws CouchbaseLiteException {
        checkOpen();
        if (docs.remove(document.getId()) == null) {
            throw new CouchbaseLiteException("Document " + document.getId() + " not found");
        }
        File f = fileFor(document.getId());
        if (f.exists() && !f.delete()) {
            throw new CouchbaseLiteException("Cannot delete document file " + f);
        }
    }

    public synchronized void close() throws CouchbaseLiteException {
        open = false;
        docs.clear();
    }

    /** Closes the database and deletes its files. */
    public synchronized void delete() throws CouchbaseLiteException {
        close();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) { throw new CouchbaseLiteException("Cannot delete " + f); }
            }
        }
        if (dir.exists() && !dir.delete()) { throw new CouchbaseLiteException("Cannot delete " + dir); }
    }

    /** A snapshot of all documents (id order), each as a private copy of its properties. */
    synchronized List<Map<String, Object>> snapshot() throws CouchbaseLiteException {
        if (!open) { throw new CouchbaseLiteException("Database " + name + " is closed"); }
        List<Map<String, Object>> all = new ArrayList<>(docs.size());
        for (String json : docs.values()) { all.add(Json.read(json)); }
        return all;
    }

    private void checkOpen() {
        if (!open) { throw new IllegalStateException("Attempt to perform an operation on a closed database"); }
    }

    private File fileFor(String id) {
        try {
            return new File(dir, URLEncoder.encode(id, "UTF-8") + DOC_SUFFIX);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() { return "Database{" + name + "@" + dir + "}"; }
}
