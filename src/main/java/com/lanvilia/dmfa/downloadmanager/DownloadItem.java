package com.lanvilia.dmfa.downloadmanager;

import android.util.Base64;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.ADDefStatic;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One download: the file at url is fetched over HTTP in partCount parts, each a Range request
 * written at its own offset of the single file sdCardPath. Progress, finish and state changes go
 * to the owner, which relays them to the observers on the main thread. Built with a null owner it
 * is only a value holder; nothing starts until startDownload().
 *
 * Stored as text: fields joined by "#divs#", items by "#dils#".
 */
public class DownloadItem {

	public ApplicationModel owner;

	public String url;
	public String fileName;
	public String parentFolder;
	public String sdCardPath;
	public FileTypes fileType;
	public String userAgent;
	public String cookie;
	/** "user:pass", or "." for none. */
	public String auth;
	public String referer;
	public int dindex;
	public int partCount = 1;
	/** Total size in bytes; negative while unknown. */
	public volatile long fileSize = -1;
	/** Bytes written so far, per part. */
	public long[] downloadedSizes = new long[0];

	/** First byte and last byte (inclusive, -1 = to the end) of each part; empty = not yet split. */
	private long[] partStarts = new long[0];
	private long[] partEnds = new long[0];
	private volatile DownloadStatus status = DownloadStatus.initialized;
	/** Every start, stop and restart moves this on, so workers of an older run write nothing more. */
	private int generation = 0;
	private long lastUpdateTime = 0;

