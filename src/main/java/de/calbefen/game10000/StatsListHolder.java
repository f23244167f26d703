/*
 * Keeps one instance, created when the class is initialized, holding a shared list of strings;
 * getList hands out that list itself, not a copy.
 */
package de.calbefen.game10000;

import java.util.ArrayList;
import java.util.List;

class StatsListHolder {
    /**
     * Eager creation makes getInstance return the same object on every call without locking.
     */
    private static final StatsListHolder holder = new StatsListHolder();
    private List<String> list;


   private StatsListHolder() {
        System.out.println("Objekt gebildet..." );
        list = new ArrayList<String>();
    }
    public static StatsListHolder getInstance() {
       return holder;
    }
    public List<String> getList() {
        return list;
    }
}
