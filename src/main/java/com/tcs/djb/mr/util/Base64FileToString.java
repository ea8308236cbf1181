package com.tcs.djb.mr.util;

import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file for upload: its content as Base64 text without line breaks, and its size.
 */
public class Base64FileToString {

	public static String convert(String path) throws IOException {
		return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
	}

	public static Long size(String path) {
		return new File(path).length();
	}
}
