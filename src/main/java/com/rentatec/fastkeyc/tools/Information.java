/*
 * Reads device details from Linux proc and sysfs text files; readFile returns an empty string when
 * a file can't be read, so each getter then gives "" rather than throwing.
 */
package com.rentatec.fastkeyc.tools;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息; 读不到的为 ""
 */
public class Information {

	/**
	 * 处理器名称: "model name", Arm上为 "Hardware" 或 "Processor"
	 */
	public static String getCpuInfo() {
		String cpuinfo = readFile("/proc/cpuinfo");
		// Tried in order and the first match wins, so a "model name" line beats Hardware and
		// Processor.
		for (String field : new String[] { "model name", "Hardware", "Processor" }) {
			// (?m) anchors at each line; group 1 keeps everything after the colon, leading space
			// included.
			Matcher m = Pattern.compile("(?m)^" + field + "\\s*:(.*)$").matcher(cpuinfo);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "";
	}

	/**
	 * 最高频率(kHz)
	 */
	public static String getMaxCpuFreq() {
		return readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim();
	}

	public static String getTotalMemory(Context context) {
		Matcher m = Pattern.compile("MemTotal:\\s*(\\d+)").matcher(readFile("/proc/meminfo"));
		return m.find() ? Formatter.formatFileSize(context, Long.parseLong(m.group(1)) * 1024) : "";
	}

	private static String readFile(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
