/*
 * Checks FTEDetailActivity's day view of one person's hours, grouped by project, center and work
 * content, with each content's share of the day. The test seeds reports with Fte.report and opens
 * the screen with the day as epoch seconds, as the FTE list sends it. It then steps forward with
 * fte_next, waiting after each step for the content to reload.
 */
package cn.galvavex.mymedbanks.fte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.FTEDetailActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One day's hours of a person by project, center and work content. */
@RunWith(RoboRunner.class)
public class FteDetailTest {

    /** Job: the day the list opened, then the next one; a day without reports says so. */
    @Test
    public void dayByDay() throws Exception {
        ApiServer server = Robo.server();
        Robo.signIn(Fte.CRC, "654321", 1);
        LocalDate day = LocalDate.of(2026, 3, 2);
        // The CRC has 3 h and 1 h at center 1 on the day and 4 h at center 2 the next day; the
        // manager's 5 h must not be counted.
        Fte.report(server, Fte.CRC, day, 1, "2,21", 3);
        Fte.report(server, Fte.CRC, day, 1, "1", 1);
        Fte.report(server, Fte.CRC, day.plusDays(1), 2, "2,22", 4);
        Fte.report(server, Fte.PM, day, 2, "1", 5);
        FTEDetailActivity detail = Robo.start(FTEDetailActivity.class, new Intent().putExtra("person_phone", Fte.CRC)
                .putExtra("person_name", "李娜").putExtra("date", Fte.seconds(day)));
        View content = detail.findViewById(R.id.fte_caculate_content);
        TextView date = detail.findViewById(R.id.fte_date);
        // The date label is set from the extra at once, before the asynchronous load.
        assertEquals("2026-03-02", date.getText().toString());
        assertTrue(Robo.idleUntil(() -> !Robo.texts(content).isEmpty()));
        // Shares are each content's hours over the day's total: 3 / 4 = 75% and 1 / 4 = 25%.
        assertEquals(Arrays.asList(Fte.PROJECT, "上海市第一人民医院", "王强", "工时：4.0h", "受试者访视/筛选访视", "75%", "工时：3.0h",
                "中心启动", "25%", "工时：1.0h"), Robo.texts(content));

        Robo.click(detail.findViewById(R.id.fte_next));
        assertTrue(Robo.idleUntil(() -> Robo.texts(content).contains("北京协和医院")));
        assertEquals(Arrays.asList(Fte.PROJECT, "北京协和医院", "陈静", "工时：4.0h", "受试者访视/随机访视", "100%", "工时：4.0h"),
                Robo.texts(content));
        Robo.click(detail.findViewById(R.id.fte_next));
        // The day after that has no reports, so the empty message shows and the content is
        // cleared.
        assertTrue(Robo.idleUntil(() -> detail.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
        assertEquals(Collections.emptyList(), Robo.texts(content));
        assertEquals("2026-03-04", date.getText().toString());
    }
}
