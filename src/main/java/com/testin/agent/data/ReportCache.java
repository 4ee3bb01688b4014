package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.base.Logger;
import com.testin.agent.json.JsonReport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reports saved in the app's private storage for a later request, one file a report named by its
 * id (files/testin_reports/000000007.json); the oldest goes out with the next report.
 */
public class ReportCache {

    private static final String TAG = "TestinReportCache";

    private final File dir;
    // the id of the report getCachedReport returned last
    private int cachedId = -1;

    public ReportCache(Context context) {
        dir = new File(context.getFilesDir(), "testin_reports");
    }

    // the saved reports, oldest first
    private File[] savedFiles() {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static int idOf(File file) {
        return Integer.parseInt(file.getName().substring(0, file.getName().length() - 5));
    }

    private File fileOf(int id) {
        return new File(dir, String.format(Locale.US, "%09d.json", id));
    }

    /** Saves a report (JsonReport.toJson) under the next id. */
    public void save(JSONObject report) throws IOException {
        File[] files = savedFiles();
        dir.mkdirs();
        File file = fileOf(files.length == 0 ? 0 : idOf(files[files.length - 1]) + 1);
        Files.write(file.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The oldest saved report, or null when none is saved or it can't be read. */
    public JsonReport getCachedReport() {
        File[] files = savedFiles();
        if (files.length == 0)
            return null;
        cachedId = idOf(files[0]);
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(files[0].toPath()),
                    StandardCharsets.UTF_8));
            JsonReport report = new JsonReport();
            report.setType(json.getString("type"));
            report.setContent(json.getJSONObject("content"));
            return report;
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, "Can't read saved report " + files[0] + ": " + e);
            return null;
        }
    }

    /** The server took the report: it is removed. id -1 is the one getCachedReport returned. */
    public void onUploadSucceeded(int id) {
        File file = fileOf(id == -1 ? cachedId : id);
        if (!file.delete())
            Logger.warn(TAG, "Can't remove sent report " + file);
    }

    /** The server refused the report: it stays saved for the next request. */
    public void onUploadFailed(int id) {
        Logger.info(TAG, "Report kept for the next request: " + fileOf(id == -1 ? cachedId : id));
    }
}
