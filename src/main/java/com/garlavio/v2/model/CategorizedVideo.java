/*
 * Holds a public, mutable list of string-to-string maps that starts empty; the setter replaces the
 * whole list, and the field can also be written directly.
 */
package com.garlavio.v2.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategorizedVideo {

    public List<HashMap<String,String>> mapList = new ArrayList<>();

    public List<HashMap<String, String>> getMapList() {
        return mapList;
    }

    public void setMapList(List<HashMap<String, String>> mapList) {
        this.mapList = mapList;
    }


}
