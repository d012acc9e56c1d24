package com.quaravex.nitro.managers;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.LiteCoreException;
import com.couchbase.lite.internal.core.C4Base;
import com.couchbase.lite.internal.core.C4Log;
import com.couchbase.lite.internal.core.k_2;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import app.codec.CodecHelper;

import app.couchbase.trusted.b0_2;
import app.couchbase.trusted.d_2;
import app.couchbase.trusted.e0_2;
import app.couchbase.trusted.f0_2;
import app.couchbase.trusted.g0_2;
import app.couchbase.trusted.h0_2;
import app.couchbase.trusted.j0_2;
import app.couchbase.trusted.k0_2;
import app.couchbase.trusted.m0_2;
import app.couchbase.trusted.m_2;
import app.couchbase.trusted.n0_2;
import app.couchbase.trusted.n_2;
import app.couchbase.trusted.o0_2;
import app.couchbase.trusted.o_2;
import app.couchbase.trusted.p_2;
import app.couchbase.trusted.q_2;
import app.couchbase.trusted.t_2;
import app.couchbase.trusted.u_2;
import app.couchbase.trusted.w_2;
import app.couchbase.trusted.x_2;
import app.couchbase.trusted.y_2;
import app.couchbase.trusted.z;

import o6.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import p2.c_2;

import state.ArticleState;

/**
 * Singleton around one process-wide database handle. All state is static, so every instance shares
 * mDatabase and mDatabaseName. n_2 errors are logged, and the method then returns null, an empty
 * list or -1 instead of throwing.
 */
public class DataManager {

    private static String mDatabaseName;
    private static p_2 mDatabase;
    /**
     * This is created eagerly when the class loads, so NitroApplication.instance must already be
     * set before DataManager is first touched.
     */
    private static DataManager ourInstance = new DataManager();

    public static DataManager getInstance() {
        return ourInstance;
    }

    /**
     * This overwrites the shared static name; init() opens whatever name was read here last.
     */
    public DataManager() {
        mDatabaseName = NitroApplication.instance.getSettingsManager().getDatabaseName();
    }

    /**
     * Callable more than once, as clearDatabase does: the runtime setup below runs once per
     * process, while the database handle is reopened on every call.
     */
    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        File filesDir = applicationContext.getFilesDir();
        File tempDir = applicationContext.getExternalFilesDir("CouchbaseLiteTemp");
        b0_2 delegate = new b0_2();
        // the database runtime is set up only once per process
        if (!c_2.c.getAndSet(true)) {
            c_2.e = false;
            AtomicReference contextRef = c_2.a;
            Context appContext = applicationContext.getApplicationContext();
            p1.x_2.k(appContext, "context");
            contextRef.set(new SoftReference<>(appContext));
            c_2.f = a_2.P(filesDir);
            a_2.P(tempDir);
            // The native library must be loaded before any C4Base or C4Log call below.
            System.loadLibrary("LiteCoreJNI");
            C4Base.debug(c_2.e);

            HashMap errorMessages = new HashMap<>();
            // A missing or malformed resource is only logged; setup continues with whatever
            // entries were read.
            try (InputStream stream = applicationContext.getResources().openRawResource(R.raw.errors)) {
                // "\\A" matches only at the start of input, so next() returns the whole stream as
                // one token.
                String json = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
                JSONObject errors = new JSONObject(json);
                Iterator<String> keys = errors.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    errorMessages.put(key, errors.getString(key));
                }
            } catch (IOException | JSONException ex) {
                s2.a_2.f(y_2.DATABASE, "Failed to load error messages", ex);
            }

            Map<String, y_2> domainNames = s2.a_2.a;
            x_2 log = d_2.k;
            c_2.b("Console logging not initialized");
            C4Log.forceCallbackLevel(((m_2) log.d).b);

