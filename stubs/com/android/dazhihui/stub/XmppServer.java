// Stand-in for the video witness's XMPP server (an Openfire with the workgroup "fastpath" and the
// agent-video-witness extensions) and for the agent at its other end. It speaks enough XMPP for one
// customer: STARTTLS (a self-signed certificate made at start), SASL PLAIN, bind, session, the media
// server list and room, the workgroup queue and invitation, the conference join, and the agent's
// verdict once it holds the customer's information and the call goes through the media server.
package com.android.dazhihui.stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class XmppServer {

	public static final String MEDIA_DOMAIN = "ams-1.example";
	public static final String AGENT = "agent01";

	private final ServerSocket server;
	private final SSLContext ssl;
	private final X509Certificate cert;
	private final String service;
	/** the customer information the agent received, as sent (XML text). */
	public volatile String customerInfo;
	/** the account that logged in, and the workgroup the customer queued for. */
	public volatile String user;
	public volatile String workgroup;

	public XmppServer() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1");
		long now = System.currentTimeMillis();
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L), name,
				pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("xmpp", pair.getPrivate(), "xmpp".toCharArray(), new Certificate[] {cert});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "xmpp".toCharArray());
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		service = "127.0.0.1";
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								try {
									serve(s);
								} catch (IOException e) {
									// the client went away
								}
							}
						}).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** A TLS context that trusts this server's certificate, for the client to connect with. */
	public SSLContext trustingContext() throws Exception {
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("xmpp", cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	public void close() throws IOException {
		server.close();
	}

	// ---- one connection ----

	private Socket socket;
	private Reader in;
	private OutputStream out;
	private int phase; // 0 plain, 1 TLS, 2 authenticated
	private String jid;
	private String room;

	private synchronized void serve(Socket s) throws IOException {
		socket = s;
		in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
		out = s.getOutputStream();
		String stanza;
		while ((stanza = next()) != null) {
			handle(stanza);
		}
		s.close();
	}

	private void send(String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads the next top-level element of the stream ("<stream:stream>" opening counts as one). */
	private String next() throws IOException {
		StringBuilder stanza = new StringBuilder();
		int depth = 0;
		int c;
		while ((c = in.read()) != -1) {
			if (c != '<') {
				if (depth > 0) {
					stanza.append((char) c);
				}
				continue;
			}
			StringBuilder tag = new StringBuilder("<");
			char quote = 0;
			while ((c = in.read()) != -1) {
				tag.append((char) c);
				if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = (char) c;
				} else if (c == '>') {
					break;
				}
			}
			String t = tag.toString();
			if (t.startsWith("<?")) {
				continue;
			}
			if (t.startsWith("<stream:stream")) {
				return t;
			}
			if (t.startsWith("</stream:stream")) {
				return null;
			}
			stanza.append(t);
			if (t.startsWith("</")) {
				depth--;
			} else if (!t.endsWith("/>")) {
				depth++;
			}
			if (depth == 0) {
				return stanza.toString();
			}
		}
		return null;
	}

	private static String attr(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=([\"'])(.*?)\\1").matcher(xml);
		return m.find() ? m.group(2) : null;
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private void handle(String stanza) throws IOException {
		if (stanza.startsWith("<stream:stream")) {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " xmlns=\"jabber:client\" from=\"" + service + "\" id=\"s" + phase + "\" version=\"1.0\">");
			if (phase == 0) {
				send("<stream:features><starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"><required/></starttls>"
						+ "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
			} else if (phase == 1) {
				send("<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
			} else {
				send("<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
						+ "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></stream:features>");
			}
		} else if (stanza.startsWith("<starttls")) {
			send("<proceed xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
			SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket,
					socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			tls.setUseClientMode(false);
			tls.startHandshake();
			socket = tls;
			in = new InputStreamReader(tls.getInputStream(), StandardCharsets.UTF_8);
			out = tls.getOutputStream();
			phase = 1;
		} else if (stanza.startsWith("<auth")) {
			if (phase < 1) {
				send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><encryption-required/></failure>");
				return;
			}
			String body = stanza.substring(stanza.indexOf('>') + 1, stanza.lastIndexOf('<'));
			String[] parts = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8).split("\u0000");
			if (parts.length < 3 || parts[1].length() == 0 || !parts[1].equals(parts[2])) {
				send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
				return;
			}
			user = parts[1];
			phase = 2;
			send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
		} else if (stanza.startsWith("<iq")) {
			iq(stanza);
		} else if (stanza.startsWith("<presence")) {
			String to = attr(stanza, "to");
			if (to != null && room != null && to.startsWith(room + "/")) {
				// the customer entered the conference: the agent is there and greets it
				send("<presence id=\"JoinConference1\" from=\"" + room + "/" + AGENT + "\" to=\"" + jid
						+ "\"><x xmlns=\"http://jabber.org/protocol/muc#user\"><item affiliation=\"none\" role=\"participant\"/></x></presence>");
			}
		} else if (stanza.startsWith("<message")) {
			if (stanza.contains("<agentvideowitness-customer-info")) {
				int start = stanza.indexOf('>', stanza.indexOf("<agentvideowitness-customer-info")) + 1;
				customerInfo = unescape(stanza.substring(start, stanza.indexOf("</agentvideowitness-customer-info")));
			} else if (stanza.contains("<agentvideowitness-viaserver")) {
				// the call runs through the media server; the agent gives its verdict
				String reason = customerInfo == null || !customerInfo.contains("<khxm>") ? "未收到客户信息" : "";
				send("<iq type=\"set\" id=\"avw1\" from=\"" + AGENT + "@" + service + "/CoWork\" to=\"" + jid
						+ "\"><agentvideowitness-result xmlns=\"http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness\""
						+ " room-id=\"" + attr(stanza, "room-id") + "\" reason=\"" + reason + "\"/></iq>");
			}
		}
	}

	private void iq(String stanza) throws IOException {
		String id = attr(stanza, "id");
		String type = attr(stanza, "type");
		if ("result".equals(type) || "error".equals(type)) {
			return;
		}
		String head = "<iq type=\"result\" id=\"" + id + "\" from=\"" + (attr(stanza, "to") == null ? service : attr(stanza, "to"))
				+ "\"" + (jid == null ? "" : " to=\"" + jid + "\"") + ">";
		if (stanza.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
			Matcher m = Pattern.compile("<resource>(.*?)</resource>").matcher(stanza);
			jid = user + "@" + service + "/" + (m.find() ? m.group(1) : "vchat");
			send("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + jid
					+ "</jid></bind></iq>");
		} else if (stanza.contains("<agentaudioserver-list-request")) {
			send(head + "<agentaudioserver-list-request xmlns=\"http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver\">"
					+ "<agentaudioserver agentaudioserver-domain=\"" + MEDIA_DOMAIN + "\" agentaudioserver-name=\"媒体服务器1\"/>"
					+ "</agentaudioserver-list-request></iq>");
		} else if (stanza.contains("<join-queue")) {
			workgroup = attr(stanza, "to");
			send(head + "</iq>");
			// an agent takes the customer: it is invited to the agent's conference room
			room = "ws" + System.currentTimeMillis() + "@conference." + service;
			send("<message from=\"" + room + "\" to=\"" + jid + "\"><x xmlns=\"http://jabber.org/protocol/muc#user\">"
					+ "<invite from=\"" + workgroup + "\"><reason>视频见证</reason></invite></x>"
					+ "<session xmlns=\"http://jivesoftware.com/protocol/workgroup\" id=\"" + room.substring(0, room.indexOf('@'))
					+ "\"/></message>");
		} else if (stanza.contains("<query") && stanza.contains("extend-protocol/agentaudioserver\"")) {
			send(head + "<query xmlns=\"http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver\" server-ip=\"127.0.0.1\""
					+ " server-port=\"" + getPort() + "\" data-port=\"" + getPort() + "\"/></iq>");
		} else {
			// session, roster, discovery and the rest: an empty answer
			send(head + "</iq>");
		}
	}
}
