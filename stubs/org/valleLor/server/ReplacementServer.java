/*
 * Replacement for the app's backend server, which can't be had. It is a small working server,
 * written from what BridgeClient, SendMessage, ClientTalkThread, MainActivity and the screens send
 * and expect. It listens on 127.0.0.1 only, on the app's ports: 5469 (accounts, push and talk
 * channels), 5470 (driver search), 5471 (comments), 5473 (everything else), and serves the APK and
 * the driver photos over HTTP on 5480. Drivers, companies, system messages and the current
 * versions come from the plain data files in stubs/data, read at start; everything else lives in
 * memory. Start it with: mvn -q compile exec:java -Dexec.mainClass=org.valleLor.server.ReplacementServer
 */
package org.valleLor.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.GeoUtils;
import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.CompanyBean;
import org.valleLor.server.common.ComplaintsBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.IntegralBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.User;
import org.valleLor.server.common.VersionBean;
import org.valleLor.server.common.YQMessage;

/**
 * Runs one daemon accept thread per port and handles each accepted socket on a thread of its own.
 * The one-shot ports read a single request and build the reply while holding the server's monitor,
 * so the in-memory lists and maps are shared under that one lock. Login and talk sockets stay
 * open, are stored on their Account as push or talk, and are read by channel until they fail,
 * which then clears them. route forwards what channel reads to the receiver's talk socket. A
 * reservation or lease notice for a receiver with no talk socket is kept in offline until a
 * check_off_linmes request takes it.
 */
public class ReplacementServer {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 5480;
	/** Points: each order a driver confirmed for the customer, and each comment the customer left. */
	static final int POINTS_PER_ORDER = 10;
	static final int POINTS_PER_COMMENT = 5;
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final File dataDir;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<CompanyBean> companies = new ArrayList<CompanyBean>();
	private final List<SystemMessage> messages = new ArrayList<SystemMessage>();
	private final Map<String, String[]> versions = new HashMap<String, String[]>();
	private final List<BespeakBean> bespeaks = new ArrayList<BespeakBean>();
	private final List<ClientLeaseBean> leases = new ArrayList<ClientLeaseBean>();
	private final List<OrderBean> orders = new ArrayList<OrderBean>();
	private final Map<String, Boolean> ordersDone = new HashMap<String, Boolean>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<ComplaintsBean> complaints = new ArrayList<ComplaintsBean>();
	/** The newest notice a driver sent while its customer was offline, by customer account. */
	private final Map<String, String> offline = new HashMap<String, String>();
	private int nextId = 1000;

	/** A customer, guest or driver. */
	static class Account {
		int id;
		String name;
		String password;
		boolean driver;
		User customer;
		DriverBean driverInfo;
		Socket push;
		Socket talk;
	}

	/** An appraisal, with whom and which order it is about. */
	static class Comment {
		String driverUid;
		String customerId;
		String orderId;
		AppraisalBean appraisal = new AppraisalBean();
	}

