/*
 * Keeps each added value twice: in a list that keeps insertion order and in a hash map for lookup
 * by key.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortData <K,T>{
    private List<T> dataList=new ArrayList<>();
    private Map<K,T> dataMap=new HashMap<>();

    /**
     * A repeated key appends again to the list but replaces the map entry, so getDatas can hold
     * more values than getData reaches.
     */
    public void addData(K key,T data){
        dataList.add(data);
        dataMap.put(key,data);
    }

    public List<T> getDatas(){
        return dataList;
    }

    public T getData(K key){
        return dataMap.get(key);
    }
}
