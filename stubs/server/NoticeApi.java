// Backend stand-in: notices (news list and one notice), complaints, incident reports.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeApi {
    public static void register(Server s) {
        // By newsId: that notice; else the community's notices of one type, newest first, paged.
        s.owner("news/newsController/list.do", r -> {
            String newsId = r.p("newsId", "");
            if (!newsId.isEmpty()) {
                JSONArray one = new JSONArray();
                for (JSONObject row : s.where("news", "newsId", newsId)) one.put(row);
                return Server.ok(one);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : s.where("news", "houseId", r.p("houseId", ""))) {
                String type = r.p("newsType", "");
                if (type.isEmpty() || type.equals(row.optString("newsType"))) rows.add(0, row);
            }
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 5)));
        });

        s.owner("complaint/complaintController/add.do", r -> {
            if (r.p("content", "").trim().isEmpty()) return Server.fail("投诉内容为空");
            JSONObject row = new JSONObject()
                    .put("userId", r.p("userId", ""))
                    .put("houseId", r.p("houseId", ""))
                    .put("content", r.p("content"))
                    .put("images", pictures(s, r.p("upload", ""), "jpg"))
                    .put("record", r.p("recordMsg", "").isEmpty() ? "" : s.savePicture(r.p("recordMsg"), "amr"));
            s.insert("complaint", row, "complaintId");
            return Server.ok(null, "投诉提交成功");
        });

        s.owner("warn/warnController/add.do", r -> {
            if (r.p("address", "").trim().isEmpty()) return Server.fail("地址为空");
            if (r.p("content", "").trim().isEmpty()) return Server.fail("内容为空");
            JSONObject row = new JSONObject()
                    .put("userId", r.p("userId", ""))
                    .put("houseId", r.p("houseId", ""))
                    .put("address", r.p("address"))
                    .put("content", r.p("content"))
                    .put("img", r.p("img", "").isEmpty() ? "" : s.savePicture(r.p("img"), "jpg"));
            s.insert("warn", row, "warnId");
            return Server.ok(null, "上报成功");
        });
    }

    /** Comma-joined Base64 pictures stored; their paths comma-joined. */
    private static String pictures(Server s, String upload, String ext) {
        StringBuilder b = new StringBuilder();
        for (String one : upload.split(",")) {
            if (one.isEmpty()) continue;
            if (b.length() > 0) b.append(',');
            b.append(s.savePicture(one, ext));
        }
        return b.toString();
    }
}
