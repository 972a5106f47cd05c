package cn.galvavex.mymedbanks.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.WorkContentActivity;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

/** What the daily report tests share: the project module's start of the list, rows, the form's work items, stored reports. */
final class Daily {
    static final String PM = "13800000001";
    static final String CRC = "13800000002";

    private Daily() {
    }

    /** What ProjectIndexAdapter sends when the project's module 9 (项目上报) is tapped. */
    static Intent module() {
        return Module.of(1, "1", "项目上报", Module.PROJECT, 12);
    }

    /** The rows DailyReportListActivity shows. */
    static ExpandableListView rows(Activity list) {
        return ((PullToRefreshExpandableListView) list.findViewById(R.id.mylistview)).getRefreshableView();
    }

    /**
     * Slides the item's duration to steps half hours, picks its work content (the picker's answer) and
     * types its detail; returns the picker's Intent.
     */
    static Intent fill(AddDailyActivity screen, int index, int steps, String name, String id, String detail) {
        ViewGroup item = item(screen, index);
        ((SeekBar) item.findViewById(R.id.seekbar)).setProgress(steps);
        item.findViewById(R.id.event_value).performClick();
        Intent picker = Robo.nextStarted(screen);
        assertEquals(WorkContentActivity.class.getName(), picker.getComponent().getClassName());
        HashMap<String, String> data = new HashMap<>();
        data.put(name, id);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", data));
        ((TextView) item.findViewById(R.id.event_detail)).setText(detail);
        return picker;
    }

    /** The work item at the index in AddDailyActivity's form. */
    static ViewGroup item(Activity screen, int index) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.daily_event_content)).getChildAt(index);
    }

    /** The stored fields as text; an array gives its size. */
    static List<String> fields(JsonObject row, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            JsonElement value = row.get(name);
            values.add(value.isJsonArray() ? String.valueOf(value.getAsJsonArray().size()) : value.getAsString());
        }
        return values;
    }

    /** Stores a copy of a seeded report under a new id, dated days from today; returns the copy. */
    static JsonObject copy(ApiServer server, int id, int days) {
        JsonObject report = server.store.byId("daily_reports", id).deepCopy();
        report.addProperty("start_time", day(days));
        server.store.insert("daily_reports", report);
        return report;
    }

    /** The day days from today as "yyyy-MM-dd". */
    static String day(int days) {
        return LocalDate.now().plusDays(days).toString();
    }
}
