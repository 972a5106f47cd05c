/*
 * Downloads the file named by the start intent's "url" extra with xUtils into a fixed update.apk
 * in the app's external downloads folder, then opens the package installer on it. A failed
 * download shows a long toast instead. When the request ends, only this start is stopped, and
 * START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package cn.galvavex.mymedbanks.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new version's package from the "url" extra into the app's download folder, then
 * opens the installer on it.
 */
public class MyDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        RequestParams params = new RequestParams(intent.getStringExtra("url"));
        // The name is fixed, so each download replaces the previous package.
        params.setSaveFilePath(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").getAbsolutePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // Needed because the installer is started from a service, not from an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils2.showLong("更新下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Passing startId stops the service only if no later start has come in.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
