/*
 * Stores articles as documents in one local Couchbase Lite database and reads them back as maps,
 * keyed by the article's "id" turned into a string. Loading the class builds the shared instance,
 * and its constructor reads the database name from the settings manager, so
 * NitroApplication.instance must be ready before the class is first touched. init(Context) must
 * then run before any other method, because every read and write goes through the static mDatabase
 * handle that it opens. Writes merge into any existing document with the same id. Queries select
 * whole rows and unwrap each one through the database name.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.From;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.Select;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.Where;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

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

import com.quaravex.nitro.ArticleState;

/**
 * Singleton around one process-wide database handle. All state is static, so every instance shares
 * mDatabase and mDatabaseName. CouchbaseLiteException errors are logged, and the method then returns null, an empty
 * list or -1 instead of throwing.
 */
public class DataManager {

    /**
     * Written by the constructor and read by init and by every query, which looks up each row
     * under this name.
     */
    private static String mDatabaseName;
    private static Database mDatabase;
    /**
     * Built when the class loads, so the constructor has set mDatabaseName before any static
     * method body, init included, runs.
     */
    private static DataManager ourInstance = new DataManager();

    public static DataManager getInstance() {
        return ourInstance;
    }

    /**
     * Each call overwrites the shared static name, so a second instance would change the name that
     * later init and query calls use.
     */
    public DataManager() {
        mDatabaseName = NitroApplication.instance.getSettingsManager().getDatabaseName();
    }

    /**
     * Opens or creates the database named mDatabaseName with default settings; on failure the
     * error is logged and mDatabase keeps its previous value, which is null on first use.
     */
    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        // the database runtime is set up (once per process) by the library itself
        CouchbaseLite.init(applicationContext);

        DatabaseConfiguration config = new DatabaseConfiguration();

