package com.seltavex.librarybase.event;

/**
 * An EventBus post: receivers match on key and cast obj.
 */
public class MessageEvent {
    private String key;
    private Object obj;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