            AbstractCollection allDomains = y_2.i;
            // Uses level 2 when no DEBUG entry is configured.
            Integer configuredLevel = s2.a_2.c.get(z.DEBUG);
            int level;
            if (configuredLevel != null) {
                level = configuredLevel;
            } else {
                level = 2;
            }
            // Every domain gets the same level. Ordinals 0 to 4 map to native domain name groups;
            // any other ordinal is logged and skipped.
            for (y_2 domain : (AbstractCollection<y_2>) allDomains) {
                switch (domain.ordinal()) {
                    case 0:
                        C4Log.setLevels(level, "DB");
                        break;
                    case 1:
                        C4Log.setLevels(level, "Query", "SQL");
                        break;
                    case 2:
                        C4Log.setLevels(level, "Sync", "SyncBusy");
                        break;
                    case 3:
                        C4Log.setLevels(level, "BLIP", "WS", "TLS");
                        break;
                    case 4:
                        C4Log.setLevels(level, "Listener");
                        break;
                    default:
                        s2.a_2.b(y_2.DATABASE, "Unexpected log domain: " + domain);
                        break;
                }
            }
            // Published only after the loop; unmodifiable, so readers cannot change it.
            s2.a_2.e = Collections.unmodifiableMap(errorMessages);

            x_2 consoleLog = d_2.k;
            c_2.b("Console logging not initialized");
            o2.a_2 console = (m_2) consoleLog.d;
            z infoLevel = z.INFO;
            // Raised to INFO so the version line below is logged, then lowered to WARNING. Each
            // check skips the native call when the level already matches.
            if (console.b != infoLevel) {
                console.b = infoLevel;
                C4Log.setCallbackLevel(infoLevel);
            }
            s2.a_2.b(y_2.DATABASE, "CBL-ANDROID Initialized: " + k_2.a());
            z warningLevel = z.WARNING;
            if (console.b != warningLevel) {
                console.b = warningLevel;
                C4Log.setCallbackLevel(warningLevel);
            }