        try {
            mDatabase = new Database(mDatabaseName, config);
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while initiating database with name: %1s and config: %2s, with error: %3s", mDatabaseName, config, ex);
        }
    }

    /**
     * Closes then deletes the database, drops the handle and reopens under the same name through init(). Returns
     * false if any step throws.
     */
    public boolean clearDatabase() {
        try {
            mDatabase.close();
            mDatabase.delete();
            mDatabase = null;
            CodecHelper.logDebug("deleteAllDocuments: success");

            // Reopening under the same name gives a new, empty database, so later calls work
            // against that database instead of the closed handle.
            init(NitroApplication.instance);
            return true;
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while clearing database: %1s with error: %2s", mDatabaseName, ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            CodecHelper.logErrorFormatted("deleteAllDocuments: Failed to close and delete database.", ex);
        }

        return false;
    }

    /**
     * Looks the document up by String.valueOf(article.get("id")), the same key storeArticle saves
     * under; if no document has that id, nothing is deleted and nothing is logged.
     */
    public void deleteArticle(Map<String, Object> article) {
        try {
            Document doc =  mDatabase.getDocument(String.valueOf(article.get("id")));
            if (doc != null) {
                mDatabase.delete(doc);
            }
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while deleting document in database: %1s with error: %2s", mDatabaseName, ex);
        }
    }

    /**
     * Returns the stored document's properties as a map, or null after logging a warning when no
     * document has this id.
     */
    public HashMap<String, Object> getArticleById(String id) {
        Document doc = mDatabase.getDocument(id);

        if (doc != null) {
            Map<String,Object> map = doc.toMap();
            return (HashMap<String, Object>) map;
        }

        CodecHelper.logWarningFormatted("No document found for article id %1s : ", id);
        return null;
    }

    public Map<String, Object> getArticleByPackageName(String packageName) {
        try {
            // SelectResult.all() returns each row as a map with a single entry keyed by the
            // database name, which is why the row is unwrapped with get(mDatabaseName) below.
            SelectResult[] selectResults = {SelectResult.all()};
            Select select = QueryBuilder.select(selectResults);
            DataSource source = DataSource.database(mDatabase);
            From query = select.from(source);
            Expression property = Expression.property("appIdentifier");
            Expression value = Expression.value(packageName);
            Expression condition = property.equalTo(value);
            // Only the first matching row is read; next() returns null when no document has this
            // appIdentifier, and the method then returns null.
            Result filter = query.where(condition).execute().next();
            if (filter != null) {
                return (Map<String, Object>) filter.toMap().get(mDatabaseName);
            }
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by package name from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return null;
    }

    /**
     * Reads the stored copy, not the passed map, so progress set on the map but never stored is
     * not seen. For example, a stored downloadProgress of 42 returns 42. When no document has this
     * id, or no non-empty value is found, the result is -1.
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

    public ArrayList<HashMap> getArticles() {
        ArrayList<HashMap> items = new ArrayList<>();
        try {
            SelectResult[] selectResults = {SelectResult.all()};
            Select what = QueryBuilder.select(selectResults);
            DataSource source = DataSource.database(mDatabase);
            From query = what.from(source);
            Ordering[] orderings = new Ordering[1];
            // not ascending
            Ordering byInsertionDate = Ordering.property("insertionDate").descending();
            orderings[0] = byInsertionDate;

            for (Result r : query.orderBy(orderings).execute()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.toMap().get(mDatabaseName);
                // The "localProvider" tag is added to the returned map only and is not written
                // back to the database.
                map.put("localProvider", "downloads");

                items.add(map);
            }
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return items;
    }

    /**
     * Matches documents whose field equals value exactly; with no match or on a query error the
     * list is empty, never null.
     */
    public ArrayList<HashMap<String, Object>> getArticlesBy(String field, Object value) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            SelectResult[] selectResults = {SelectResult.all()};
            Select where = QueryBuilder.select(selectResults);
            DataSource source = DataSource.database(mDatabase);
            From query = where.from(source);

            Expression condition = Expression.property(field).equalTo(Expression.value(value));
            Where filtered = query.where(condition);

            for (Result r : filtered.execute()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.toMap().get(mDatabaseName);
                items.add(map);
            }
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by %s field with %s value from database: %1s with error: %2s", field, value, mDatabaseName, ex);
        }


        return items;
    }

    /**
     * Passes the int as the query value, so it matches documents whose articleState was stored as
     * that number.
     */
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
     * The query keeps rows where downloadProgress is greater than 0, ordered latest
     * insertionDate first. The loop then keeps rows for the current user only.
     */
    public ArrayList<HashMap<String, Object>> getUserDownloadingArticles() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            // built but not applied to the query; rows are matched by uuid in the loop below
            Expression expressionFilter = Expression.property("uuid").equalTo(Expression.value(NitroApplication.instance.getSettingsManager().userUuid.getValue()));
            // A value of 0 means no progress, so only articles that have started downloading pass
            // the query.
            Integer noProgress = 0;
            Expression expressionFilter2 = Expression.property("downloadProgress").greaterThan(Expression.value(noProgress));

            SelectResult[] selectResults = {SelectResult.all()};
            Select where = QueryBuilder.select(selectResults);
            DataSource source = DataSource.database(mDatabase);
            From query = where.from(source);
            Where filtered = query.where(expressionFilter2);

            Ordering[] orderings = new Ordering[1];
            // not ascending
            Ordering byInsertionDate = Ordering.property("insertionDate").descending();
            orderings[0] = byInsertionDate;

            for (Result r : filtered.orderBy(orderings).execute()) {
                HashMap<String, Object> map = (HashMap<String, Object>) r.toMap().get(mDatabaseName);
                map.put("localProvider", "downloads");
                // Rows are kept when their uuid, as a string, contains the current user's uuid
                // from settings.
                if (String.valueOf(map.get("uuid")).contains(NitroApplication.instance.getSettingsManager().userUuid.getValue())) {
                    items.add(map);
                }
            }
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, ex);
        }

        return items;
    }

    /**
     * True when a document with this id exists, because getArticleById returns null otherwise.
     */
    public boolean isArticleSaved(String id) {
        return getArticleById(id) != null;
    }

    /**
     * Saves under document id String.valueOf(article "id"), so an article without an "id" key is
     * saved under the id "null".
     */
    public void storeArticle (Map<String, Object> article) {
        Map<String, Object> article2 = NitroApplication.instance.getApplicationManager().addCustomDataToArticle(article);
        // The "isOnlineRequired" key is never written to the database.
        article2.remove("isOnlineRequired");

        try {
            Document doc =  mDatabase.getDocument(String.valueOf(article2.get("id")));
            MutableDocument docToSave;
            // Existing fields are kept and incoming keys overwrite them. For example, stored {id
            // 7, title "A", downloadProgress 10} plus incoming {id 7, downloadProgress 50} saves
            // {id 7, title "A", downloadProgress 50}.
            if (doc != null) {
                docToSave = doc.toMutable();

                HashMap<String, Object> data = (HashMap<String, Object>) doc.toMap();
                data.putAll(article2);

                docToSave.setData(data);
            } else {
                docToSave = new MutableDocument(String.valueOf(article2.get("id")));
                docToSave.setData(article2);
            }

            mDatabase.save(docToSave);
        } catch (CouchbaseLiteException ex) {
            CodecHelper.logErrorFormatted("Failed while saving document in database: %1s with error: %2s", mDatabaseName,  ex);
        }
    }

    /**
     * Puts the progress into the caller's map, so the caller's map holds the new value as well as
     * the saved document.
     */
    public void storeArticleDownloadProgress(HashMap<String, Object> article, int progress) {
        article.put("downloadProgress", progress);
        storeArticle(article);
    }

    /**
     * Each article is saved on its own; a CouchbaseLiteException on one is logged and the rest are still
     * saved.
     */
    public void storeArticles(List<HashMap<String, Object>> articles) {
        for (Map<String, Object> d : articles) {
            storeArticle(d);
        }
    }
}
