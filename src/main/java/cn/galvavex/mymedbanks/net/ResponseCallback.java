package cn.galvavex.mymedbanks.net;

import org.xutils.common.Callback;

/**
 * Callbacks for one request: onSuccess gets the parsed response, onError gets the failure,
 * onCancelled the cancellation, and onFinished runs after any of them.
 */
public interface ResponseCallback {

    /**
     * 解析响应结果后的回调
     *
     * @param response 服务器返回数据
     */
    void onSuccess(Response response, int errorCode, String errorMsg);

    /**
     * 请求失败后的回调
     *
     * @param throwable 异常
     */
    void onError(Throwable throwable, boolean isOnCallback, int errorNo);

    /**
     * 取消请求后的回调
     */
    void onCancelled(Callback.CancelledException cex);

    /**
     * 请求结束(成功、失败、取消请求)后的回调
     */
    void onFinished();

}
