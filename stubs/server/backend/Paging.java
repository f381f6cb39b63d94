/*
 * Replacement of the app's backend (stubs/): not the app's code. The three list shapes of the API, cut from a
 * list the caller has already filtered and put in order (newest first for timelines).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Paging {

    private Paging() {
    }

    /**
     * [Tl] {<list>, timeline, next}: rows in descending order of a unique numeric cursor field (e.g. id); the page
     * starts below the request's timeline (first page when absent); timeline = the cursor of the page's last row,
     * next = 1 while rows remain.
     */
    public static JSONObject timeline(Req req, List<?> rows, String listName, String cursorField, int defCount) {
        int count = Math.max(1, req.i("count", defCount));
        long below = req.l("timeline", Long.MAX_VALUE);
        int from = 0;
        while (from < rows.size() && Long.parseLong(cursor(rows.get(from), cursorField)) >= below) from++;
        int to = Math.min(rows.size(), from + count);
        JSONObject o = new JSONObject();
        o.put(listName, new ArrayList<>(rows.subList(from, to)));
        o.put("timeline", to > from ? cursor(rows.get(to - 1), cursorField) : req.p("timeline", ""));
        o.put("next", to < rows.size() ? 1 : 0);
        return o;
    }

    /** [Php] {<list>, page, total, more}: page 1, 2, ... of pageSize rows. */
    public static JSONObject php(Req req, List<?> rows, String listName, int pageSize) {
        int page = Math.max(1, req.i("page", 1));
        int from = Math.min(rows.size(), (page - 1) * pageSize), to = Math.min(rows.size(), from + pageSize);
        JSONObject o = new JSONObject();
        o.put(listName, new ArrayList<>(rows.subList(from, to)));
        o.put("page", page);
        o.put("total", rows.size());
        o.put("more", to < rows.size() ? 1 : 0);
        return o;
    }

    /** [Pg] {<list>, page:{currentPage, pageSize, totalPage, total}, next}: page 0 and 1 are both the first. */
    public static JSONObject page(Req req, List<?> rows, String listName, int defSize) {
        int size = Math.max(1, req.i("count", defSize));
        int current = Math.max(1, req.i("page", 1));
        int from = Math.min(rows.size(), (current - 1) * size), to = Math.min(rows.size(), from + size);
        JSONObject page = new JSONObject();
        page.put("currentPage", current);
        page.put("pageSize", size);
        page.put("totalPage", (rows.size() + size - 1) / size);
        page.put("total", rows.size());
        JSONObject o = new JSONObject();
        o.put(listName, new ArrayList<>(rows.subList(from, to)));
        o.put("page", page);
        o.put("next", to < rows.size() ? 1 : 0);
        return o;
    }

    private static String cursor(Object row, String field) {
        return String.valueOf(((JSONObject) row).get(field));
    }
}
