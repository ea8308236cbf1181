package com.tcs.djb.mr.util;

import android.util.Log;

import com.tcs.djb.mr.app.AppContext;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's log. Each line names the calling class and method. Lines go to logcat (to standard
 * output when there is no Android runtime) and, while hasToWriteToFile is on, are appended to
 * &lt;AppContext.getStorageDirectory()&gt;/djb/logs/application.log, the file CommonUtil.zipLogs
 * uploads. Once setKey has been given the log key, each file line is written AES encrypted
 * (key = SHA-256 of the log key, CBC, random IV put before the cipher text, Base64).
 */
public class Logger {
	private static final String TAG = "DJB";
	private static boolean hasToWriteToFile = false;
	private static boolean hasLogcat = true;
	private static SecretKeySpec key;

	public static void begin() {
		log(Log.DEBUG, "begin", null);
	}

	public static void end() {
		log(Log.DEBUG, "end", null);
	}

	public static void debug(String message) {
		log(Log.DEBUG, message, null);
	}

	public static void err(Throwable throwable) {
		log(Log.ERROR, String.valueOf(throwable), throwable);
	}

	public static boolean hasToWriteToFile() {
		return hasToWriteToFile;
	}

	public static void setHasToWriteToFile(boolean hasToWriteToFile) {
		Logger.hasToWriteToFile = hasToWriteToFile;
	}

	/**
	 * The key (config ENC_KEY_LOG) with which the lines written to the log file are encrypted.
	 */
	public static synchronized void setKey(String logKey) {
		try {
			key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(logKey.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			err(e);
		}
	}

	/**
	 * Milliseconds since the log file was last written (since 1970 when there is none).
	 */
	public static long getLastUpdatedBefore() {
		File logFile = getLogFile();
		return System.currentTimeMillis() - (logFile == null ? 0 : logFile.lastModified());
	}

	/**
	 * Starts a new log file: the current one is kept as application.log.1, replacing the previous.
	 */
	public static synchronized void rotate() {
		File logFile = getLogFile();
		if (logFile != null && logFile.exists()) {
			File old = new File(logFile.getPath() + ".1");
			old.delete();
			logFile.renameTo(old);
		}
	}

	private static File getLogFile() {
		try {
			String storageDirectory = AppContext.getStorageDirectory();
			if (storageDirectory != null) {
				return new File(storageDirectory + File.separator + "djb" + File.separator + "logs"
						+ File.separator + "application.log");
			}
		} catch (Throwable e) {
			// No app context here (plain JVM): no log file.
		}
		return null;
	}

	private static void log(int priority, String message, Throwable throwable) {
		String caller = "";
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!element.getClassName().equals(Logger.class.getName())) {
				caller = element.getClassName().substring(element.getClassName().lastIndexOf('.') + 1)
						+ "." + element.getMethodName() + "(" + element.getLineNumber() + ") ";
				break;
			}
		}
		String line = caller + message;
		if (throwable != null) {
			StringWriter trace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(trace));
			line = line + "\n" + trace;
		}
		if (hasLogcat) {
			try {
				Log.println(priority, TAG, line);
			} catch (Throwable e) {
				// No Android runtime (plain JVM): standard output from now on.
				hasLogcat = false;
			}
		}
		if (!hasLogcat) {
			System.out.println(TAG + " " + line);
		}
		if (hasToWriteToFile) {
			write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
		}
	}

	private static synchronized void write(String line) {
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}
		try {
			logFile.getParentFile().mkdirs();
			if (key != null) {
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				byte[] encrypted = cipher.doFinal(line.getBytes("UTF-8"));
				byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
				System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
				System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
				line = new String(Base64.encodeBase64(ivAndEncrypted), "US-ASCII");
			}
			FileWriter writer = new FileWriter(logFile, true);
			try {
				writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			if (hasLogcat) {
				Log.e(TAG, "Log file not written", e);
			}
		}
	}
}
