package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;
import static cn.galvavex.mymedbanks.server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * FTE endpoints: a project's FTE form (its fields in table {@code fte_fields}: fteType, keyTitle,
 * value [{name, key}]; one record per project in table {@code fte_forms}: project_id, data {key: val})
 * with load, save and delete; and a person's hours and FTE by day, month and year, computed from the
 * daily reports DailyApi stores (every report of the person counts, whatever its approval).
 * <p>
 * FTE is the share of full working time the hours fill: hours / (8 h × the working days, Monday to
 * Friday, of the month), rounded to two decimals ({@link #fte}).
 */
final class FteApi {
    /** The project module whose data_id is the project's FTE record. */
    static final int MODULE = 2;
    private static final String FIELDS = "fte_fields";
    private static final String FORMS = "fte_forms";
    private static final double HOURS_PER_DAY = 8;
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] COLORS = {"#4A90E2", "#7ED321", "#F5A623", "#BD10E0", "#50E3C2", "#E94E77"};

    private FteApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("fte/load", req -> AccountApi.signedIn(req, user -> {
            JsonObject project = store.byId("projects", req.getInt("project_id", 0));
            JsonObject form = store.byId(FORMS, req.getInt("fte_id", 0));
            if (project == null || form == null && !req.get("fte_id", "").isEmpty()) {
                return Reply.fail(0, "FTE不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject field : store.table(FIELDS)) {
                JsonObject item = fields(field, "fteType", "keyTitle");
                JsonArray values = new JsonArray();
                for (JsonElement value : field.getAsJsonArray("value")) {
                    JsonObject copy = value.getAsJsonObject().deepCopy();
                    JsonElement val = form == null ? null : form.getAsJsonObject("data").get(copy.get("key").getAsString());
                    copy.addProperty("val", val == null ? "" : val.getAsString());
                    values.add(copy);
                }
                item.add("value", values);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            JsonElement rights = ProjectApi.grant(project, user).get("is_edit");
            data.add("isEdit", rights);
            data.add("isDele", rights);
            data.add("list", list);
            return Reply.ok("", data);
        }));
        server.route("fte/save", req -> AccountApi.signedIn(req, user -> {
            JsonObject form = store.byId(FORMS, req.getInt("fte_id", 0));
            if (form == null && !req.get("fte_id", "").isEmpty()) {
                return Reply.fail(0, "FTE不存在");
            }
            if (form == null) {
                form = new JsonObject();
                form.addProperty("project_id", req.getInt("project_id", 0));
                store.insert(FORMS, form);
            }
            form.add("data", new JsonParser().parse(req.get("data", "{}")));
            JsonObject data = new JsonObject();
            data.add("fte", form.get("id"));
            return Reply.ok("保存成功", data);
        }));
        server.route("fte/delete", req -> AccountApi.signedIn(req, user ->
                store.table(FORMS).remove(store.byId(FORMS, req.getInt("fte_id", 0)))
                        ? Reply.ok("删除成功", null) : Reply.fail(0, "FTE不存在")));
        server.route("fte/list", req -> {
            int year = req.getInt("year", 0);
            JsonArray months = new JsonArray();
            for (int month = 12; month >= 1; month--) {
                YearMonth yearMonth = YearMonth.of(year, month);
                List<JsonObject> reports = reports(store, req.get("phone", ""), d -> YearMonth.from(d).equals(yearMonth));
                if (reports.isEmpty()) {
                    continue;
                }
                Map<LocalDate, Double> days = new LinkedHashMap<>();
                for (JsonObject report : reports) {
                    days.merge(LocalDate.parse(report.get("start_time").getAsString()), report.get("hours").getAsDouble(), Double::sum);
                }
                JsonArray list = new JsonArray();
                days.forEach((day, hours) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("day", String.format(Locale.ROOT, "%02d月%02d日", day.getMonthValue(), day.getDayOfMonth()));
                    item.addProperty("week", WEEK[day.getDayOfWeek().ordinal()]);
                    item.addProperty("hours", hours);
                    item.addProperty("start_time", String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
                    list.add(item);
                });
                JsonObject item = new JsonObject();
                item.addProperty("month", String.valueOf(month));
                item.addProperty("fte", String.valueOf(fte(hours(reports), yearMonth)));
                item.add("list", list);
                months.add(item);
            }
            return Reply.ok("", months);
        });
        server.route("fte/chart", req -> {
            int year = req.getInt("year", 0);
            JsonArray months = new JsonArray();
            for (int month = 1; month <= 12; month++) {
                YearMonth yearMonth = YearMonth.of(year, month);
                List<JsonObject> reports = reports(store, req.get("phone", ""), d -> YearMonth.from(d).equals(yearMonth));
                double total = hours(reports);
                JsonArray list = new JsonArray();
                for (JsonElement element : groups(store, reports)) {
                    JsonObject group = element.getAsJsonObject();
                    double hours = group.get("hours").getAsDouble();
                    JsonObject item = fields(group, "project_name", "hospital_name", "pi_name");
                    item.addProperty("foot_fte", fte(hours, yearMonth));
                    item.addProperty("foot_fteper", percent(hours / total));
                    item.addProperty("color", COLORS[list.size() % COLORS.length]);
                    list.add(item);
                }
                JsonObject item = new JsonObject();
                item.addProperty("year", String.valueOf(year));
                item.addProperty("month", String.format(Locale.ROOT, "%02d", month));
                item.addProperty("fte", fte(total, yearMonth));
                item.add("list", list);
                months.add(item);
            }
            return Reply.ok("", months);
        });
        server.route("fte/calculate", req -> {
            int year = req.getInt("year", 0);
            JsonArray months = new JsonArray();
            for (int month = 1; month <= 12; month++) {
                YearMonth yearMonth = YearMonth.of(year, month);
                JsonObject item = new JsonObject();
                item.addProperty("year", String.valueOf(year));
                item.addProperty("month", String.valueOf(month));
                item.add("list", groups(store, reports(store, req.get("phone", ""), d -> YearMonth.from(d).equals(yearMonth))));
                months.add(item);
            }
            return Reply.ok("", months);
        });
        server.route("fte/detail", req -> {
            LocalDate day = Instant.ofEpochSecond(req.getInt("day", 0)).atZone(ZoneId.systemDefault()).toLocalDate();
            JsonObject item = new JsonObject();
            item.add("list", groups(store, reports(store, req.get("phone", ""), day::equals)));
            JsonArray data = new JsonArray();
            data.add(item);
            return Reply.ok("", data);
        });
    }

    /** The id of the project's FTE record as text, or "" when it has none: the FTE module's data_id. */
    static String formId(Store store, JsonObject project) {
        JsonObject form = store.first(FORMS, "project_id", project.get("id").getAsString());
        return form == null ? "" : form.get("id").getAsString();
    }

    /** FTE: the hours over full working time (8 h a working day, Monday to Friday) of the month. */
    private static double fte(double hours, YearMonth month) {
        int workingDays = 0;
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            DayOfWeek weekDay = month.atDay(day).getDayOfWeek();
            if (weekDay != DayOfWeek.SATURDAY && weekDay != DayOfWeek.SUNDAY) {
                workingDays++;
            }
        }
        return Math.round(hours / (HOURS_PER_DAY * workingDays) * 100) / 100.0;
    }

    /** The person's reports whose day matches, newest day first. */
    private static List<JsonObject> reports(Store store, String phone, Predicate<LocalDate> day) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : store.where(DailyApi.TABLE, "user", phone)) {
            if (day.test(LocalDate.parse(report.get("start_time").getAsString()))) {
                found.add(report);
            }
        }
        found.sort(Comparator.comparing((JsonObject r) -> r.get("start_time").getAsString()).reversed());
        return found;
    }

    private static double hours(List<JsonObject> reports) {
        return reports.stream().mapToDouble(r -> r.get("hours").getAsDouble()).sum();
    }

    /**
     * The reports' hours by project and center (ordered by project, then center), each with its
     * hours by work content and their share of its hours.
     */
    private static JsonArray groups(Store store, List<JsonObject> reports) {
        List<JsonObject> sorted = new ArrayList<>(reports);
        sorted.sort(Comparator.comparing((JsonObject r) -> r.get("project_id").getAsInt()).thenComparing(r -> r.get("core_id").getAsInt()));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Map<String, Map<String, Double>> items = new LinkedHashMap<>();
        for (JsonObject report : sorted) {
            String key = report.get("project_id").getAsString() + "," + report.get("core_id").getAsString();
            JsonObject group = groups.computeIfAbsent(key, k -> {
                JsonObject core = store.byId("cores", report.get("core_id").getAsInt());
                JsonObject created = new JsonObject();
                created.add("project_id", report.get("project_id"));
                created.addProperty("project_name", text(store.byId("projects", report.get("project_id").getAsInt()), "project_name"));
                created.addProperty("hospital_name", text(core, "hospital_name"));
                created.addProperty("pi_name", text(core, "pi_name"));
                created.addProperty("hours", 0.0);
                return created;
            });
            group.addProperty("hours", group.get("hours").getAsDouble() + report.get("hours").getAsDouble());
            for (JsonElement event : DailyApi.events(store, report)) {
                items.computeIfAbsent(key, k -> new LinkedHashMap<>()).merge(text(event.getAsJsonObject(), "name"),
                        event.getAsJsonObject().get("time").getAsDouble(), Double::sum);
            }
        }
        JsonArray array = new JsonArray();
        groups.forEach((key, group) -> {
            JsonArray events = new JsonArray();
            items.getOrDefault(key, new LinkedHashMap<>()).forEach((name, time) -> {
                JsonObject event = new JsonObject();
                event.addProperty("name", name);
                event.addProperty("event_pct", percent(time / group.get("hours").getAsDouble()));
                event.addProperty("time", time);
                events.add(event);
            });
            group.add("event", events);
            array.add(group);
        });
        return array;
    }

    /** A share as a percentage text, e.g. 0.125 gives "12.5%". */
    private static String percent(double share) {
        return new DecimalFormat("0.##%", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(share);
    }
}
