/*
 * Resolves storage directories as path strings and names the PDF output file. Each static helper
 * checks whether external storage is mounted, prefers an external location and falls back to an
 * internal one or returns null. Only obtainPDFFile creates a directory, the MeterBill public
 * folder, before naming a time-stamped file in it; obtainPDFFile and getRootDir read the instance
 * folder name, so they need an instance.
 */
package art.rinagu.meterbill;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathManager {

    /**
     * Folder created under the external storage root by obtainPDFFile and reported by getRootDir.
     */
    private final String SAVE_ROOT_FOLDER = "MeterBill";

    /**
     * 获取存储卡路径
     */
    public static String getSdcardDir() {
        //判断sd卡是否存在
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // Returned with a trailing separator so callers can append a file name directly.
            File file = Environment.getExternalStorageDirectory();
            if (file != null && file.exists())
                return file.getPath().endsWith(File.separator) ? file.getPath() : (file.getPath() + File.separator);
        }
        //如果不存在,获取内存卡地址
        File file = Environment.getDownloadCacheDirectory();
        // Fallback when external storage is not mounted or its root does not exist. Apps cannot
        // write there, so it is used only where it is writable.
        if (file != null && file.exists() && file.canWrite())
            return file.getPath().endsWith(File.separator) ? file.getPath() : (file.getPath() + File.separator);
        // Null when neither location exists or can be written.
        return null;
    }

    /**
     * 获取磁盘缓存路径
     */
    public static String getDiskCacheDir(Context context) {
        // Unlike getSdcardDir, the cache paths come back without a trailing separator.
        String cachePath = null;
        // android.os.Environment.getExternalStorageState判断sd是否存在
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // android.content.Context.getExternalCacheDir方法可以获取到 SDCard/Android/data/你的应用的包名/cache/目录
            // 一般存放临时缓存数据
            File file = context.getExternalCacheDir();
            if (null != file && file.exists())
                cachePath = file.getPath();
        }
        // Context.getCacheDir()获取到的是 /data/data/包名/cache/，这时存放的数据其他程序无法访问到
        if (null == cachePath) {
            File file = context.getCacheDir();
            if (null != file && file.exists()) {
                cachePath = file.getPath();
            }
        }
        // Null only if neither cache directory exists.
        return cachePath;
    }

    /**
     * 获取磁盘存储路径
     */
    public static String getDiskFileDir(Context context) {
        String filePath = null;
        // 判断SD卡是否能使用
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // Context.getExternalFilesDir() -->
            // SDCard/Android/data/你的应用的包名/files/目录，一般放一些长时间保存的数据
            File file = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (file != null && file.exists())
                filePath = file.getPath();
        }

        // 如果外部存储不可用，就获取内部存储路径
        if (null == filePath) {
            // Context.getFilesDir() -->
            // data/data/你的应用的包名/files/目录下
            File file = context.getFilesDir();
            if (file != null && file.exists())
                filePath = file.getPath();
        }
        // Null when neither directory exists; no trailing separator.
        return filePath;
    }

    /**
     * 获取下载存储路径
     */
    public static String getDownLoadDir(Context context) {
        // Builds Downloads plus the app_name string plus a separator; the folder itself is not
        // created.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File file = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (null != file && file.exists()) {
                String path = file.getPath().endsWith(File.separator) ? file
                        .getPath() : (file.getPath() + File.separator);
                return path
                        + context.getResources().getString(R.string.app_name)
                        + File.separator;
            } else {
                // When the public Downloads folder is missing, the app folder is placed directly
                // under the storage root instead.
                file = Environment.getExternalStorageDirectory();
                if (null != file && file.exists()) {
                    String path = file.getPath().endsWith(File.separator) ? file
                            .getPath() : (file.getPath() + File.separator);
                    return path
                            + context.getResources().getString(
                            R.string.app_name) + File.separator;
                }
            }
        }
        // Also reached when external storage is not mounted.
        return null;
    }

    /**
     * Returns a File object only; the PDF file itself is not created here. Null when external
     * storage is not mounted.
     */
    public File obtainPDFFile() {
        File externalDir;
        File rootDir = null;
        File file = null;
        if (isExistExternalStore()) {
            externalDir = Environment.getExternalStoragePublicDirectory(SAVE_ROOT_FOLDER);
            if (!externalDir.exists()) {
                // The mkdirs result is not checked, so a failed creation still yields a File in
                // the missing folder.
                externalDir.mkdirs();
            }
            rootDir = externalDir;
        }
        if (rootDir != null) {
            // Names follow the clock to the second, so two PDFs made within one second get the
            // same file.
            String name = PathManager.getRandomName(".pdf");
            file = new File(rootDir, name);
        }

        return file;
    }

    /**
     * Absolute path of the MeterBill folder, whether or not it exists yet; null when storage is
     * not mounted.
     */
    public String getRootDir() {
        String rootDir = null;
        File dir;
        if (isExistExternalStore()) {
            dir = Environment.getExternalStoragePublicDirectory(SAVE_ROOT_FOLDER);
            rootDir = dir.getAbsolutePath();
        }
        return rootDir;
    }


    public boolean isExistExternalStore() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 得到随机名称
     *
     * @param suffix 后缀
     */
    public static String getRandomName(String suffix) {
        // Formats the current time in the default time zone as year-month-day-hour-minute-second
        // joined by hyphens, then appends the suffix unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date()) + suffix;
    }
}
