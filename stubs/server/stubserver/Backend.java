// Stand-in for the utility's sign-in, meter-reading and billing services (the SOAP operations and REST
// posts the app's net/ and async/ code sends): answers from data.json and from what it was sent, keeping
// uploads, bills, print status, new-connection entries and profile edits in memory.
package stubserver;

import static stubserver.StubServer.children;
import static stubserver.StubServer.el;
import static stubserver.StubServer.find;
import static stubserver.StubServer.leaf;
import static stubserver.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

class Backend {
	/** Sent back as a SOAP fault. */
	static class Fault extends Exception {
		Fault(String msg) {
			super(msg);
		}
	}

	/** Sent back in the operation's own error layout. */
	private static class Reject extends Exception {
		Reject(String msg) {
			super(msg);
		}
	}

	private final JsonObject data;
	private final JsonObject config;
	private final Map<String, JsonObject> devices = new LinkedHashMap<>();
	private final Map<String, JsonObject> bills = new HashMap<>(); // kno|billRound -> bill
	private final Map<String, JsonObject> billsById = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JsonObject> newConnections = new HashMap<>();
	private final Map<String, Integer> downloads = new HashMap<>(); // mrKey -> consumers sent
	private final List<String> acks = new ArrayList<>();
	private final Map<String, JsonObject> meterDetails = new HashMap<>();
	private final List<JsonObject> billInfo = new ArrayList<>();
	private int billNo;

	Backend(InputStream in) {
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		config = data.getAsJsonObject("config");
		for (JsonElement d : data.getAsJsonArray("devices")) {
			devices.put(s(d.getAsJsonObject(), "deviceId"), d.getAsJsonObject());
		}
	}

	synchronized String soap(String op, Element req) throws Fault {
		Element ws = find(req, "webServiceUserDetails");
		if (ws == null) {
			ws = req;
		}
		try {
			JsonObject user = auth(op, req, ws);
			switch (op) {
			case "mrValidate": return login(user, false);
			case "userValidate": return login(user, true);
			case "updateSelf": return updatePassword(user, text(ws, "authKey").split("~#~", 2)[1], text(ws, "hhdID"));
			case "updateMr": {
				if (!"ADMIN".equals(s(user, "role"))) throw new Reject("Only an administrator can set a password");
				String[] parts = text(ws, "authKey").split("~#~", 3);
				JsonObject target = user(parts[1]);
				if (target == null) throw new Reject("User " + parts[1] + " does not exist");
				return updatePassword(target, parts[2], text(ws, "hhdID"));
			}
			case "deviceReg": return deviceReg(find(req, "deviceDetails"), user);
			case "getDetails": return getDetails(text(req, "deviceId"));
			case "getTaggedMrdList": return taggedMrds(user);
			case "meterReadDownloadByMRD": return download(user, text(req, "mrKey"));
			case "acknowledgeMRDDownload": return acknowledge(find(req, "mrdAckRequestDetails"));
			case "generateBill": return generateBill(find(req, "billGenerationDetails"));
			case "mtrImage":
			case "log": return upload(find(req, "fileDetails"));
			case "retrieveResultSet": return resultSet(text(req, "queryCode"));
			case "getTaggedFileRange": return fileRanges(user);
			case "saveFileEntryDetails": return saveFileEntry(find(req, "newConnFileEntryDetails"), user);
			case "updateProfile": return updateProfile(find(req, "editProfileDetails"));
			case "updateStatusPrint": return printStatus(text(req, "billId"), text(req, "printStatus"));
			default: throw new Fault("Unknown operation " + op);
			}
		} catch (Reject r) {
			return error(op, r.getMessage());
		}
	}

	private String error(String op, String msg) throws Fault {
		String details = el("errorDetails", leaf("errorCode", "E"), leaf("errorDescription", msg));
		switch (op) {
		case "getDetails": throw new Fault(msg);
		case "acknowledgeMRDDownload":
		case "generateBill":
		case "updateProfile": return leaf("errorMessage", msg);
		case "mtrImage":
		case "log": return el("result", leaf("errorDescription", msg), leaf("status", "N"));
		case "deviceReg": return details + leaf("isSuccess", "N");
		case "saveFileEntryDetails": return details + leaf("statusFlag", "F");
		default: return details;
		}
	}

	// ---- auth keys, as the client builds them (backend.md 1.4) ----

