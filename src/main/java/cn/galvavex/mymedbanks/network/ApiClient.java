/*
 * Builds form POSTs to the API server with xUtils and turns each answer into a bean. A caller
 * takes the shared instance from getInstance, builds the URL with buildUrl from one of the path
 * fields, fills a map from newParams and calls request, or upload when files go along.
 * toRequestParams turns the map into xUtils RequestParams. BeanCallback parses the answer with
 * JsonUtils into the class the caller named and hands the bean, the raw text and requestCode to
 * the caller's callback.
 */
package cn.galvavex.mymedbanks.network;

import android.content.Context;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.net.ProgressCallback;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one client of the API server, on xUtils' http. The server's paths are its fields,
 * relative to the base URL (string resource api_base_url). Params go as a form POST; the answer
 * {"code","message","data"} is parsed into the bean class the caller passes.
 */
public class ApiClient {

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static ApiClient instance;

    /**
     * Read from resources when the instance is built, so x.app() must be set up before the first
     * getInstance call. Field initializers run in text order, and this one sits above the page
     * URLs so they can read it; declared below them, it would still be null and they would begin
     * with "null".
     */
    private final String baseUrl = x.app().getString(R.string.api_base_url);

    // account, company, IM, app
    public String isLoginPath = "user/is_login";
    /**
     * These paths are relative, public and not final. request sends the url it gets unchanged, so
     * they go through buildUrl first, and a reassignment is seen by every caller of the one
     * instance.
     */
    public String loginPath = "user/login";
    public String codeLoginPath = "user/code_login";
    public String checkPhonePath = "user/check_phone";
    public String checkOldPwdPath = "user/check_old_pwd";
    public String editPwdPath = "user/edit_pwd";
    public String logoutPath = "user/logout";
    public String SWITCH_COMPANY_PATH = "user/switch_company";
    public String personInfoPath = "user/info";
    public String signPath = "im/sign";
    public String versionPath = "app/version";

    // web pages, absolute
    public String privacyPolicyUrl = baseUrl + "page/privacy_policy";
    /**
     * Like privacyPolicyUrl, already absolute; passing one to buildUrl would put the base URL in
     * front twice.
     */
    public String tnmUrl = baseUrl + "page/tnm";
    public String operationHelpUrl = baseUrl + "page/operation_help";
    public String centerHelpUrl = baseUrl + "page/center_help";

    // notices
    public String noticeListUrl = "notice/summary";
    /**
     * Relative like the paths above, despite the Url suffix on these names; they need buildUrl
     * too.
     */
    public String deleteNoticeUrl = "notice/delete";
    public String MESSAGE_NOTICE_LIST_PATH = "notice/list";

    // contacts and search
    public String contactProjectListPath = "contact/projects";
    public String companyContactPath = "contact/company";
    public String projectContactListPath = "contact/project_contacts";
    public String deleteProjectContactPath = "contact/delete_project_contact";
    public String groupListPath = "contact/groups";
    public String addContactApi = "contact/add";
    public String contactDetailApi = "contact/detail";
    public String updateContactInfoApi = "contact/update_info";
    public String searchPath = "search/query";
    public String healthSearchPath = "search/health_projects";
    public String searchCenterApi = "search/center";
    public String searchHospitalApi = "search/hospital";
    public String searchHistoryPath = "search/history";
    public String addSearchHistoryPath = "search/add_history";

