package cn.galvavex.mymedbanks.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files of pictures taken or cropped by the app.
 */
public class FileUtils {

    /**
     * A new, not yet written file in the app's picture folder, named after the current time.
     */
    public static File createImageFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The file of a file: uri or of a bare path.
     */
    public static File uriToFile(Uri uri) {
        return new File(uri.getPath());
    }
}
