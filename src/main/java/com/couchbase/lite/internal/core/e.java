/*
 * accept passes Long handles to C4DatabaseObserver.v for kind 0 and to FLArrayIterator.free
 * otherwise. onClick sends kind 0 to handleDialogClick and all other kinds to handleDialogAction.
 * The remaining members ignore the kind: they create a ChunkFormatExtractor, render a lazy
 * recycler child from a View, test whether a HashMap is a purchase DTO, and match four-character
 * frame identifiers by their numeric codes.
 */
package com.couchbase.lite.internal.core;

import android.net.Uri;
import android.view.View;

import com.couchbase.lite.internal.fleece.FLArrayIterator;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;
import java.util.Map;

import actions.ItemCallback;
import chunkformat.ChunkFormatExtractor;
import extraction.MediaExtractor;
import extraction.MediaExtractorFactory;
import functional.ViewAction;
import store.EventDatabase;
import tags.TagDecoder;

public final class e implements fn.Consumer, EventDatabase.Function, TagDecoder.FramePredicate,
    MediaExtractorFactory, Predicate, ViewAction, ItemCallback, NitroDialog.NitroDialogDelegate {
    public final int e;

    public e(int kind) {
        this.e = kind;
    }

    public final MediaExtractor[] createExtractors() {
        return new MediaExtractor[]{new ChunkFormatExtractor()};
    }

    @Override
    public final void accept(Object o) {
        switch (e) {
            case 0:
                C4DatabaseObserver.v((Long) o);
                break;

            default:
                FLArrayIterator.free((Long) o);
                break;
        }
    }

    @Override
    public final MediaExtractor[] createExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    @Override
    public final Object apply(Object o) {
        return RenderableRecyclerViewAdapter.renderLazyChild((View) o);
    }

    // COMM or MLLT frames; with version 2 only the first three characters are compared
    @Override
    public boolean evaluate(int version, int id0, int id1, int id2, int id3) {
        // For example, version 2 with ids 67, 79, 77 matches whatever the fourth value is, while
        // any other version also needs 77 in the fourth slot; the version check only relaxes the
        // last character.
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || version == 2)) ||
            (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || version == 2));
    }

    @Override
    public void onClick(NitroDialog nitroDialog, int i, Object obj, Library.ClickCallback clickCallback) {
        switch (e) {
            case 0:
                GamesApplicationManager.handleDialogClick(nitroDialog, i, obj, clickCallback);
                break;

            default:
                GamesApplicationManager.handleDialogAction(nitroDialog, i, obj, clickCallback);
                break;
        }
    }

    @Override
    public final boolean test(Object o) {
        return DynamicGamesAction.isDtoPurchase((HashMap) o);
    }
}
