package cn.galvavex.mymedbanks.fte;

import android.content.Intent;

import java.time.LocalDate;
import java.time.ZoneId;

import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** What the FTE tests share: the people, their stored daily reports, the screens' starts. */
final class Fte {
    static final String PM = "13800000001";
    static final String CRC = "13800000002";
    static final String PROJECT = "肺癌靶向药III期临床研究";

    private Fte() {
    }

    /** What MineFragment sends for the signed-in CRC's own FTE. */
    static Intent mine() {
        return new Intent().putExtra("person_name", "李娜").putExtra("person_phone", CRC).putExtra("jump_from_person_fragment", true);
    }

    /** Stores a daily report of one item (work-content id path, hours) in DailyApi's shape. */
    static void report(ApiServer server, String phone, LocalDate day, int coreId, String name, double time) {
        JsonObject event = new JsonObject();
        event.addProperty("id", server.store.table("daily_reports").size() + 100);
        event.addProperty("name", name);
        event.addProperty("time", time);
        event.addProperty("detail", "");
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject report = new JsonObject();
        report.addProperty("project_id", server.store.byId("cores", coreId).get("project_id").getAsInt());
        report.addProperty("core_id", coreId);
        report.addProperty("gradation", 0);
        report.addProperty("user", phone);
        report.addProperty("start_time", day.toString());
        report.addProperty("hours", time);
        report.addProperty("approval_type", 0);
        report.addProperty("remark", "");
        report.add("event", events);
        report.add("approvals", new JsonArray());
        server.store.insert("daily_reports", report);
    }

    /** The day as FTEList's start_time and FTEDetailActivity's "date": its start in seconds, as text. */
    static String seconds(LocalDate day) {
        return String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }
}
