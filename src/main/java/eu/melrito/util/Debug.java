/*
 * Collects crash reports for caught exceptions. log stamps each one with a seconds timestamp and
 * posts it to the server through a LogThread when reporting is enabled and a network is active. It
 * falls back to a text file on external storage when posting is skipped or fails. Both paths carry
 * the same content: the calling class and method when called directly, the exception, its stack
 * trace, and the device, app, memory, group and user details gathered by the two addInformation
 * overloads. Everything is static and reads the shared context from App.getContext().
 */
package eu.melrito.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cz.solledor.nil.App;

import eu.melrito.model.Group;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class Debug {
    /**
     * Read once, when the class is first loaded, from the "autosend_error_log" setting with a
     * default of true. Later changes to that setting have no effect while the class stays loaded,
     * and App.getContext() must already be usable at that moment.
     */
    public static final boolean sendToServer = cz.solledor.nil.util.Configuration.getBoolean(App.getContext(), "autosend_error_log", Boolean.valueOf(true));

    public static void log(Exception exception) {
        // Milliseconds are divided by 1000 and truncated to whole seconds, e.g. 5999 ms gives 5.
        // The same value fills the posted time field and names the file.
        Integer currentTime = new Integer(new Long(Calendar.getInstance().getTimeInMillis() / 1000L).intValue());
        // falls back to a local file when the report cannot be sent
        boolean writeFile = true;
        // writeToServer waits for its thread to finish, so when a send is attempted the calling
        // thread stalls for the whole request.
        if (sendToServer && isOnline()) {
            writeFile = !writeToServer(currentTime, exception);
        }
        // When the server accepted the report, writeFile is false and nothing is logged.
        if (writeFile && isExternalStoragePresent()) {
            writeToFile(currentTime, exception);
        } else if (writeFile) {
            // Only a log message is produced here; the report itself is not kept when storage is
            // not mounted writable.
            Log.e("Debug write to file", "Can not write to storage");
        }
    }

    /**
     * Builds the report text, then writes it to a file. Any exception during writing is caught and
     * printed, so callers never see an I/O failure.
     */
    public static void writeToFile(Integer time, Exception exception) {
        // Index 0 is this method and index 1 is its caller. When called through log, the caller is
        // Debug itself, so the class and method lines are left out; only callers from other
        // classes are named.
        StackTraceElement[] els = new Throwable().getStackTrace();
        String timeStr = Formater.time(time, "dd.MM.yyyy HH:mm:ss z");

        StringBuilder sb = new StringBuilder();
        sb.append("Error Report collected on : ").append(timeStr).append('\n').append('\n');
        if (!els[1].getClassName().equals(Debug.class.getName())) {
            sb.append("Class: ").append(els[1].getClassName()).append("\n");
            sb.append("Method: ").append(els[1].getMethodName()).append("\n");
        }
        sb.append("Exception type: ").append(exception.toString()).append("\n");
        sb.append("Informations :").append('\n');
        addInformation(sb);
        sb.append('\n').append('\n').append("Stack:\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        sb.append(sw.toString());
        pw.close();
        sb.append('\n').append("****  End of current Report ***");

        try {
            // Files go into a per-day folder under external storage, and mkdirs does nothing when
            // the folder exists. Two reports in the same second get the same file name, and the
            // later FileWriter replaces the earlier file.
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nv.logistic/" + Formater.time(time, "yyyy-MM-dd"));
            directory.mkdirs();
            BufferedWriter bw = new BufferedWriter(new FileWriter(directory.getAbsolutePath() + "/" + time + ".txt"));
            try {
                bw.write(sb.toString());
                bw.flush();
            } finally {
                bw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the server answered 202. The pairs hold the same details as the file
     * report, under snake_case keys.
     */
    public static boolean writeToServer(Integer time, Exception exception) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("time", time.toString()));

        // Same caller check as writeToFile: class and method fields are sent only for callers
        // outside Debug.
        StackTraceElement[] els = new Throwable().getStackTrace();
        if (!els[1].getClassName().equals(Debug.class.getName())) {
            list.add(new BasicNameValuePair("class", els[1].getClassName()));
            list.add(new BasicNameValuePair("method", els[1].getMethodName()));
        }
        list.add(new BasicNameValuePair("exception_type", exception.toString()));
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        list.add(new BasicNameValuePair("stack_trace", sw.toString()));

        addInformation(list);
        // The thread is started and joined at once, so the post runs off the caller's thread but
        // the caller still waits for it. An interrupted join returns whatever the flag holds then,
        // which is false unless the post had already succeeded.
        LogThread thread = new LogThread(list);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
        return thread.getSuccess();
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount marks the media available but not
     * writeable, so it also yields false.
     */
    public static boolean isExternalStoragePresent() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }


    /**
     * Appends one labelled line per detail. The locale and package lookups are wrapped, so a
     * caught failure writes a notice instead of aborting the report. Lines that need the context
     * are skipped when App.getContext() is null.
     */
    public static void addInformation(StringBuilder sb) {
        Context context = App.getContext();
        try {
            sb.append("Locale: ").append(cz.solledor.nil.util.Configuration.getLocaleLanguage()).append('\n');
        } catch (NullPointerException e) {
            sb.append("Could not get Locale information");
        }
        if (context != null) {

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append("Version: ").append(packageInfo.versionName).append('\n');
                sb.append("Package: ").append(packageInfo.packageName).append('\n');
            } catch (Exception e) {
                Log.e("Version and package", Thread.currentThread().getStackTrace()[1].getClassName());
                sb.append("Could not get Version information for ").append(context.getPackageName());
            }
        }
        sb.append("Board: ").append(android.os.Build.BOARD).append('\n');
        sb.append("Brand: ").append(android.os.Build.BRAND).append('\n');
        sb.append("CPU abi: ").append(android.os.Build.CPU_ABI).append('\n');
        sb.append("Device: ").append(android.os.Build.DEVICE).append('\n');
        sb.append("Display: ").append(android.os.Build.DISPLAY).append('\n');

        if (App.getContext() != null) {
            Display display = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            sb.append("Display width: ").append(display.getWidth()).append('\n');
            sb.append("Display height: ").append(display.getHeight()).append('\n');
        }
        sb.append("Fingerprint: ").append(android.os.Build.FINGERPRINT).append('\n');
        sb.append("Host: ").append(android.os.Build.HOST).append('\n');
        sb.append("ID: ").append(android.os.Build.ID).append('\n');
        sb.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append('\n');
        sb.append("Model: ").append(android.os.Build.MODEL).append('\n');
        sb.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
        sb.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append('\n');
        sb.append("Type: ").append(android.os.Build.TYPE).append('\n');

        StatFs statFs = getStatFs();
        sb.append("Total Internal memory: ").append(getTotalInternalMemorySize(statFs)).append('\n');
        sb.append("Available Internal memory: ").append(getAvailableInternalMemorySize(statFs)).append('\n');

        // getActualGroup must return an object; its line is written only once the group has an id.
        Group group = AppState.getActualGroup();
        if (group.getId() != null) {
            sb.append("Group: ").append(group.getName()).append(" (").append(group.getId().toString()).append(")").append('\n');
        }
        if (context != null) {
            boolean isDemo = cz.solledor.nil.util.Configuration.getBoolean(App.getContext(), "login.is_demo", Boolean.FALSE);
            // A demo login with no stored nick shows "demo"; other accounts with no stored nick
            // show an empty value.
            sb.append("User nick: ").append(cz.solledor.nil.util.Configuration.getString(context, "login.usernick", isDemo ? "demo" : "")).append('\n');
        }
    }

    /**
     * Gathers the same details as the StringBuilder version. A caught failure omits the pair with
     * no notice, and numbers are converted with String.valueOf.
     */
    public static void addInformation(List list) {
        try {
            list.add(new BasicNameValuePair("locale", cz.solledor.nil.util.Configuration.getLocaleLanguage()));
        } catch (NullPointerException e) {
        }

        if (App.getContext() != null) {
            try {
                PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);

                list.add(new BasicNameValuePair("version", packageInfo.versionName));
                list.add(new BasicNameValuePair("package", packageInfo.packageName));
            } catch (Exception e) {
            }
        }
        list.add(new BasicNameValuePair("board", android.os.Build.BOARD));
        list.add(new BasicNameValuePair("brand", android.os.Build.BRAND));
        list.add(new BasicNameValuePair("cpu_abi", android.os.Build.CPU_ABI));
        list.add(new BasicNameValuePair("device", android.os.Build.DEVICE));
        list.add(new BasicNameValuePair("display", android.os.Build.DISPLAY));
        if (App.getContext() != null) {
            Display display = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            list.add(new BasicNameValuePair("display_width", String.valueOf(display.getWidth())));
            list.add(new BasicNameValuePair("display_height", String.valueOf(display.getHeight())));
        }
        list.add(new BasicNameValuePair("fingerprint", android.os.Build.FINGERPRINT));
        list.add(new BasicNameValuePair("host", android.os.Build.HOST));
        list.add(new BasicNameValuePair("device_id", android.os.Build.ID));
        list.add(new BasicNameValuePair("manufacturer", android.os.Build.MANUFACTURER));
        list.add(new BasicNameValuePair("model", android.os.Build.MODEL));
        list.add(new BasicNameValuePair("product", android.os.Build.PRODUCT));
        list.add(new BasicNameValuePair("android_version", android.os.Build.VERSION.RELEASE));
        list.add(new BasicNameValuePair("type", android.os.Build.TYPE));

        StatFs statFs = getStatFs();
        list.add(new BasicNameValuePair("total_internal_memory", String.valueOf(getTotalInternalMemorySize(statFs))));
        list.add(new BasicNameValuePair("available_internal_memory", String.valueOf(getAvailableInternalMemorySize(statFs))));
        Group group = AppState.getActualGroup();
        if (group.getId() != null) {
            list.add(new BasicNameValuePair("group", group.getName() + " (" + group.getId().toString() + ")"));
        }
        if (App.getContext() != null) {
            if (cz.solledor.nil.util.Configuration.getBoolean(App.getContext(), "login.is_demo", Boolean.FALSE)) {
                list.add(new BasicNameValuePair("user", cz.solledor.nil.util.Configuration.getString(App.getContext(), "login.usernick", "demo")));
            } else {
                list.add(new BasicNameValuePair("user", cz.solledor.nil.util.Configuration.getString(App.getContext(), "login.usernick", "")));
            }
        }
    }

    /**
     * Statistics for the internal data partition; one snapshot feeds both the total and the
     * available memory figures.
     */
    public static StatFs getStatFs() {
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize(StatFs statFs) {
        // Both factors are held as long before multiplying, so large partitions do not overflow
        // int; e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getTotalInternalMemorySize(StatFs statFs) {
        // Same long arithmetic, over all blocks rather than only the available ones.
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static boolean isOnline() {
        // A network that is still connecting counts as online; no active network returns false.
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
