package com.quaravex.nitro.event;

import java.util.HashMap;

/** Posted on the EventBus when the state of an article (the article map) has been updated. */
public class ArticleStateUpdateEvent {
    private final HashMap<String, Object> articleMap;

    public ArticleStateUpdateEvent(HashMap<String, Object> articleMap) {
        this.articleMap = articleMap;
    }

    public HashMap<String, Object> getArticleMap() {
        return articleMap;
    }
}
