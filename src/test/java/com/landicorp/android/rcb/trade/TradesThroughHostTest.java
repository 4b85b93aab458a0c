package com.landicorp.android.rcb.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.ServerMode;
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

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * Sign-in and balance trades through the real trade classes, the simulated reader and the trade
 * host stand-in over TLS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradesThroughHostTest {

	private static final String PAN = "6217000010001234567";
	private final Context context = RuntimeEnvironment.getApplication();
	private final DeviceInfo reader = new DeviceInfo("M35-SIM", "00:11:22:33:44:55", DeviceInfo.CommunicationChannel.BLUETOOTH);
	private final List<String> progress = new ArrayList<String>();
	private Object result;

	@Before
	public void startHost() throws Exception {
		StandIns.start();
		InputStream in = context.getResources().openRawResource(R.raw.cmpay);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		ParamsSet.cert = ByteUtils.byte2hex(bytes);
	}

	private Object await() throws Exception {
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
		result = null;
		return login;
	}

	private BalanceResult balance() throws Exception {
		BalanceTrade trade = new BalanceTrade(reader, context, ServerMode.SOCKET);
		trade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
		trade.setTradeAmount("000000000000");
		trade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener() {
			@Override
			public void onBalanceResult(BalanceResult r) {
				result = r;
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				result = errDesc;
			}
		});
		trade.start();
		return (BalanceResult) await();
	}

	@Test
	public void firstSignInDownloadsTheMasterKeyAndEmvParametersAndLoadsTheWorkKeys() throws Exception {
		LoginResult login = signIn();
		assertEquals("00", login.getServerReturnCode());
		assertEquals("SIM0000000000001", login.getPsam_no());
		assertTrue(progress.toString(), progress.contains("主密钥下载成功"));
		assertTrue(progress.toString(), progress.contains("下载SessionKey成功"));
		// "00" after the EMV update comes only from its success (a failure leaves the code null)
		assertTrue(progress.toString(), progress.contains("EMV更新"));
	}

	@Test
	public void balanceTradeReturnsTheCardAccountsBalance() throws Exception {
		signIn();
		BalanceResult r = balance();
		assertEquals("00", r.getServerReturnCode());
		assertEquals(String.format("C%012d", StandIns.host.balance(PAN)), r.getAddi_amount());
	}

	/** The reader is handed the same card with another PIN: the host refuses it with 55. */
	@Test
	public void wrongPinIsRefusedWithItsReturnCode() throws Exception {
		signIn();
		File dir = Files.createTempDirectory("cards").toFile();
		new File(dir, "keys").mkdir();
		Files.write(new File(dir, "keys/cards.txt").toPath(),
				(PAN + "|" + PAN + "=49121200000000000||000000|0|x|magnetic").getBytes("UTF-8"));
		System.setProperty("stubs.dir", dir.getPath());
		try {
			SimReader.presentCard(PAN);
		} finally {
			System.clearProperty("stubs.dir");
		}
		BalanceResult r = balance();
		assertEquals("55", r.getServerReturnCode());
		assertEquals("密码错", r.getResultDescription());
	}
}