	/** The user whose secret gives the key the client sent; today's or yesterday's date for dated keys. */
	private JsonObject auth(String op, Element req, Element ws) throws Reject {
		String key = text(ws, "authKey"), id = text(ws, "id"), dev = text(ws, "hhdID");
		String v = s(config, "AUTH_VERSION");
		String sent = key == null ? "" : key.split("~#~")[0];
		boolean login = op.equals("mrValidate") || op.equals("userValidate");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			boolean byId = u.get("id").getAsString().equals(id);
			List<String> secrets = new ArrayList<>();
			secrets.add(s(u, "password"));
			if (!login && u.has("key")) secrets.add(s(u, "key"));
			for (String pw : secrets) {
				for (String date : new String[] { date(0), date(-1) }) {
					String expect;
					switch (op) {
					case "mrValidate":
					case "userValidate": expect = byId ? md5(pw + "<AUTH_APP_SALT>") : null; break;
					case "updateSelf":
						// the two password screens salt the old password differently; the change screen
						// salts the key stored at login, md5(password + the login salt)
						expect = !byId ? null : sent.equals(md5(pw + "PASSWORD_SALT_PLACEHOLDER")) ? sent : md5(md5(pw + "S#00124130620") + "<PASSWORD_SALT>");
						break;
					case "updateMr": expect = byId ? md5(pw + "<SOAP_PASSWORD>") : null; break;
					case "deviceReg":
					case "getTaggedMrdList": expect = byId ? md5(pw + "AUTH_SALT_PLACEHOLDER") : null; break;
					case "getDetails": expect = byId ? md5(pw + "YOUR_AUTH_SALT") : null; break;
					case "generateBill":
						expect = md5(dev + pw + text(req, "kno") + text(req, "billRound") + date + text(req, "meterRead") + v + "AUTH_SALT_PLACEHOLDER");
						break;
					case "updateStatusPrint":
						expect = md5(md5(dev + pw + "<web-service-password>") + pw + dev + date + "<web-service-password>");
						break;
					case "meterReadDownloadByMRD":
					case "acknowledgeMRDDownload": expect = mrd(dev, pw, "S#00124130620", v, date); break;
					case "retrieveResultSet":
					case "getTaggedFileRange": expect = mrd(dev, pw, "<MRD_DOWNLOAD_SECRET>", v, date); break;
					case "saveFileEntryDetails": expect = mrd(dev, pw, "<web-service-password>", v, date); break;
					case "updateProfile": // getKeyForEditProfile: device id before the user's key in both places
						expect = md5(md5(dev + pw + "YOUR_AUTH_SALT") + dev + pw + date + (v == null ? "" : v) + "YOUR_AUTH_SALT"); break;
					default: expect = mrd(dev, pw, "YOUR_AUTH_SALT", v, date); // mtrImage, log
					}
					if (expect != null && expect.equals(sent)) return u;
				}
			}
		}
		throw new Reject(login ? "Invalid user id or password" : "Authentication failed for " + op);
	}

	private static String mrd(String a, String b, String c, String d, String date) {
		return md5(md5(a + b + c) + b + a + date + (d == null ? "" : d) + c);
	}

	private static String date(int days) {
		return new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86400000L)).toUpperCase();
	}

	private static String md5(String in) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(in.getBytes())) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- users and devices ----

	private String login(JsonObject u, boolean admin) throws Reject {
		if (admin != "ADMIN".equals(s(u, "role"))) {
			throw new Reject(admin ? "User is not an administrator" : "Administrators log in with their admin password");
		}
		StringBuilder out = new StringBuilder();
		if (admin) {
			String token = Base64.getEncoder().encodeToString((s(u, "role") + ":" + s(u, "key")).getBytes(StandardCharsets.UTF_8));
			out.append(el("userDetails", leaf("id", s(u, "id")), leaf("userName", s(u, "name")), leaf("userAddrs", s(u, "zroLoc")),
					leaf("password", s(u, "status")), leaf("mtrRdrBiometric", s(u, "fp")), leaf("serviceToken", token)));
		} else {
			out.append(el("userDetails", leaf("id", s(u, "id")), leaf("userName", s(u, "name")), leaf("userRole", s(u, "role")),
					leaf("userAddrs", s(u, "zroLoc")), leaf("password", s(u, "status")), leaf("mtrRdrBiometric", s(u, "fp")),
					leaf("devId", s(u, "devId"))));
		}
		for (Map.Entry<String, JsonElement> c : config.entrySet()) {
			out.append(el("configDetails", leaf("key", c.getKey()), leaf("value", c.getValue().getAsString())));
		}
		if (!admin) {
			StringBuilder rounds = new StringBuilder(), makes = new StringBuilder();
			for (JsonElement e : data.getAsJsonArray("billRounds")) {
				JsonObject r = e.getAsJsonObject();
				rounds.append(el("item", leaf("billRound", s(r, "billRound")), leaf("startDate", s(r, "startDate")),
						leaf("endDate", s(r, "endDate")), leaf("billWinFlg", s(r, "billWinFlg"))));
			}
			for (Map.Entry<String, JsonElement> m : data.getAsJsonObject("meterMakes").entrySet()) {
				makes.append(el("entry", leaf("key", m.getKey()), leaf("value", m.getValue().getAsString())));
			}
			out.append(el("billRoundDetails", rounds.toString())).append(el("meterMakeAndModel", makes.toString()));
		}
		return out.toString();
	}

	private String updatePassword(JsonObject u, String password, String fp) throws Reject {
		if (password == null || password.isEmpty()) throw new Reject("New password is empty");
		u.addProperty("password", password);
		u.addProperty("status", "A"); // a changed password is no longer the default one
		if (fp != null && !fp.isEmpty()) u.addProperty("fp", fp);
		return el("result", leaf("status", "SUCCESS"));
	}

	private String deviceReg(Element details, JsonObject admin) throws Reject {
		String id = text(details, "deviceId");
		if (id == null || id.isEmpty()) throw new Reject("Device id is missing");
		JsonObject d = devices.computeIfAbsent(id, k -> new JsonObject());
		for (Element c : children(details)) {
			String value = text(details, c.getLocalName());
			if (value != null) d.addProperty(c.getLocalName(), value);
		}
		d.addProperty("lastUpdatedBy", s(admin, "id"));
		return leaf("isSuccess", "Y");
	}

	private String getDetails(String deviceId) throws Reject {
		JsonObject d = devices.get(deviceId);
		if (d == null) throw new Reject("Device " + deviceId + " is not registered");
		StringBuilder out = new StringBuilder();
		for (String f : new String[] { "deviceId", "status", "imeiNo", "androidVersion", "simNo", "modelNo", "madeBy", "supplier",
				"dateOfPurchase", "warrantyEndDate", "operationReceiveDate", "assetDescription" }) {
			out.append(leaf(f, d.has(f) ? s(d, f) : null));
		}
		return el("deviceDetails", out.toString());
	}

	// ---- MRDs and consumers ----

	private String taggedMrds(JsonObject u) throws Reject {
		StringBuilder out = new StringBuilder();
		for (JsonElement k : u.getAsJsonArray("mrds")) {
			JsonObject m = mrd(k.getAsString());
			List<JsonObject> cs = consumers(k.getAsString());
			int active = 0;
			for (JsonObject c : cs) if ("20".equals(s(c, "meterStatus"))) active++;
			out.append(el("mrdDetails", leaf("area", s(m, "area")), leaf("areaDesc", s(m, "areaDesc")), leaf("mrKey", s(m, "mrKey")),
					leaf("mrNo", s(m, "mrNo")), leaf("totActDemand", active), leaf("totDemand", cs.size()), leaf("zone", s(m, "zone")),
					leaf("zroLoc", s(m, "zroLoc")), leaf("zroDesc", s(m, "zroDesc"))));
		}
		if (out.length() == 0) throw new Reject("No MRD is tagged to " + s(u, "id"));
		return out.toString();
	}

	private String download(JsonObject u, String keys) throws Reject {
		if (keys == null || keys.trim().isEmpty()) throw new Reject("MR key is missing");
		StringBuilder out = new StringBuilder(leaf("configParam", s(data, "hiLowCheck")));
		for (String key : keys.split(",")) {
			key = key.trim();
			boolean tagged = false;
			for (JsonElement k : u.getAsJsonArray("mrds")) tagged |= k.getAsString().equals(key);
			List<JsonObject> cs = tagged ? consumers(key) : new ArrayList<>();
			if (cs.isEmpty()) {
				out.append(el("mrKeyDetails", leaf("errorType", tagged ? "No records for MR key " + key
						: "MR key " + key + " is not tagged to " + s(u, "id")), leaf("mrKey", key)));
				continue;
			}
			JsonObject m = mrd(key);
			StringBuilder block = new StringBuilder(leaf("areaNo", s(m, "area")) + leaf("billRound", openRound()));
			for (JsonObject c : cs) block.append(consumer(c));
			block.append(leaf("mrKey", key)).append(leaf("mrNo", s(m, "mrNo"))).append(leaf("zoneNo", s(m, "zone")));
			out.append(el("mrKeyDetails", block.toString()));
			downloads.put(key, cs.size());
		}
		return out.toString();
	}

	private static String consumer(JsonObject c) {
		return el("consumers", leaf("category", s(c, "category") + "*" + s(c, "isSelf")), leaf("consumerAddress", s(c, "address")),
				leaf("consumerType", s(c, "consumerType")),
				el("currentMeterReadDetails", leaf("meterModel", s(c, "meterModel")), leaf("meterStatus", s(c, "meterStatus")),
						leaf("plotArea", s(c, "plotArea"))),
				leaf("kno", s(c, "kno")), leaf("meterNumber", s(c, "meterNumber")), leaf("name", s(c, "name")),
				el("previousMeterReadDetails", leaf("consumptionPerDay", s(c, "perDay")), leaf("previousActualMeterRead", s(c, "prevActRead")),
						leaf("previousActualMeterReadDate", s(c, "prevActReadDate")),
						leaf("previousActualMeterReadStatus", s(c, "prevActReadStatus")),
						leaf("previousAverageConsumption", s(c, "prevAvgCons")), leaf("previousMeterRead", s(c, "prevRead")),
						leaf("previousMeterReadDate", s(c, "prevReadDate")), leaf("previousMeterReadStatus", s(c, "prevReadStatus")),
						leaf("previousNoOfFloors", s(c, "floors"))),
				leaf("routeSequenceNumber", s(c, "routeSeq")), leaf("wcno", s(c, "wcno")), leaf("xmobileNoofConsumer", s(c, "mobile")),
				leaf("zemailofConsumer", s(c, "email")));
	}

	private String acknowledge(Element d) throws Reject {
		String input = text(d, "input");
		if (input == null || input.isEmpty()) throw new Reject("Nothing to acknowledge");
		int n = 0;
		for (String pair : input.split(";")) {
			if (pair.trim().isEmpty()) continue;
			String key = pair.split(",")[0].trim();
			if (!downloads.containsKey(key)) throw new Reject("MR key " + key + " was not downloaded");
			acks.add(text(d, "mtrRdrId") + "|" + text(d, "billRound") + "|" + pair + "|" + text(d, "source"));
			n++;
		}
		return leaf("status", "S") + leaf("message", "Download of " + n + " MRD(s) acknowledged");
	}

	// ---- billing ----

	private String generateBill(Element b) throws Reject {
		String kno = text(b, "kno"), round = text(b, "billRound"), remark = text(b, "meterReadRemark");
		JsonObject c = null;
		for (JsonElement e : data.getAsJsonArray("consumers")) {
			JsonObject x = e.getAsJsonObject();
			if (s(x, "kno").equals(kno) && s(x, "billRound").equals(round)) c = x;
		}
		if (c == null) throw new Reject("K No " + kno + " not found in bill round " + round);
		JsonObject bill = bills.get(kno + "|" + round);
		if (bill != null && "Download".equalsIgnoreCase(text(b, "billingMode"))) return rows(bill);
		if (remark == null || remark.isEmpty()) throw new Reject("Meter read remark is missing");
		long prev = Long.parseLong(s(c, "prevActRead")), read, consumption;
		try {
			read = text(b, "meterRead") == null || text(b, "meterRead").isEmpty() ? prev : Long.parseLong(text(b, "meterRead"));
		} catch (NumberFormatException e) {
			throw new Reject("Meter read " + text(b, "meterRead") + " is not a number");
		}
		if (Arrays.asList("OK", "PUMP", "DEM", "NUW", "PLUG").contains(remark.toUpperCase())) {
			consumption = read - prev;
			if (consumption < 0) throw new Reject("Meter read " + read + " is lower than the previous read " + prev);
		} else if (Arrays.asList("CUT", "NOWC", "NTRC").contains(remark.toUpperCase())) {
			consumption = 0;
		} else {
			String avg = text(b, "averageConsumption");
			consumption = Math.round(Double.parseDouble(avg == null || avg.isEmpty() ? s(c, "prevAvgCons") : avg));
		}
		BigDecimal rate = new BigDecimal(s(data, "rate"));
		String readDate = text(b, "meterReadDate") == null || text(b, "meterReadDate").isEmpty()
				? new SimpleDateFormat("dd/MM/yyyy").format(new Date()) : text(b, "meterReadDate");
		String due;
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
			due = f.format(new Date(f.parse(readDate).getTime() + 15 * 86400000L));
		} catch (Exception e) {
			throw new Reject("Meter read date " + readDate + " is not dd/MM/yyyy");
		}
		String billId = bill != null ? s(bill, "billId") : round + String.format("%05d", ++billNo);
		String[][] r = { { "Bill Id", billId }, { "K No", kno }, { "Name", s(c, "name") }, { "Address", s(c, "address") },
				{ "Category", s(c, "category") }, { "Bill Round", round }, { "Meter No", s(c, "meterNumber") },
				{ "Prev Read", String.valueOf(prev) }, { "Prev Read Date", s(c, "prevActReadDate") },
				{ "Curr Read", String.valueOf(read) }, { "Read Date", readDate }, { "Remark", remark },
				{ "Consumption (KL)", String.valueOf(consumption) }, { "Rate", rate.toPlainString() },
				{ "Amount", rate.multiply(BigDecimal.valueOf(consumption)).setScale(2, RoundingMode.HALF_UP).toPlainString() },
				{ "Due Date", due } };
		bill = new JsonObject();
		bill.addProperty("billId", billId);
		bill.addProperty("kno", kno);
		JsonArray rows = new JsonArray();
		for (String[] row : r) {
			JsonArray a = new JsonArray();
			a.add(row[0]);
			a.add(row[1]);
			rows.add(a);
		}
		bill.add("rows", rows);
		bills.put(kno + "|" + round, bill);
		billsById.put(billId, bill);
		return rows(bill);
	}

	private static String rows(JsonObject bill) {
		StringBuilder out = new StringBuilder();
		JsonArray rows = bill.getAsJsonArray("rows");
		for (int i = 0; i < rows.size(); i++) {
			JsonArray r = rows.get(i).getAsJsonArray();
			out.append(el("billRows", leaf("label", r.get(0).getAsString()), leaf("sequence", i + 1), leaf("value", r.get(1).getAsString())));
		}
		return out.toString();
	}

	private String printStatus(String billIds, String status) throws Reject {
		if (billIds == null || billIds.isEmpty()) throw new Reject("Bill id is missing");
		List<String> unknown = new ArrayList<>();
		int n = 0;
		for (String id : billIds.split(",")) {
			JsonObject bill = billsById.get(id.trim());
			if (bill == null) {
				unknown.add(id.trim());
			} else {
				bill.addProperty("printStatus", status);
				n++;
			}
		}
		String ok = config.has("PRINT_STATUS_SYNC_SUCCESS") ? s(config, "PRINT_STATUS_SYNC_SUCCESS") : "S";
		return unknown.isEmpty() ? leaf("remarks", "Print status saved for " + n + " bill(s)") + leaf("result", ok)
				: leaf("remarks", "Unknown bill id(s): " + String.join(",", unknown)) + leaf("result", "F");
	}

	// ---- files, lists of values, new connections, profiles ----

	private String upload(Element f) throws Reject {
		String name = text(f, "name"), b64 = text(f, "base64str");
		if (name == null || b64 == null) throw new Reject("File name or content is missing");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			throw new Reject("File content is not Base64");
		}
		files.put(name, bytes);
		JsonObject inner = new JsonObject();
		inner.addProperty("name", name);
		inner.addProperty("status", "S");
		inner.addProperty("msg", "File " + name + " received");
		inner.addProperty("size", bytes.length);
		JsonObject message = new JsonObject();
		message.addProperty("FileDetails", inner.toString());
		return el("result", leaf("message", message.toString()), leaf("status", "Y"));
	}

	private String resultSet(String code) throws Reject {
		JsonElement lov = code == null ? null : data.getAsJsonObject("lov").get(code);
		if (lov == null) throw new Reject("Unknown query code " + code);
		JsonArray rowDetails = new JsonArray();
		for (JsonElement row : lov.getAsJsonArray()) {
			JsonArray cols = new JsonArray();
			for (Map.Entry<String, JsonElement> col : row.getAsJsonObject().entrySet()) {
				JsonObject kv = new JsonObject();
				kv.addProperty("key", col.getKey());
				kv.addProperty("val", col.getValue().getAsString());
				cols.add(kv);
			}
			JsonObject r = new JsonObject();
			r.add("colDetails", cols);
			rowDetails.add(r);
		}
		JsonObject rs = new JsonObject(), qd = new JsonObject(), message = new JsonObject();
		rs.add("rowDetails", rowDetails);
		qd.addProperty("msg", rs.toString());
		message.addProperty("QueryDetails", qd.toString());
		return el("wsResponse", leaf("message", message.toString()), leaf("status", "Y"));
	}

	private String fileRanges(JsonObject u) throws Reject {
		JsonElement ranges = data.getAsJsonObject("fileRanges").get(s(u, "id"));
		if (ranges == null) throw new Reject("No file range is allotted to " + s(u, "id"));
		StringBuilder out = new StringBuilder();
		for (JsonElement e : ranges.getAsJsonArray()) {
			JsonObject r = e.getAsJsonObject();
			out.append(el("fileRange", leaf("max", s(r, "max")), leaf("min", s(r, "min")), leaf("zroCd", s(r, "zroCd"))));
		}
		return out.toString();
	}

	private String saveFileEntry(Element d, JsonObject u) throws Reject {
		String fileNo = text(d, "fileNumber");
		if (fileNo == null || fileNo.isEmpty()) throw new Reject("File number is missing");
		JsonObject old = newConnections.get(fileNo);
		if (old != null) {
			throw new Reject(s(config, "NEW_CON_FILE_ALREADY_USED_MSG") + ". User ID : " + s(old, "userId") + " and Date : " + s(old, "date"));
		}
		JsonObject entry = new JsonObject();
		for (Element c : children(d)) {
			String value = text(d, c.getLocalName());
			if (value != null) entry.addProperty(c.getLocalName(), value);
		}
		entry.addProperty("userId", s(u, "id"));
		entry.addProperty("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
		newConnections.put(fileNo, entry);
		return leaf("statusFlag", "S");
	}

	private String updateProfile(Element d) throws Reject {
		String kno = text(d, "kno");
		JsonObject c = null;
		for (JsonElement e : data.getAsJsonArray("consumers")) if (s(e.getAsJsonObject(), "kno").equals(kno)) c = e.getAsJsonObject();
		if (c == null) throw new Reject("K No " + kno + " not found");
		if (text(d, "mobileNumber") != null && !text(d, "mobileNumber").isEmpty()) c.addProperty("mobile", text(d, "mobileNumber"));
		if (text(d, "email") != null && !text(d, "email").isEmpty()) c.addProperty("email", text(d, "email"));
		return el("profile", leaf("kno", kno), leaf("status", "Profile updated sucessfully"));
	}

	// ---- REST ----

	synchronized JsonObject rest(String path, JsonObject in) {
		JsonObject out = new JsonObject();
		JsonObject c = null;
		String kno = in.has("kno") && !in.get("kno").isJsonNull() ? in.get("kno").getAsString() : null;
		for (JsonElement e : data.getAsJsonArray("consumers")) if (s(e.getAsJsonObject(), "kno").equals(kno)) c = e.getAsJsonObject();
		if (path.endsWith("/meterMakeService")) {
			if (c != null) meterDetails.put(kno, in);
			out.addProperty("status", c != null);
		} else if (path.endsWith("/updateRouteSeq")) {
			if (c != null && in.has("routeSequence")) c.addProperty("routeSeq", in.get("routeSequence").getAsString());
			out.addProperty("message", c != null ? "Success" : "Unknown K No " + kno);
		} else if (path.endsWith("/consumer/bill/info")) {
			billInfo.add(in);
			out.addProperty("message", "Success");
		} else {
			return null;
		}
		return out;
	}

	// ---- data helpers ----

	private String openRound() {
		return s(config, "OPEN_BILL_ROUND");
	}

	private JsonObject user(String id) {
		for (JsonElement e : data.getAsJsonArray("users")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject mrd(String key) {
		for (JsonElement e : data.getAsJsonArray("mrds")) if (s(e.getAsJsonObject(), "mrKey").equals(key)) return e.getAsJsonObject();
		return new JsonObject();
	}

	private List<JsonObject> consumers(String mrKey) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("consumers")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "mrKey").equals(mrKey) && s(c, "billRound").equals(openRound())) list.add(c);
		}
		return list;
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}
}
