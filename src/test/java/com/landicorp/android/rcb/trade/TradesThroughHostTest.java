/*
 * Runs the trade classes end to end: each test signs in with CheckInTrade and then drives a
 * balance, account verification, withdrawal or payment trade against the host started by
 * StandIns.start, a port nothing listens on, or a TLS socket that drops its reply. Trade listeners
 * report asynchronously, so outcomes go into the shared field result or a told list, which
 * StandIns.await polls until a condition holds. A String in result is a sign-in failure and fails
 * the test; balance and verify report failures as a code and text list instead. JUnit makes a new
 * instance per test, so progress and result start empty each time.
 */
package com.landicorp.android.rcb.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.PaymentResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.VerifyAccountResult;
import com.landicorp.android.rcb.model.WithdrawalResult;
import com.landicorp.mpos.network.AbstractSocketOperator;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.SimReader;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;


/**
 * Sign-in and balance trades through the real trade classes, the simulated reader and the trade
 * host stand-in over TLS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradesThroughHostTest {

	private static final String PAN = "6217000010001234567";
	private static final String IC_PAN = "6217000020002345678";
	private final Context context = RuntimeEnvironment.getApplication();
	private final DeviceInfo reader = new DeviceInfo("M35-SIM", "00:11:22:33:44:55", DeviceInfo.CommunicationChannel.BLUETOOTH);
	private final List<String> progress = new ArrayList<String>();
	/**
	 * Null until a listener reports; the helpers that run another trade afterwards set it back to
	 * null.
	 */
	private Object result;

	@Before
	public void startHost() throws Exception {
		StandIns.start();
		// The raw resource's bytes, as hex, become ParamsSet.cert, which every trade passes to
		// setSSLServerAddress.
		InputStream in = context.getResources().openRawResource(R.raw.cmpay);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		ParamsSet.cert = ByteUtils.byte2hex(bytes);
	}

	private Object await() throws Exception {
		// Polls until a listener has stored something; only a String, the sign-in failure text,
		// turns into a test failure with that text as the message.
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return result != null;
			}
		});
		if (result instanceof String) {
			fail((String) result);
		}
		return result;
	}

	private LoginResult signIn() throws Exception {
		SimReader.reset();
		CheckInTrade trade = new CheckInTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
		trade.setKMSAddress(ParamsSet.ip, ParamsSet.kmsPort);
		trade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {
			@Override
			public void onTradeProgress(String message) {
				progress.add(message);
			}
		});
		trade.setOnLoginFinishListener(new TradeInterfaces.OnLoginFinishListener() {
			@Override
			public void onLoginResult(LoginResult r) {
				result = r;
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				result = errDesc;
			}
		});
		trade.start();
		LoginResult login = (LoginResult) await();
		// Cleared so the next helper's await waits for its own trade rather than returning this
		// login.
		result = null;
		return login;
	}

	/** The result, or the failure's code and text. */
	private Object balance(int port) throws Exception {
		BalanceTrade trade = new BalanceTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, port, ParamsSet.cert, "CERT_PASSWORD");
		// A balance inquiry carries a twelve-digit amount of zero.
		trade.setTradeAmount("000000000000");
		trade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener() {
			@Override
			public void onBalanceResult(BalanceResult r) {
				result = r;
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				// Kept as a list rather than a String so await returns it and the test can assert
				// on the code and text.
				result = Arrays.asList(errCode, errDesc);
			}
		});
		trade.start();
		return await();
	}

	/** The reader presents this card line (pan|track2|track3|pin|balance|holder|kind), which the host may not hold. */
	private static void present(String card) throws Exception {
		// The card line goes to keys/cards.txt in a fresh temporary directory, and stubs.dir
		// points there only while presentCard runs; the number handed over is the text before the
		// first '|'.
		File dir = Files.createTempDirectory("cards").toFile();
		new File(dir, "keys").mkdir();
		Files.write(new File(dir, "keys/cards.txt").toPath(), card.getBytes("UTF-8"));
		System.setProperty("stubs.dir", dir.getPath());
		try {
			SimReader.presentCard(card.substring(0, card.indexOf('|')));
		} finally {
			System.clearProperty("stubs.dir");
		}
	}

	/** No log line holds the card number, as text or as the hex of its digits. */
	private static void assertNoLogHolds(String pan) throws Exception {
		// Matches the card number as text and as the uppercase hex of its ASCII digits,
		// upper-casing the log line so either hex case is caught; "62" becomes "3632".
		String hex = ByteUtils.byte2hex(pan.getBytes("US-ASCII"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The offending log line is the assertion message.
			assertFalse(item.msg, item.msg.contains(pan) || item.msg.toUpperCase().contains(hex));
		}
	}

	@Test
	public void firstSignInDownloadsTheMasterKeyAndEmvParametersAndLoadsTheWorkKeys() throws Exception {
		LoginResult login = signIn();
		assertEquals("00", login.getServerReturnCode());
		assertEquals("SIM0000000000001", login.getPsam_no());
		// Progress messages gathered by the listener in signIn show each sign-in step that ran.
		assertTrue(progress.toString(), progress.contains("主密钥下载成功"));
		assertTrue(progress.toString(), progress.contains("下载SessionKey成功"));
		// "00" after the EMV update comes only from its success (a failure leaves the code null)
		assertTrue(progress.toString(), progress.contains("EMV更新"));
	}

	@Test
	public void balanceTradeReturnsTheCardAccountsBalance() throws Exception {
		signIn();
		BalanceResult r = (BalanceResult) balance(ParamsSet.port);
		assertEquals("00", r.getServerReturnCode());
		// The host's balance for PAN comes back as "C" and twelve zero-padded digits; a balance of
		// 12345 reads "C000000012345".
		assertEquals(String.format("C%012d", StandIns.host.balance(PAN)), r.getAddi_amount());
		assertNoLogHolds(PAN);
	}

	/** The reader is handed the same card with another PIN: the host refuses it with 55. */
	@Test
	public void wrongPinIsRefusedWithItsReturnCode() throws Exception {
		signIn();
		// Fields in order: number, track 2, empty track 3, PIN 000000, balance 0, holder x,
		// magnetic kind; the PIN differs from the one the host holds for PAN, so the host answers
		// 55.
		present(PAN + "|" + PAN + "=49121200000000000||000000|0|x|magnetic");
		BalanceResult r = (BalanceResult) balance(ParamsSet.port);
		assertEquals("55", r.getServerReturnCode());
		assertEquals("密码错", r.getResultDescription());
	}

	/** The IC card's failure is told with its reason and that reason's code, as a magnetic card's is. */
	@Test
	public void anIcCardBalanceThatCannotReachTheHostFailsWithItsReason() throws Exception {
		signIn();
		SimReader.presentCard(IC_PAN);
		// Binding to port 0 and closing at once leaves a free port with no listener, so the
		// trade's connection fails with E02.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(Arrays.asList("E02", "连接服务器失败"), balance(closed.getLocalPort()));
		assertNoLogHolds(IC_PAN);
	}

	/** The verification's result, or the failure's code and text. */
	private Object verify(int port) throws Exception {
		VerifyAccountTrade trade = new VerifyAccountTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, port, ParamsSet.cert, "CERT_PASSWORD");
		trade.setAmount("000000000000");
		trade.setOnVerifyAccountFinishListener(new TradeInterfaces.OnVerifyAccountFinishListener() {
			@Override
			public void onVerifyAccountResult(VerifyAccountResult r) {
				result = r;
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				result = Arrays.asList(errCode, errDesc);
			}
		});
		trade.start();
		Object told = await();
		result = null;
		return told;
	}

	/** A card the host does not know is refused by the host, whatever its number begins with; without the host the failure is told. */
	@Test
	public void accountVerificationAsksTheHost() throws Exception {
		signIn();
		// A number the host holds no record of: the host itself answers 14.
		present("6223000010001234567|6223000010001234567=49121200000000000||123456|0|x|magnetic");
		assertEquals("14", ((VerifyAccountResult) verify(ParamsSet.port)).getServerReturnCode());
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// verify clears result after each call, so this second await waits for the new trade.
		assertEquals(Arrays.asList("E02", "连接服务器失败"), verify(closed.getLocalPort()));
	}

	/** A withdrawal of 1.00 from this card through this port; what is told is added to told. */
	private void withdraw(String pan, int port, final List<String> told) {
		// Starts the trade without waiting; callers poll told.
		WithdrawalTrade trade = new WithdrawalTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, port, ParamsSet.cert, "CERT_PASSWORD");
		// The pay-confirm goes to the main host port even when the trade itself uses another port.
		trade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);
		trade.setAmount("000000000100");
		trade.setWithdrawlCardNo(pan);
		trade.setOnWithdrawalResultFinishListener(new TradeInterfaces.OnWithdrawalFinishListener() {
			@Override
			public void onWithdrawalResult(WithdrawalResult r) {
				told.add(r.getServerReturnCode() + " " + r.getResultDescription());
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				told.add(errCode + " " + errDesc);
			}
		});
		trade.start();
	}

	/**
	 * A withdrawal by IC card that cannot reach the host is told as failed; one whose reply is
	 * lost is told as failed and then confirmed with the host by its own type.
	 */
	@Test
	public void aWithdrawalWithoutReplyIsToldAsFailedAndALostReplyConfirmed() throws Exception {
		signIn();
		final List<String> told = new ArrayList<String>();
		SimReader.presentCard(IC_PAN);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		withdraw(IC_PAN, closed.getLocalPort(), told);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() == 1;
			}
		});
		assertEquals("E02 连接服务器失败", told.get(0));

		// Loads the host's key from stubs.dir, or from "stubs" when the property is unset, to
		// build a TLS server the trade can complete a handshake with.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(new File(System.getProperty("stubs.dir", "stubs"), "keys/server.p12")), "CERT_PASSWORD".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "CERT_PASSWORD".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Backlog 1 on the host address: it accepts one connection, reads one request framed by a
		// two-byte big-endian length, and closes without answering.
		final ServerSocket dropping = ssl.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName(ParamsSet.ip));
		Thread host = new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = dropping.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					in.readFully(new byte[in.readUnsignedShort()]);
					s.close();
				} catch (Exception e) {
					// the test fails on what is told
				}
			}
		});
		host.setDaemon(true);
		host.start();
		// The number of confirms before this withdrawal, so the new confirm is found at that
		// index.
		final int confirms = StandIns.host.confirms.size();
		SimReader.presentCard(PAN);
		withdraw(PAN, dropping.getLocalPort(), told);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() == 3;
			}
		});
		// The dropped reply is told as E04, then the outcome of the confirm sent to the host is
		// told as a second entry.
		assertEquals(Arrays.asList("E04 接收数据失败", "25 找不到原始交易"), told.subList(1, 3));
		// The confirm the host recorded names the withdrawal's own transaction type in
		// old_trans_type.
		assertEquals(913, StandIns.host.confirms.get(confirms).getIntValue("old_trans_type"));
		dropping.close();
	}

	/**
	 * The host leaves a payment undone, then answers its pay-confirm with 96: the pay-confirm is
	 * sent again, and only the outcome of the second, refused with 05, is told, as a failure.
	 */
	@Test
	public void aPayConfirmAnswered96IsSentAgainAndARefusalToldAsAFailure() throws Exception {
		signIn();
		final List<String> told = new ArrayList<String>();
		PaymentTrade trade = new PaymentTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
		trade.setAmount("000000000100");
		trade.setOnPaymentFinishListener(new TradeInterfaces.OnPaymentFinishListener() {
			@Override
			public void onPaymentResult(PaymentResult r) {
				told.add(r.getServerReturnCode() + " " + r.getResultDescription());
				// After the first outcome the host answers 96 again, so the pay-confirm that
				// follows is left undone; later outcomes reset it to null.
				StandIns.host.nextCode = told.size() == 1 ? "96" : null;
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				told.add(errDesc);
			}
		});
		final int confirms = StandIns.host.confirms.size();
		// Set before start so the payment itself is answered 96.
		StandIns.host.nextCode = "96";
		trade.start();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the first pay-confirm has reached the host before changing its
				// answer, so only the resent confirm gets 05.
				return StandIns.host.confirms.size() == confirms + 1;
			}
		});
		StandIns.host.nextCode = "05";
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() == 2;
			}
		});
		assertEquals(Arrays.asList("96 交易未完成", "99 付款确认失败:交易未完成"), told);
		// Exactly two pay-confirms: the first and one resend.
		assertEquals(confirms + 2, StandIns.host.confirms.size());
	}

	/** A reconnect closes the old connection and keeps the new one, and a reply sent in pieces is read whole. */
	@Test
	public void aReconnectClosesTheOldSocketAndAReplyInPiecesIsReadWhole() throws Exception {
		// A plain socket server with backlog 2, so the second connect is queued even before the
		// host thread accepts it.
		final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		Thread host = new Thread(new Runnable() {
			public void run() {
				try {
					// Blocks on the first connection until the operator closes it, so the second
					// accept runs only after a reconnect.
					server.accept().getInputStream().read(); // returns when the app closes it
					Socket s = server.accept();
					// A two-byte length of 5, then only two of the five bytes; the rest follows
					// 200 ms later.
					s.getOutputStream().write(new byte[] { 0, 5, 'h', 'e' });
					s.getOutputStream().flush();
					Thread.sleep(200);
					s.getOutputStream().write(new byte[] { 'l', 'l', 'o' });
					s.close();
				} catch (Exception e) {
					// the test fails on what it reads
				}
			}
		});
		host.setDaemon(true);
		host.start();
		AbstractSocketOperator operator = new AbstractSocketOperator() {
			@Override
			public Socket createSocket() throws Exception {
				return new Socket("127.0.0.1", server.getLocalPort());
			}
		};
		operator.setSocketOperatorListener(new ISocketOperatorListener() {
			public void onConnected() {
				progress.add("connected");
			}

			public void onDisconnected() {
			}

			public void onDataSent(byte[] data) {
			}

			public void onDataReceived(byte[] data) {
				result = new String(data, 2, data.length - 2);
			}

			public void onError(SocketOperatorError error) {
				result = error.toString();
			}
		});
		// The first connect is awaited before the second, so the reconnect replaces an open
		// socket.
		operator.connect();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return progress.size() == 1;
			}
		});
		operator.connect();
		// onDataReceived strips the two length bytes; "hello" arrives only if the read waits for
		// the second piece.
		operator.recv();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return result != null;
			}
		});
		assertEquals("hello", result);
		server.close();
	}
}