	public DownloadItem(ApplicationModel owner) {
		this.owner = owner;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public boolean isCompleted() {
		return status == DownloadStatus.finished;
	}

	/** True for every state that is neither running nor finished. */
	public boolean isPaused() {
		return status != DownloadStatus.downloading && status != DownloadStatus.finished;
	}

	public synchronized long getTotalDownloadSize() {
		long total = 0;
		for (int i = 0; i < downloadedSizes.length; i++) total += downloadedSizes[i];
		return total;
	}

	public float getProgressPercentageFloat() {
		long size = fileSize;
		if (size > 0) return Math.min(1f, getTotalDownloadSize() / (float) size);
		return isCompleted() ? 1f : 0f;
	}

	public int getProgressPercentage() {
		return (int) (getProgressPercentageFloat() * 100);
	}

	/** "1.5 MB / 4.0 MB", or only the downloaded size while the total is unknown. */
	public String getProgress() {
		String progress = sizeText(getTotalDownloadSize());
		if (fileSize > 0 && !isCompleted()) progress += " / " + sizeText(fileSize);
		return progress;
	}

	static String sizeText(long bytes) {
		if (bytes < 1024) return bytes + " B";
		if (bytes < 1024 * 1024) return ((bytes * 10 / 1024) / 10.0f) + " KB";
		if (bytes < 1024L * 1024 * 1024) return ((bytes * 10 / (1024 * 1024)) / 10.0f) + " MB";
		return ((bytes * 10 / (1024L * 1024 * 1024)) / 10.0f) + " GB";
	}

	//************************************************************************************************
	// start, pause, restart
	//************************************************************************************************

	/**
	 * Starts, or resumes each part from what is already on disk. Does nothing while running or
	 * when finished.
	 */
	public void startDownload() {
		final int gen;
		synchronized (this) {
			if (status == DownloadStatus.downloading || status == DownloadStatus.finished) return;
			gen = ++generation;
			status = DownloadStatus.downloading;
		}
		sendEvent(LauncherModelActions.downloadUpdate);
		new Thread(new Runnable() {
			@Override
			public void run() {
				runDownload(gen);
			}
		}).start();
	}

	/** Pauses; the data written so far stays. Does nothing unless running. */
	public void stopDownload() {
		synchronized (this) {
			if (status != DownloadStatus.downloading) return;
			generation++;
			status = DownloadStatus.paused;
		}
		sendEvent(LauncherModelActions.downloadUpdate);
	}

	/** Drops all progress and the file, and downloads again from byte 0. */
	public void restartDownload() {
		synchronized (this) {
			generation++;
			status = DownloadStatus.paused;
			partStarts = new long[0];
			partEnds = new long[0];
			downloadedSizes = new long[0];
			fileSize = -1;
			if (sdCardPath != null) new File(sdCardPath).delete();
		}
		startDownload();
	}

	//************************************************************************************************
	// engine
	//************************************************************************************************

	private void runDownload(int gen) {
		try {
			HttpURLConnection wholeFile = null;
			File file = new File(sdCardPath);
			if (partStarts.length == 0) {
				int parts = partCount < 1 ? 1 : partCount;
				long total = -1;
				if (parts > 1) {
					// One byte asks whether the server serves ranges and how big the file is.
					HttpURLConnection probe = openConnection(0, 0);
					int code = probe.getResponseCode();
					if (code >= 400) throw new IOException("HTTP " + code);
					if (code == 206) {
						total = rangeTotal(probe.getHeaderField("Content-Range"));
						probe.getInputStream().close();
						probe.disconnect();
					} else {
						// Ranges are ignored: this response is the whole file, read in one part.
						wholeFile = probe;
						total = headerLong(probe, "Content-Length");
						parts = 1;
					}
					if (total < parts) parts = 1;
				}
				synchronized (this) {
					if (gen != generation) {
						if (wholeFile != null) wholeFile.disconnect();
						return;
					}
					fileSize = total;
					partStarts = new long[parts];
					partEnds = new long[parts];
					downloadedSizes = new long[parts];
					for (int i = 0; i < parts; i++) {
						partStarts[i] = total > 0 ? i * (total / parts) : 0;
						partEnds[i] = total > 0 ? (i == parts - 1 ? total - 1 : (i + 1) * (total / parts) - 1) : -1;
					}
				}
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				file.delete();
			} else {
				// Resume: no part counts more bytes than the file on disk holds.
				long onDisk = file.exists() ? file.length() : 0;
				synchronized (this) {
					for (int i = 0; i < partStarts.length; i++) {
						downloadedSizes[i] = Math.max(0, Math.min(downloadedSizes[i], onDisk - partStarts[i]));
					}
				}
			}
			new RandomAccessFile(file, "rw").close();
			int started = 0;
			for (int i = 0; i < partStarts.length; i++) {
				if (!partComplete(i)) {
					startPart(i, gen, wholeFile);
					started++;
				}
			}
			if (started == 0) partFinished(gen);
		} catch (Exception e) {
			e.printStackTrace();
			failed(gen);
		}
	}

	private void startPart(final int part, final int gen, final HttpURLConnection preOpened) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadPart(part, gen, preOpened);
			}
		}).start();
	}

	private void downloadPart(int part, int gen, HttpURLConnection connection) {
		RandomAccessFile out = null;
		try {
			long from, end;
			synchronized (this) {
				if (gen != generation) return;
				from = partStarts[part] + downloadedSizes[part];
				end = partEnds[part];
			}
			if (connection == null) {
				connection = openConnection(from, end);
				int code = connection.getResponseCode();
				if (code >= 400) throw new IOException("HTTP " + code);
				if (code != 206 && from > 0) {
					// The server sends the whole file again: only a single part can start over.
					if (partStarts.length > 1) throw new IOException("Range not served");
					synchronized (this) {
						downloadedSizes[part] = 0;
					}
					from = 0;
				}
				if (fileSize < 0) {
					fileSize = code == 206 ? rangeTotal(connection.getHeaderField("Content-Range")) : headerLong(connection, "Content-Length");
				}
			}
			InputStream in = connection.getInputStream();
			out = new RandomAccessFile(sdCardPath, "rw");
			byte[] buffer = new byte[8192];
			long remaining = end >= 0 ? end - from + 1 : Long.MAX_VALUE;
			while (remaining > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if (n < 0) break;
				boolean update = false;
				synchronized (this) {
					if (gen != generation) return;
					out.seek(partStarts[part] + downloadedSizes[part]);
					out.write(buffer, 0, n);
					downloadedSizes[part] += n;
					long now = System.currentTimeMillis();
					if (now - lastUpdateTime > 250) {
						lastUpdateTime = now;
						update = true;
					}
				}
				remaining -= n;
				if (update) sendEvent(LauncherModelActions.downloadUpdate);
			}
			if (end >= 0 && remaining > 0) throw new IOException("Connection closed early");
			synchronized (this) {
				if (end < 0) {
					// Size unknown until the stream ended.
					partEnds[part] = partStarts[part] + downloadedSizes[part] - 1;
					fileSize = downloadedSizes[part];
				}
			}
			in.close();
			partFinished(gen);
		} catch (Exception e) {
			e.printStackTrace();
			failed(gen);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
	}

	private synchronized boolean partComplete(int part) {
		return partEnds[part] >= 0 && downloadedSizes[part] >= partEnds[part] - partStarts[part] + 1;
	}

	private void partFinished(int gen) {
		synchronized (this) {
			if (gen != generation) return;
			for (int i = 0; i < partStarts.length; i++) {
				if (!partComplete(i)) return;
			}
			generation++;
			status = DownloadStatus.finished;
		}
		sendEvent(LauncherModelActions.downloadFinished);
	}

	private void failed(int gen) {
		synchronized (this) {
			if (gen != generation) return;
			generation++;
			status = DownloadStatus.error;
		}
		sendEvent(LauncherModelActions.downloadUpdate);
	}

	private HttpURLConnection openConnection(long from, long end) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (given(userAgent)) connection.setRequestProperty("User-Agent", userAgent);
		if (given(cookie)) connection.setRequestProperty("Cookie", cookie);
		if (given(referer)) connection.setRequestProperty("Referer", referer);
		if (given(auth)) connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
		if (from > 0 || end >= 0) connection.setRequestProperty("Range", "bytes=" + from + "-" + (end >= 0 ? String.valueOf(end) : ""));
		return connection;
	}

	private static boolean given(String value) {
		return value != null && !value.equals("") && !value.equals(".");
	}

	/** The total of "bytes 0-0/12345"; -1 when missing or "*". */
	private static long rangeTotal(String contentRange) {
		try {
			return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static long headerLong(HttpURLConnection connection, String name) {
		try {
			return Long.parseLong(connection.getHeaderField(name).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private void sendEvent(LauncherModelActions action) {
		ApplicationModel model = owner;
		if (model != null) model.downloadItemEvent(this, action);
	}

	//************************************************************************************************
	// (de)serialization
	//************************************************************************************************

	/**
	 * An item stored while running comes back paused, so it can be resumed. Malformed records are
	 * skipped.
	 */
	public static ArrayList<DownloadItem> MassDeSerialize(String massSerialized) {
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		if (massSerialized != null && !massSerialized.equals("")) {
			String[] records = massSerialized.split(ADDefStatic.DILS);
			for (int i = 0; i < records.length; i++) {
				DownloadItem item = new DownloadItem(null);
				if (item.DeSerialize(records[i])) {
					items.add(item);
				}
			}
		}
		return items;
	}

	public static String MassSerialize(ArrayList<DownloadItem> items) {
		String serialized = "";
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) serialized += ADDefStatic.DILS;
			serialized += items.get(i).Serialize();
		}
		return serialized;
	}

	public boolean DeSerialize(String record) {
		String[] s = record.split(ADDefStatic.DIVS, -1);
		if (s.length != 15) return false;
		try {
			fileType = s[4].equals("") ? FileTypes.other : FileTypes.valueOf(s[4]);
			DownloadStatus stored = DownloadStatus.valueOf(s[9]);
			status = (stored == DownloadStatus.finished || stored == DownloadStatus.error) ? stored : DownloadStatus.paused;
			fileSize = Long.parseLong(s[10]);
			partCount = Integer.parseInt(s[11]);
			partStarts = longs(s[12]);
			partEnds = longs(s[13]);
			downloadedSizes = longs(s[14]);
			if (partEnds.length != partStarts.length || downloadedSizes.length != partStarts.length) return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		url = orNull(s[0]);
		fileName = orNull(s[1]);
		parentFolder = orNull(s[2]);
		sdCardPath = orNull(s[3]);
		userAgent = orNull(s[5]);
		cookie = orNull(s[6]);
		auth = orNull(s[7]);
		referer = orNull(s[8]);
		return url != null && sdCardPath != null;
	}

	public synchronized String Serialize() {
		String d = ADDefStatic.DIVS;
		return str(url) + d + str(fileName) + d + str(parentFolder) + d + str(sdCardPath) + d + (fileType == null ? "" : fileType.name())
				+ d + str(userAgent) + d + str(cookie) + d + str(auth) + d + str(referer) + d + status.name() + d + fileSize
				+ d + partCount + d + text(partStarts) + d + text(partEnds) + d + text(downloadedSizes);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String orNull(String s) {
		return s.equals("") ? null : s;
	}

	private static String text(long[] values) {
		String text = "";
		for (int i = 0; i < values.length; i++) text += (i > 0 ? "," : "") + values[i];
		return text;
	}

	private static long[] longs(String text) {
		if (text.equals("")) return new long[0];
		String[] parts = text.split(",");
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++) values[i] = Long.parseLong(parts[i]);
		return values;
	}
}
