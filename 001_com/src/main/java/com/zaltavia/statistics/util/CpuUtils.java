/*
 * Reports the CPU core count and core 0's maximum frequency from the Linux sysfs tree.
 * getCachedCpuCount counts cores once and keeps the result in DevicePreferences, with -1 meaning
 * nothing stored yet. The frequency is read through a cat subprocess on every call, and nothing is
 * cached.
 */
package com.zaltavia.statistics.util;

import com.zaltavia.statistics.core.DevicePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CpuUtils {

	public static int getCachedCpuCount(DevicePreferences prefs) {
		int coreCount = prefs.getCpuCoreCount(-1);
		if (coreCount != -1) {
			return coreCount;
		}
		coreCount = countCpuCores();
		prefs.setCpuCoreCount(coreCount);
		return coreCount;
	}

	/**
	 * Obtain number of CPU cores.
	 */
	public static int countCpuCores() {
		File[] cpus = null;
		try {
			File cpuInfo = new File("/sys/devices/system/cpu/");
			CpuDirFilter cpuDirFilter = new CpuDirFilter();
			// Only entries named cpu followed by digits count, so siblings such as cpufreq are
			// skipped; a null listing or any exception yields 1.
			cpus = cpuInfo.listFiles(cpuDirFilter);
			if (cpus == null) {
				return 1;
			}
			return cpus.length;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}


	public static int getMaxCpuFreq(DevicePreferences prefs) {
		return  readMaxCpuFreqMhz();
	}

	public static int readMaxCpuFreqMhz() {
		int mhz = 0;
		ProcessBuilder cmd;
		Process process = null;
		BufferedReader cpuMaxFreqFile = null;
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			cpuMaxFreqFile = new BufferedReader(new InputStreamReader(in));

			String str = cpuMaxFreqFile.readLine();
			if (str == null) {
				return mhz;
			}
			// The file holds kHz, so 1800000 becomes 1800 MHz; a non-numeric line throws, is
			// caught, and 0 is returned.
			mhz = Integer.parseInt(str, 10) / 1000;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(cpuMaxFreqFile);
			if (process != null) {
				process.destroy();
			}
		}
		return mhz;
	}

	/**
	 * Accepts the per-core directories cpu0, cpu1, ...
	 */
	static class CpuDirFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			return file.getName().matches("cpu\\d+");
		}
	}
}
