/*
 * Stand-in for the reader and DRM SDK's DRM calls (plain stand-in; every call returns 0 on success).
 * All its formats are plain UTF-8 text, one "key=value" a line after a first line naming the kind:
 *   CFX (served per book):      "CFX 1", book=ID, license=URL (rights issuer), content=URL (book file)
 *   borrow request (posted):     "RORequest", book, device, then each extension "xpath=value"
 *   voucher (.cvx, licence):     "VOUCHER 1", book=ID, device=ID, return=URL
 *   return request (posted):     "ROLogOffRequest", book, device, then the extensions
 *   return reply (accepted):     "RETURNED", book=ID
 * A voucher comes only from the rights issuer's licence (SaveLicense); the scene opens a book only
 * when its voucher names it.
 */
package com.founder.apabikit.juscenter;

import com.founder.drmkit.DRMProcessorWrapper;
import com.founder.drmkit.DmBytesArray;
import com.founder.drmkit.DmList;
import com.founder.drmkit.DmString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class DRMProcessorAssistant {
	private static final int ERROR = 1;

	/** Parses "KIND" + "key=value" lines; null unless the first line is the kind. */
	public static Map<String, String> parse(byte[] data, String kind) {
		if (data == null) return null;
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) end--;
		String[] lines = new String(data, 0, end, StandardCharsets.UTF_8).split("\r?\n");
		if (!lines[0].trim().equals(kind)) return null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 1; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) map.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
		}
		return map;
	}

	/** The voucher at this path, or null when it is missing or not a voucher. */
	public static Map<String, String> readVoucher(String path) {
		try {
			return parse(Files.readAllBytes(new File(path).toPath()), "VOUCHER 1");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] request(String kind, DRMProcessorWrapper w, String book) {
		StringBuilder sb = new StringBuilder(kind).append("\nbook=").append(book).append("\ndevice=").append(w.deviceId);
		for (Map.Entry<String, String> e : w.extensions.entrySet()) {
			sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
	}

	public static DRMProcessorWrapper create(String workDir, String deviceId) {
		return new DRMProcessorWrapper(workDir, deviceId);
	}

	public static void Destroy(DRMProcessorWrapper w) {
		w.Destroy();
	}

	public static int SetCFXStream(DRMProcessorWrapper w, byte[] cfx) {
		Map<String, String> map = parse(cfx, "CFX 1");
		if (map == null || !map.containsKey("book") || !map.containsKey("license") || !map.containsKey("content")) {
			return ERROR;
		}
		w.cfx.putAll(map);
		return 0;
	}

	public static int AddExtentionData(DRMProcessorWrapper w, String xpath, String value) {
		w.extensions.put(xpath, value);
		return 0;
	}

	public static int GetRequest(DRMProcessorWrapper w, DmBytesArray out) {
		if (!w.cfx.containsKey("book")) return ERROR;
		out.result = request("RORequest", w, w.cfx.get("book"));
		return 0;
	}

	public static int GetLicenseUrl(DRMProcessorWrapper w, DmList out) {
		if (!w.cfx.containsKey("license")) return ERROR;
		out.add(w.cfx.get("license"));
		return 0;
	}

	public static int GetContentUrl(DRMProcessorWrapper w, DmList out) {
		if (!w.cfx.containsKey("content")) return ERROR;
		out.add(w.cfx.get("content"));
		return 0;
	}

	public static int SetLicenseFileName(DRMProcessorWrapper w, String voucherPath) {
		if (voucherPath == null || voucherPath.length() == 0) return ERROR;
		w.licenseFile = voucherPath;
		return 0;
	}

	/** Keeps a licence as the voucher when it is one for this device. */
	public static int SaveLicense(DRMProcessorWrapper w, byte[] license, DmString err) {
		Map<String, String> map = parse(license, "VOUCHER 1");
		if (map == null || !map.containsKey("book") || !String.valueOf(w.deviceId).equals(map.get("device"))) {
			err.result = "not a voucher for this device";
			return ERROR;
		}
		try (FileOutputStream out = new FileOutputStream(w.licenseFile)) {
			out.write(license);
			return 0;
		} catch (IOException e) {
			err.result = e.toString();
			return ERROR;
		}
	}

	public static int GetReturnLicenseUrl(DRMProcessorWrapper w, DmList out) {
		Map<String, String> v = readVoucher(w.licenseFile);
		if (v == null || !v.containsKey("return")) return ERROR;
		out.add(v.get("return"));
		return 0;
	}

	public static int GetReturnRequest(DRMProcessorWrapper w, DmBytesArray out) {
		Map<String, String> v = readVoucher(w.licenseFile);
		if (v == null) return ERROR;
		out.result = request("ROLogOffRequest", w, v.get("book"));
		return 0;
	}

	public static int ValidateReturn(DRMProcessorWrapper w, byte[] reply, DmString err) {
		Map<String, String> v = readVoucher(w.licenseFile);
		Map<String, String> r = parse(reply, "RETURNED");
		if (v == null || r == null || !String.valueOf(v.get("book")).equals(r.get("book"))) {
			err.result = "return not accepted";
			return ERROR;
		}
		return 0;
	}
}