    // projects
    public String projectListUrl = "project/list";
    /**
     * A different endpoint from projectListUrl above, though the two names differ only in suffix.
     */
    public String projectListPath = "project/choose_list";
    public String healthDegreeUrl = "project/health_degree";
    public String healthProjectListUrl = "project/health_list";
    public String projectDetailPath = "project/detail";
    public String projectDetailApi = "project/form";
    public String projectFieldsApi = "project/fields";
    public String addProjectApi = "project/add";
    public String editProjectApi = "project/edit";
    public String deleteProjectApi = "project/delete";
    public String APPROVE_SAVE_PATH = "project/approve";
    public String searchBidUrl = "project/search_bid";
    public String urlCloseProjectDetail = "close/detail";
    public String urlCloseProjectEdit = "close/edit";
    public String urlCloseProjectDelete = "close/delete";
    public String urlContractList = "contract/list";
    public String partnerListPath = "contract/partners";
    public String contractDetailPath = "contract/detail";
    public String saveContractPath = "contract/save";
    public String updateContractPath = "contract/update";
    public String deleteContractPath = "contract/delete";
    public String urlCoreList = "core/list";
    public String coreStaffApi = "core/staff";
    public String coreDetailApi = "core/detail";
    public String addCoreApi = "core/add";
    public String saveCoreApi = "core/save";
    public String deleteCoreApi = "core/delete";
    public String criticalTimeListUrl = "critical_time/list";
    public String criticalTimeDetailUrl = "critical_time/detail";
    public String criticalTimeSaveUrl = "critical_time/save";
    public String criticalTimeDeleteUrl = "critical_time/delete";
    public String projectProgressListPath = "progress/list";
    public String projectProgressDetailPath = "progress/detail";
    public String saveProjectProgressPath = "progress/save";
    public String deleteProjectProgressPath = "progress/delete";
    public String beforeStartScheduleUrl = "schedule/before_start";
    public String SCHEDULE_EXECUTE_PATH = "schedule/execute";
    public String TOTAL_HOURS_PATH = "hours/total";
    public String coreHoursUrl = "hours/core";
    public String totalTimeDetailUrl = "hours/detail";
    public String workContentGroupUrl = "work_content/groups";
    public String workloadProjectsUrl = "workload/projects";
    public String submitWorkloadUrl = "workload/submit";
    public String workLoadUrl = "workload/list";

    // daily reports
    public String dailyListPath = "daily/list";
    public String ADD_DAILY_PRO_LIST_PATH = "daily/projects";
    public String BULK_DAILY_LIST_PATH = "daily/bulk_list";
    public String urlCreateInfo = "daily/create_info";
    public String urlCreateDaily = "daily/create";
    public String urlUpdateDaily = "daily/update";
    public String urlDeleteDaily = "daily/delete";
    public String urlPreviewDaily = "daily/preview";
    public String urlApproveDaily = "daily/approve";

    // weekly reports and input details
    public String weekReportListPath = "week_report/list";
    public String addInfoUrl = "week_report/add_info";
    public String pidNumUrl = "week_report/pid_num";
    public String addReportUrl = "week_report/add";
    public String previewUrl = "week_report/preview";
    public String changeSaveUrl = "week_report/update";
    public String deleteReportUrl = "week_report/delete";
    public String inputDetailListPath = "input_detail/list";
    public String addInputDetailInfoPath = "input_detail/add_info";
    public String addInputDetailPath = "input_detail/add";
    public String viewInputDetailPath = "input_detail/view";
    public String editInputDetailPath = "input_detail/update";
    public String deleteInputDetailPath = "input_detail/delete";

    // FTE
    public String fteListPath = "fte/list";
    public String fteChartPath = "fte/chart";
    public String fteCalculatePath = "fte/calculate";
    public String fteDetailPath = "fte/detail";
    public String loadFteUrl = "fte/load";
    public String saveFteUrl = "fte/save";
    public String deleteFteUrl = "fte/delete";

    /**
     * synchronized, so two threads calling at once still get one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * @return the base URL followed by path; buildUrl("") is the base URL, ending in "/"
     */
    public String buildUrl(String path) {
        // Plain concatenation: buildUrl("user/login") gives the base URL followed directly by
        // user/login, and a leading "/" in path would give "//".
        return baseUrl + path;
    }