	public ReplacementServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String[] f : rows("drivers.tsv")) {
			Account a = new Account();
			a.id = Integer.parseInt(f[0]);
			a.name = f[1];
			a.password = f[2];
			a.driver = true;
			DriverBean d = new DriverBean();
			d.setUid(f[0]);
			d.setName(f[1]);
			d.setRealname(f[3]);
			d.setDrivercode(f[4]);
			d.setQrcode(f[5]);
			d.setAge(Integer.parseInt(f[6]));
			d.setMobile(f[7]);
			d.setLatitude(f[8]);
			d.setLongitude(f[9]);
			d.setImageText("http://" + HOST + ":" + HTTP_PORT + "/files/photos/" + f[10]);
			a.driverInfo = d;
			accounts.put(a.name, a);
		}
		for (String[] f : rows("companies.tsv")) {
			CompanyBean c = new CompanyBean();
			c.setId(Integer.parseInt(f[0]));
			c.setCompanyname(f[1]);
			companies.add(c);
		}
		for (String[] f : rows("system_messages.tsv")) {
			SystemMessage m = new SystemMessage();
			m.setId(Long.parseLong(f[0]));
			m.setMes_type(Integer.parseInt(f[1]));
			m.setMes_title(f[2]);
			m.setMes_content(f[3]);
			m.setValid_start(time(f[4]));
			m.setValid_end(time(f[5]));
			m.setCreate_time(time(f[6]));
			m.setUpdate_time(time(f[6]));
			messages.add(m);
		}
		for (String[] f : rows("versions.tsv")) {
			versions.put(f[0], new String[] { f[1], f[2] });
		}
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static Date time(String text) {
		try {
			return new SimpleDateFormat(TIME).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text);
		}
	}

	public static void main(String[] args) throws Exception {
		new ReplacementServer(new File(args.length > 0 ? args[0] : "stubs/data")).start();
		System.out.println("replacement server listening on " + HOST);
		Thread.currentThread().join(); // serves until stopped
	}

	public void start() throws IOException {
		listen(5469, new Handler() {
			public void handle(Socket s) throws Exception {
				accounts(s);
			}
		});
		listen(5470, new OneShot() {
			Object answer(Object request) {
				return search((DriverBean) request);
			}
		});
		listen(5471, new OneShot() {
			Object answer(Object request) {
				return comment(((List<DriverBean>) request).get(0));
			}
		});
		listen(5473, new OneShot() {
			Object answer(Object request) {
				return business(request);
			}
		});
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 0);
		http.createContext("/files/", exchange -> {
			File file = new File(dataDir, exchange.getRequestURI().getPath().substring("/files/".length()));
			if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	interface Handler {
		void handle(Socket s) throws Exception;
	}

	/** One request object in, one reply object out; the reply's stream header goes first. */
	abstract class OneShot implements Handler {
		abstract Object answer(Object request);

		public void handle(Socket s) throws Exception {
			try {
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.flush();
				Object request = new ObjectInputStream(s.getInputStream()).readObject();
				Object reply;
				synchronized (ReplacementServer.this) {
					reply = answer(request);
				}
				out.writeObject(reply);
				out.flush();
			} finally {
				s.close();
			}
		}
	}

	private void listen(int port, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					final Socket s = server.accept();
					new Thread(() -> {
						try {
							handler.handle(s);
						} catch (Exception e) {
							close(s);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "replacement-" + port);
		accept.setDaemon(true);
		accept.start();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Writes one object on a long-lived socket, through a new stream as the client reads it. */
	private static void send(Socket s, Object o) throws IOException {
		synchronized (s) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(o);
			out.flush();
		}
	}

	private static YQMessage reply(String type, Account a) {
		YQMessage m = new YQMessage();
		m.setType(type);
		if (a != null) {
			m.setSender(a.name);
			m.setSenderId(String.valueOf(a.id));
		}
		return m;
	}

	// ---- 5469: accounts, push and talk channels

	private void accounts(Socket s) throws Exception {
		User user = (User) new ObjectInputStream(s.getInputStream()).readObject();
		String op = user.getOperation();
		if ("register".equals(op)) {
			YQMessage answer;
			synchronized (this) {
				answer = reply(register(user), null);
			}
			send(s, answer);
			s.close();
		} else if ("login".equals(op)) {
			Account a;
			String type;
			synchronized (this) {
				a = accounts.get(user.getAccount());
				if (a == null || a.driver || !a.password.equals(user.getPassword())) {
					type = Constants.FAIL;
				} else if (a.push != null) {
					type = "16";
				} else {
					type = Constants.SUCCESS;
					a.push = s;
				}
			}
			send(s, reply(type, Constants.FAIL.equals(type) ? null : a));
			if (Constants.SUCCESS.equals(type)) {
				channel(a, s);
			} else {
				s.close();
			}
		} else if ("loginOut".equals(op)) {
			boolean ended = false;
			synchronized (this) {
				for (Account a : accounts.values()) {
					if (String.valueOf(a.id).equals(user.getDriverId()) && a.push != null) {
						a.push = null;
						ended = true;
					}
				}
			}
			send(s, reply(ended ? Constants.SUCCESS : Constants.FAIL, null));
			s.close();
		} else if ("goTalk".equals(op)) {
			Account a;
			synchronized (s) { // the answer goes first, before anything routed to the new channel
				synchronized (this) {
					a = user.getAccount() == null || user.getAccount().isEmpty() ? guest() : accounts.get(user.getAccount());
					if (a != null) {
						a.talk = s;
					}
				}
				send(s, reply(a == null ? Constants.FAIL : Constants.SUCCESS, a));
			}
			if (a != null) {
				channel(a, s);
			} else {
				s.close();
			}
		} else {
			send(s, reply(Constants.FAIL, null));
			s.close();
		}
	}

	private String register(User user) {
		if (user.getAccount() == null || user.getAccount().isEmpty() || user.getPassword() == null
				|| user.getPassword().isEmpty()) {
			return Constants.FAIL;
		}
		if (accounts.containsKey(user.getAccount())) {
			return Constants.EXIST;
		}
		Account a = new Account();
		a.id = nextId++;
		a.name = user.getAccount();
		a.password = user.getPassword();
		a.customer = user;
		accounts.put(a.name, a);
		return Constants.SUCCESS;
	}

	private Account guest() {
		Account a = new Account();
		a.id = nextId++;
		a.name = "guest" + a.id;
		a.password = "";
		accounts.put(a.name, a);
		return a;
	}

	/** Reads the later messages of a push or talk channel until it drops. */
	private void channel(Account a, Socket s) {
		try {
			while (true) {
				Object o = new ObjectInputStream(s.getInputStream()).readObject();
				if (o instanceof YQMessage) {
					route(a, (YQMessage) o);
				}
			}
		} catch (Exception e) {
			synchronized (this) {
				if (a.push == s) {
					a.push = null;
				}
				if (a.talk == s) {
					a.talk = null;
				}
			}
			close(s);
		}
	}

	/** Passes a message on to its receiver's talk channel, recording what it changes. */
	private void route(Account from, YQMessage m) throws IOException {
		Account to;
		String notice = null;
		synchronized (this) {
			to = accounts.get(m.getReceiver());
			String type = m.getType();
			if (Constants.driver_submit_order.equals(type) && to != null) {
				OrderBean order = new OrderBean();
				order.setId(nextId++);
				order.setOrderNo(m.getOrderId() != null ? m.getOrderId() : String.valueOf(order.getId()));
				order.setCustomerId(to.id);
				order.setDiverId(from.id);
				order.setDiverRealName(from.driverInfo != null ? from.driverInfo.getRealname() : from.name);
				order.setStartLocation(m.getStartPosition());
				order.setEndLocation(m.getEndPosition());
				order.setCreateTime(new SimpleDateFormat(TIME).format(new Date()));
				orders.add(order);
				m.setOrderId(order.getOrderNo());
			} else if (Constants.order_finish.equals(type)) {
				ordersDone.put(m.getOrderId(), Boolean.TRUE);
			} else if (Constants.driver_accept_bespeak.equals(type) || Constants.driver_bespeak_again.equals(type)
					|| Constants.driver_bespeak_delete.equals(type)) {
				for (BespeakBean b : bespeaks) {
					if (String.valueOf(b.getId()).equals(m.getContent())) {
						b.setType(Constants.driver_accept_bespeak.equals(type) ? "1" : Constants.driver_bespeak_again.equals(type) ? "2" : "-1");
					}
				}
				notice = type;
			} else if (Constants.driver_accept_lease.equals(type) || Constants.driver_lease_confirmation.equals(type)
					|| Constants.driver_lease_cancel.equals(type)) {
				for (ClientLeaseBean l : leases) {
					if (String.valueOf(l.getId()).equals(m.getContent())) {
						l.setStatus(Constants.driver_accept_lease.equals(type) ? 1 : Constants.driver_lease_confirmation.equals(type) ? 2 : 3);
						if (from.driverInfo != null) {
							l.setDriver_phone(from.driverInfo.getMobile());
						}
					}
				}
				notice = Constants.driver_lease_cancel.equals(type) ? "57" : type;
			}
			if (to != null && to.talk == null && notice != null) {
				offline.put(to.name, notice);
			}
		}
		if (to != null && to.talk != null) {
			send(to.talk, m);
		} else if (from.talk != null && notice == null) {
			YQMessage gone = reply("20", to);
			gone.setReceiver(from.name);
			send(from.talk, gone);
		}
	}

	// ---- 5470: driver search

	private List<DriverBean> search(DriverBean around) {
		double lat = Double.parseDouble(around.getLatitude());
		double lon = Double.parseDouble(around.getLongitude());
		List<DriverBean> found = new ArrayList<DriverBean>();
		for (Account a : accounts.values()) {
			if (a.driverInfo == null) {
				continue;
			}
			DriverBean d = a.driverInfo;
			double distance = GeoUtils.distanceByLngLat(lon, lat, Double.parseDouble(d.getLongitude()), Double.parseDouble(d.getLatitude()));
			if (distance <= around.getDistance()) {
				DriverBean copy = new DriverBean();
				copy.setUid(d.getUid());
				copy.setName(d.getName());
				copy.setRealname(d.getRealname());
				copy.setDrivercode(d.getDrivercode());
				copy.setQrcode(d.getQrcode());
				copy.setAge(d.getAge());
				copy.setMobile(d.getMobile());
				copy.setImageText(d.getImageText());
				copy.setLatitude(String.format("%.6f", Double.parseDouble(d.getLatitude())));
				copy.setLongitude(String.format("%.6f", Double.parseDouble(d.getLongitude())));
				copy.setDistance(Math.round(distance));
				found.add(copy);
			}
		}
		return found;
	}

	// ---- 5471: comments

	private Object comment(DriverBean request) {
		String type = request.getType();
		if ("driverDetail".equals(type)) {
			ArrayList<AppraisalBean> list = new ArrayList<AppraisalBean>();
			for (Comment c : comments) {
				if (c.driverUid.equals(request.getUid())) {
					list.add(c.appraisal);
				}
			}
			return list;
		} else if ("addComment".equals(type)) {
			Account customer = byId(request.getCustomerId());
			Comment c = new Comment();
			c.driverUid = request.getUid();
			c.customerId = request.getCustomerId();
			c.orderId = request.getOrderId();
			c.appraisal.setCustomerName(customer == null ? "" : customer.name);
			c.appraisal.setContent(request.getContent());
			c.appraisal.setCommentType(request.getCommentType());
			c.appraisal.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments.add(c);
			return Boolean.TRUE;
		} else if ("checkComment".equals(type)) {
			return commented(request.getCustomerId(), request.getOrderId());
		}
		return Boolean.FALSE;
	}

	private boolean commented(String customerId, String orderId) {
		for (Comment c : comments) {
			if (String.valueOf(c.customerId).equals(customerId) && String.valueOf(c.orderId).equals(orderId)) {
				return true;
			}
		}
		return false;
	}

	private Account byId(String id) {
		for (Account a : accounts.values()) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	// ---- 5473: reservations, leases, orders, points, complaints, versions, messages, companies

	private Object business(Object request) {
		if (request instanceof BespeakBean) {
			return bespeak((BespeakBean) request);
		} else if (request instanceof ClientLeaseBean) {
			return lease((ClientLeaseBean) request);
		} else if (request instanceof OrderBean) {
			return order((OrderBean) request);
		} else if (request instanceof ComplaintsBean) {
			complaints.add((ComplaintsBean) request);
			return Boolean.TRUE;
		} else if (request instanceof IntegralBean) {
			IntegralBean points = (IntegralBean) request;
			String id = String.valueOf(points.getCustomerId());
			int total = 0;
			for (OrderBean o : orders) {
				total += String.valueOf(o.getCustomerId()).equals(id) ? POINTS_PER_ORDER : 0;
			}
			for (Comment c : comments) {
				total += id.equals(c.customerId) ? POINTS_PER_COMMENT : 0;
			}
			points.setCustomerIntegral(total);
			return points;
		} else if (request instanceof VersionBean) {
			VersionBean v = (VersionBean) request;
			String[] newest = versions.get(v.getApkType());
			if (newest == null) {
				return null;
			}
			v.setVersion(newest[0]);
			v.setDownUrl("http://" + HOST + ":" + HTTP_PORT + "/files/" + newest[1]);
			return v;
		} else if (request instanceof SystemMessage) {
			return systemMessage((SystemMessage) request);
		} else if (request instanceof CompanyBean) {
			return ((CompanyBean) request).getType() == Constants.customer_query_company ? new ArrayList<CompanyBean>(companies) : null;
		}
		return null;
	}

	private Object bespeak(BespeakBean b) {
		String type = b.getType();
		if (Constants.bespeak_add.equals(type)) {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			in.setLenient(false);
			try {
				b.setDriverTime(new SimpleDateFormat(TIME).format(in.parse(b.getDriverTime())));
			} catch (ParseException e) {
				return Boolean.FALSE;
			}
			b.setId(nextId++);
			b.setType("0");
			b.setCreate_time(new SimpleDateFormat(TIME).format(new Date()));
			bespeaks.add(b);
			return Boolean.TRUE;
		} else if (Constants.bespeak_list.equals(type)) {
			List<BespeakBean> list = new ArrayList<BespeakBean>();
			for (BespeakBean own : bespeaks) {
				if (own.getCustomerId() != null && own.getCustomerId().equals(b.getCustomerId())) {
					list.add(own);
				}
			}
			return list;
		} else if (Constants.bespeak_delete_info.equals(type) || Constants.bespeak_delete.equals(type)) {
			for (Iterator<BespeakBean> it = bespeaks.iterator(); it.hasNext();) {
				BespeakBean own = it.next();
				if (own.getId() == b.getId() && own.getCustomerId() != null && own.getCustomerId().equals(b.getCustomerId())) {
					it.remove();
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		} else if (Constants.check_off_linmes.equals(type)) {
			String notice = offline.remove(b.getCustomerName());
			return notice == null ? "" : notice;
		}
		return Boolean.FALSE;
	}

	private Object lease(ClientLeaseBean l) {
		String type = l.getType();
		if (Constants.client_publish_lease.equals(type)) {
			l.setId(nextId++);
			l.setStatus(0);
			leases.add(l);
			return l;
		} else if (Constants.client_query_lease_list.equals(type)) {
			List<ClientLeaseBean> list = new ArrayList<ClientLeaseBean>();
			for (ClientLeaseBean own : leases) {
				if (own.getCustomer_id() == l.getCustomer_id()) {
					list.add(own);
				}
			}
			return list;
		}
		for (Iterator<ClientLeaseBean> it = leases.iterator(); it.hasNext();) {
			ClientLeaseBean own = it.next();
			if (own.getId() == l.getId() && own.getCustomer_id() == l.getCustomer_id()) {
				if (Constants.client_lease_delete.equals(type)) {
					it.remove();
					return Boolean.TRUE;
				} else if (Constants.client_cancel_lease.equals(type)) {
					own.setStatus(3);
					return own;
				}
			}
		}
		return Constants.client_lease_delete.equals(type) ? Boolean.FALSE : null;
	}

	private Object order(OrderBean o) {
		if (Constants.order_infow_query.equals(o.getType())) {
			List<OrderBean> list = new ArrayList<OrderBean>();
			for (OrderBean own : orders) {
				if (own.getCustomerId() == o.getCustomerId()) {
					String customer = String.valueOf(own.getCustomerId());
					own.setCommented(commented(customer, String.valueOf(own.getId())) || commented(customer, own.getOrderNo()));
					list.add(own);
				}
			}
			return list;
		} else if (Constants.order_infow_delete.equals(o.getType())) {
			for (Iterator<OrderBean> it = orders.iterator(); it.hasNext();) {
				if (it.next().getId() == o.getId()) {
					it.remove();
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	private Object systemMessage(SystemMessage m) {
		if (Constants.system_message_push.equals(m.getType())) {
			m.setId(messages.isEmpty() ? 1 : messages.get(messages.size() - 1).getId() + 1);
			messages.add(m);
			for (Account a : accounts.values()) {
				if (a.talk != null) {
					try {
						send(a.talk, m);
					} catch (IOException e) {
						a.talk = null;
					}
				}
			}
			return Boolean.TRUE;
		}
		List<SystemMessage> newer = new ArrayList<SystemMessage>();
		for (SystemMessage own : messages) {
			if (own.getId() > m.getId()) {
				newer.add(own);
			}
		}
		return newer;
	}
}
