package cn.galvavex.mymedbanks.daily;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.time.LocalDate;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

/** What the daily report tests share: the project module's start of the list, rows, stored reports. */
final class Daily {
    static final String PM = "13800000001";
    static final String CRC = "13800000002";

    private Daily() {
    }

    /** What ProjectIndexAdapter sends when the project's module 9 (项目上报) is tapped. */
    static Intent module() {
        return new Intent().putExtra("project_id", 1).putExtra("data_id", "1").putExtra("module_name", "项目上报")
                .putExtra("project_name", "肺癌靶向药III期临床研究").putExtra("module__", 2).putExtra("user_identity", 12)
                .putExtra("editable", 1).putExtra("JUMP_FROM_PROJECT", true);
    }

    /** The rows DailyReportListActivity shows. */
    static ExpandableListView rows(Activity list) {
        return ((PullToRefreshExpandableListView) list.findViewById(R.id.mylistview)).getRefreshableView();
    }

    /** The row (direct child) of the list that shows the text, or null. */
    static View child(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (Robo.texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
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
