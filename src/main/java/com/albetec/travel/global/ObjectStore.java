/*
 * A thread-safe key-to-object map for passing objects between parts of the app; ConcurrentHashMap
 * rejects null keys and values, so put with either throws.
 */
package com.albetec.travel.global;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 临时对象存储
 */

public class ObjectStore implements Serializable {
    private ConcurrentHashMap<String,Object> values = new ConcurrentHashMap<>();
    public void put(String key,Object object){
        values.put(key,object);
    }
    public boolean contains(String key){
        return values!=null&&values.containsKey(key);
    }
    public void remove(String key){
        values.remove(key);
    }
    public Object get(String key){
        return values.get(key);
    }

}