            try {
                synchronized (c_2.d) {
                    C4Base.setTempDir(tempDir.getAbsolutePath());
                }
            } catch (LiteCoreException ex) {
                s2.a_2.f(y_2.DATABASE, "Failed to set c4TmpDir", ex);
            }
            r2.h_2.d = delegate;
        }

        q_2 config = new q_2();

        try {
            // On failure mDatabase keeps its previous value, which is null when called from
            // clearDatabase.
            mDatabase = new p_2(mDatabaseName, config);
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while initiating database with name: %1s and config: %2s, with error: %3s", mDatabaseName, config, ex);
        }
    }

    /**
     * Calls e() then d(), drops the handle and reopens under the same name through init(). Returns
     * false if any step throws.
     */
    public boolean clearDatabase() {
        try {
            mDatabase.e();
            mDatabase.d();
            // Cleared before init so that a failed reopen leaves null rather than the old handle.
            mDatabase = null;
            CodecHelper.logDebug("deleteAllDocuments: success");

            init(NitroApplication.instance);
            return true;
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while clearing database: %1s with error: %2s", mDatabaseName, ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            CodecHelper.logErrorFormatted("deleteAllDocuments: Failed to close and delete database.", ex);
        }

        return false;
    }

    /**
     * No stored document means nothing happens. A map without "id" is looked up as the string
     * "null".
     */
    public void deleteArticle(Map<String, Object> article) {
        try {
            t_2 doc =  mDatabase.g(String.valueOf(article.get("id")));
            if (doc != null) {
                try {
                    mDatabase.k(doc, true);
                } catch (n_2 deleteError) {
                    // Errors for which n_2.b returns true are ignored; all others reach the outer
                    // catch and are logged.
                    if (!n_2.b(deleteError)) {
                        throw deleteError;
                    }
                }
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while deleting document in database: %1s with error: %2s", mDatabaseName, ex);
        }
    }

    /**
     * Returns null when no document has this id. The cast throws ClassCastException if the
     * properties are not a HashMap.
     */
    public HashMap<String, Object> getArticleById(String id) {
        t_2 doc = mDatabase.g(id);

        if (doc != null) {
            Map<String,Object> map = doc.j().j();
            return (HashMap<String, Object>) map;
        }

        CodecHelper.logWarningFormatted("No document found for article id %1s : ", id);
        return null;
    }

    /**
     * Filters on appIdentifier against packageName with operator 4, the same one getArticlesBy
     * uses. Returns the first row's properties, which the row keys by database name. Returns null
     * when no row matches or on error.
     */
    public Map<String, Object> getArticleByPackageName(String packageName) {
        try {
            n0_2[] selectResults = {n0_2.a()};
            m0_2 select = new m0_2(selectResults);
            p1.x_2.k(mDatabase, "database");
            o_2.a_2 source = new o_2.a_2(mDatabase);
            w_2 query = new w_2(select, source);
            j0_2 property = u_2.b("appIdentifier");
            u_2.c_2 value = new u_2.c_2(packageName);
            u_2.b_2 condition = new u_2.b_2(property, value, 4);
            k0_2 filter = new o0_2(query, condition).b().e();
            if (filter != null) {
                return (Map<String, Object>) filter.e().get(mDatabaseName);
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by package name from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return null;
    }

    /**
     * Returns -1 when the article is not stored or has no downloadProgress. A non-numeric value
     * throws NumberFormatException.
     */
    public int getArticleDownloadProgress(HashMap<String, Object> article) {
        HashMap<String, Object> currentData = getArticleById(String.valueOf(article.get("id")));
        if (currentData != null) {
            String downloadProgress = Utils.findStringRecursive("downloadProgress", currentData);
            if (!TextUtils.isEmpty(downloadProgress)) {
                return Integer.valueOf(downloadProgress);
            }
        }

        return -1;
    }

    /**
     * Returns every document, latest insertionDate first, each tagged with localProvider
     * "downloads".
     */
    public ArrayList<HashMap> getArticles() {
        ArrayList<HashMap> items = new ArrayList<>();
        try {
            n0_2[] selectResults = {n0_2.a()};
            m0_2 what = new m0_2(selectResults);
            p1.x_2.k(mDatabase, "database");
            o_2.a_2 source = new o_2.a_2(mDatabase);
            w_2 query = new w_2(what, source);
            h0_2[] orderings = new h0_2[1];
            h0_2.a_2 byInsertionDate = new h0_2.a_2(u_2.b("insertionDate"));
            // not ascending
            byInsertionDate.b = false;
            orderings[0] = byInsertionDate;

            for (k0_2 r : new g0_2(query, Arrays.asList(orderings)).b()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.e().get(mDatabaseName);
                map.put("localProvider", "downloads");

                items.add(map);
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return items;
    }

    /**
     * An empty list means either no match or a failed query; callers cannot tell which.
     */
    public ArrayList<HashMap<String, Object>> getArticlesBy(String field, Object value) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            n0_2[] selectResults = {n0_2.a()};
            m0_2 where = new m0_2(selectResults);
            p1.x_2.k(mDatabase, "database");
            o_2.a_2 source = new o_2.a_2(mDatabase);
            w_2 query = new w_2(where, source);

            u_2.b_2 condition = new u_2.b_2(u_2.b(field), new u_2.c_2(value), 4);
            o0_2 filtered = new o0_2(query, condition);

            for (k0_2 r : filtered.b()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.e().get(mDatabaseName);
                items.add(map);
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by %s field with %s value from database: %1s with error: %2s", field, value, mDatabaseName, ex);
        }


        return items;
    }

    public List<HashMap<String, Object>> getArticlesByState(int state) {
        return getArticlesBy("articleState", state);
    }

    public List<HashMap<String, Object>> getPendingPurchaseArticles() {
        return getArticlesByState(ArticleState.PENDING_PURCHASE);
    }

    public List<HashMap<String, Object>> getDownloadingArticles() {
        return getArticlesByState(ArticleState.SUBSCRIPTION_IN_PROGRESS);
    }

    /**
     * The query keeps rows where downloadProgress compares with 0 under operator 5, ordered latest
     * insertionDate first. The loop then keeps rows for the current user only.
     */
    public ArrayList<HashMap<String, Object>> getUserDownloadingArticles() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            // built but not applied to the query; rows are matched by uuid in the loop below
            u_2.b_2 expressionFilter = new u_2.b_2(u_2.b("uuid"), new u_2.c_2(NitroApplication.instance.getSettingsManager().userUuid.f()), 4);
            Integer noProgress = 0;
            u_2.b_2 expressionFilter2 = new u_2.b_2(u_2.b("downloadProgress"), new u_2.c_2(noProgress), 5);

            n0_2[] selectResults = {n0_2.a()};
            m0_2 where = new m0_2(selectResults);
            p1.x_2.k(mDatabase, "database");
            o_2.a_2 source = new o_2.a_2(mDatabase);
            w_2 query = new w_2(where, source);
            o0_2 filtered = new o0_2(query, expressionFilter2);

            h0_2[] orderings = new h0_2[1];
            h0_2.a_2 byInsertionDate = new h0_2.a_2(u_2.b("insertionDate"));
            // not ascending
            byInsertionDate.b = false;
            orderings[0] = byInsertionDate;

            for (k0_2 r : new g0_2(filtered, Arrays.asList(orderings)).b()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.e().get(mDatabaseName);
                map.put("localProvider", "downloads");
                // This is a substring match on String.valueOf(uuid), so any stored value that
                // contains the user's uuid passes.
                if (String.valueOf(map.get("uuid")).contains(NitroApplication.instance.getSettingsManager().userUuid.f())) {
                    items.add(map);
                }
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return items;
    }

    public boolean isArticleSaved(String id) {
        return getArticleById(id) != null;
    }

    /**
     * Merges into an existing document with the same id: incoming keys overwrite and other stored
     * keys are kept. Otherwise a new document is created. isOnlineRequired is never stored.
     */
    public void storeArticle (Map<String, Object> article) {
        Map<String, Object> article2 = NitroApplication.instance.getApplicationManager().addCustomDataToArticle(article);
        article2.remove("isOnlineRequired");

        try {
            t_2 doc =  mDatabase.g(String.valueOf(article2.get("id")));
            t_2 docToSave;
            if (doc != null) {
                // takes the document's lock before copying it
                synchronized (doc.d) {}
                docToSave = new f0_2(doc);

                HashMap<String, Object> data = (HashMap<String, Object>) doc.j().j();
                // The order matters: stored data comes first, then article2 is laid over it, so
                // incoming values win.
                data.putAll(article2);

                ((e0_2) docToSave.j()).m(data);
            } else {
                // A map without "id" creates a document with id "null".
                docToSave = new f0_2(null, String.valueOf(article2.get("id")), null);
                ((e0_2) docToSave.j()).m(article2);
            }

            try {
                mDatabase.k(docToSave, false);
            } catch (n_2 saveError) {
                if (!n_2.b(saveError)) {
                    throw saveError;
                }
            }
        } catch (n_2 ex) {
            CodecHelper.logErrorFormatted("Failed while saving document in database: %1s with error: %2s", mDatabaseName,  ex);
        }
    }

    /**
     * This writes progress into the caller's map before saving.
     */
    public void storeArticleDownloadProgress(HashMap<String, Object> article, int progress) {
        article.put("downloadProgress", progress);
        storeArticle(article);
    }

    /**
     * Each article is saved on its own; an n_2 failure on one is logged and the rest are still
     * saved.
     */
    public void storeArticles(List<HashMap<String, Object>> articles) {
        for (Map<String, Object> d : articles) {
            storeArticle(d);
        }
    }
}
