/*
 * Holds the park-list response: a result and content string plus two lists of id and park-name
 * pairs. Gson fills the private fields by matching JSON keys to field names, and the getters
 * return them unchanged; a key missing from the JSON leaves its field null.
 */
package com.example.Util;

import java.util.List;

/**
 * 车场列表接口返回的数据（Gson 解析）
 * {result, content, list:[{id, parkname}], listAll:[{id, parkname}]}
 */
public class CarYardMemberBean {

    private String result;
    private String content;
    //用户已绑定的车场
    private List<list> list;
    //所有车场
    private List<listAll> listAll;

    public String getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns null if the response had no list key; callers must check before iterating.
     */
    public List<list> getList() {
        return list;
    }

    public List<listAll> getListAll() {
        return listAll;
    }

    @Override
    public String toString() {
        return "CarYardMemberBean{result=" + result + ", content=" + content
                + ", list=" + list + ", listAll=" + listAll + "}";
    }

    /**
     * Only the field names matter to Gson; the lowercase class name has no effect on parsing.
     */
    public static class list {
        private String id;
        private String parkname;

        public String getId() {
            return id;
        }

        public String getParkname() {
            return parkname;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", parkname=" + parkname + "}";
        }
    }

    /**
     * Same shape as list; it is kept separate so each JSON array has its own element type.
     */
    public static class listAll {
        private String id;
        private String parkname;

        public String getId() {
            return id;
        }

        public String getParkname() {
            return parkname;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", parkname=" + parkname + "}";
        }
    }
}
