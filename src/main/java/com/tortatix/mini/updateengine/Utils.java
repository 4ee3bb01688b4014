package com.tortatix.mini.updateengine;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The updater's shared state and small file helpers.
 */
public class Utils {
	/** The activity in front, the one the updater's dialogs belong to. */
	public static Activity currentActivity;

	/** Answers null when the file is missing or unreadable. */
	public static Properties loadConfig(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			config.load(in);
			return config;
		} catch (IOException e) {
			Log.e("Utils", "loadConfig " + path + ": " + e);
			return null;
		}
	}

	public static void saveConfig(String path, Properties config) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			config.store(out, null);
		} catch (IOException e) {
			Log.e("Utils", "saveConfig " + path + ": " + e);
		}
	}

	/** Creates the file, and its directories, when missing; else updates its time. */
	public static void touch(File file) throws IOException {
		if (file.exists()) {
			file.setLastModified(System.currentTimeMillis());
			return;
		}
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
	}
}