    public Map<String, Object> newParams() {
        // A new map on each call, so param sets are never shared between requests; being a
        // HashMap, its entries go into the body in no set order.
        return new HashMap<>();
    }

    public Callback.Cancelable request(Context context, String url, Map<String, Object> params, Class<?> beanClass,
                                       ResponseCallback callback) {
        // Uses 0 as requestCode, so callbacks that tell requests apart by code should use the
        // other overload.
        return request(context, url, params, 0, beanClass, callback);
    }

    /**
     * Posts params as a form to url.
     *
     * @param requestCode handed back as onSuccess' second argument
     * @param beanClass   a {@link Response} bean the answer is parsed into
     */
    public Callback.Cancelable request(Context context, String url, Map<String, Object> params, int requestCode,
                                       Class<?> beanClass, ResponseCallback callback) {
        // No progress listener is passed, so onWaiting, onStarted and onLoading do nothing; the
        // returned Cancelable lets the caller stop the request.
        return x.http().post(toRequestParams(url, params), new BeanCallback(requestCode, beanClass, callback, null));
    }

    /**
     * Posts params and files as a multipart form to url; callback also hears the upload's progress.
     */
    public void upload(String url, Map<String, Object> params, Map<String, File> files, int requestCode,
                       Class<?> beanClass, ProgressCallback callback) {
        RequestParams requestParams = toRequestParams(url, params);
        // Multipart mode sends the text params and the files in one multipart body.
        requestParams.setMultipart(true);
        for (Map.Entry<String, File> file : files.entrySet()) {
            requestParams.addBodyParameter(file.getKey(), file.getValue());
        }
        // callback is passed twice, as the ResponseCallback and as the progress listener, so the
        // app's ProgressCallback must be a ResponseCallback subtype; nothing is returned, so an
        // upload cannot be cancelled through this method.
        x.http().post(requestParams, new BeanCallback(requestCode, beanClass, callback, callback));
    }

    /**
     * JSONObject, JSONArray and Editable values go as their text, like all others.
     */
    private RequestParams toRequestParams(String url, Map<String, Object> params) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf gives the text of any value, so 5 goes as "5" and a null value goes
            // as the text "null".
            requestParams.addBodyParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return requestParams;
    }

    /**
     * Parses the answer into the bean and passes it on with the raw body; onFinished follows
     * success, error and cancel alike.
     */
    private static class BeanCallback implements Callback.ProgressCallback<String> {

        /**
         * Handed back unchanged in onSuccess and onError.
         */
        private final int requestCode;
        private final Class<?> beanClass;
        private final ResponseCallback callback;
        /**
         * The upload's callback, else null. In here ProgressCallback names xUtils' own.
         */
        private final cn.galvavex.mymedbanks.net.ProgressCallback progress;

        BeanCallback(int requestCode, Class<?> beanClass, ResponseCallback callback,
                     cn.galvavex.mymedbanks.net.ProgressCallback progress) {
            this.requestCode = requestCode;
            this.beanClass = beanClass;
            this.callback = callback;
            this.progress = progress;
        }

        @Override
        public void onSuccess(String result) {
            // beanClass must implement Response, or the cast throws ClassCastException; the raw
            // body goes along so callers can read fields the bean lacks.
            callback.onSuccess((Response) JsonUtils.fromJson(result, beanClass), requestCode, result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // requestCode is added so the caller's onError can tell which request failed.
            callback.onError(ex, isOnCallback, requestCode);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // No requestCode is passed on cancel, unlike on success and error.
            callback.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            callback.onFinished();
        }

        @Override
        public void onWaiting() {
            // Only uploads set progress, so plain requests skip these events.
            if (progress != null) {
                progress.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            if (progress != null) {
                progress.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (progress != null) {
                // The argument order changes here: total, then isDownloading, then current
                // narrowed to int, which stays exact only up to Integer.MAX_VALUE bytes.
                progress.onLoading(total, isDownloading, (int) current);
            }
        }
    }
}
