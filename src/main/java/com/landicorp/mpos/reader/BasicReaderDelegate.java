/*
 * Declares every callback a reader uses to report command results, plus enums for their outcomes.
 * In AbstractReader, only onOpenSucc, onOpenFail and onClose are called, each posted to the main
 * thread. The remaining methods receive the results of single commands: EMV and wallet trades,
 * card waiting and power, keys and MACs, display, printing, offline records, AIDs, public keys and
 * reversals. An implementation has to provide every method. The nested enums give the card kinds,
 * battery levels, wallet trade start outcomes and master key query results passed to those
 * callbacks.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public interface BasicReaderDelegate {

	/**
	 * 未能开启通讯连接
	 */
	void onOpenFail();

	/**
	 * 通讯连接开启成功
	 */
	void onOpenSucc();

	/**
	 * AbstractReader calls this on the main thread after a close request, even when no
	 * communication manager was ever created.
	 */
	void onClose();

	/**
	 * 通讯连接错误
	 */
	void onError(int errorCode, String errorInfo);
	
	/**
	 * EMV开始交易接口
	 * @param selectResult
	 */
	void onStartEmvTrade(MPosSelectApplicationResult selectResult);
	
	
	/**
	 * The outcome passed to onPbocStartTrade; like all nested types in an interface, it is
	 * implicitly public and static.
	 */
	enum QpbocStartTrade {
		OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE,TURN_PAYOFF, FAILURE
	}
	/**
	 * 钱包交易开始交易接口
	 */
	void onPbocStartTrade(QpbocStartTrade result);
	
	/**
	 * EMV继续交易结果返回接口
	 */
	void onEMVContinueTrade(MPosEMVContinueTradeResult result);
	
	/**
	 * EMV交易最终结果返回
	 * @param result
	 */
	void onEMVComplete(MPosEMVCompleteResult result);
	/**
	 * 通讯测试的回调
	 */
	void onTestCommunicationLink();
	

	/**
	 * 卡片上电复位的回调
	 */
	void onPowerUpICCard();
	
	/**
	 * 卡片断电的回调
	 */
	void onPowerDownICCard();
	
	/**
	 * 发送APDU数据的回调
	 * @param apdu
	 */
	void onSendAPDU(byte[] apdu);
	
	/**
	 * 等待刷卡结果的回调
	 * 可以根据参数判断当前是磁条卡或者IC卡；
	 */
	void onWaitingCard(CardType cardType);
	
	/**
	 * 打印指令的回调
	 */
	void onPrint();
	
	
	/**
	 * 打印图片的回调
	 */
	void onPrintBmp();
	
	/**
	 * 开灯指令的回调
	 */
	void onLightOn();

	/**
	 * 关灯指令的回调
	 */
	void onLightOff();

	/**
	 * 设置时间指令的回调
	 */
	void onSetDateTime();

	/**
	 * 获取时间指令的回调
	 */
	void onGetDateTime(String dateAndTime);

	/**
	 * 设置终端配置信息指令的回调
	 */
	void onSetTerminalInfo();

	/**
	 * 蜂鸣指令的回调
	 */
	void onBeep();
	
	/**
	 * 设定设备背光亮度等级指令
	 */
	void onSetBackLightLevel();
	
	/**
	 * 读取POS设备的信息
	 */
	void onGetDeviceInfo(MPosDeviceInfo deviceInfo);
	
	/**
	 * 获取当前Reader能力
	 * @param capability
	 */
	void onGetDeviceCapability(MPosCapability capability);
	
	/**
	 * 设定POS设备安全认证
	 */
	void onDispatchServerAuthenticationData();
	
	/**
	 * 终端合法性认证
	 * @param hexData
	 */
	void onAcquireTerminalAuthenticationData(byte[] hexData);
	
	/**
	 * 获取密钥加载请求数据
	 */
	void onAcquireKeyLoadRequestData(byte[] data);
	
	/**
	 * 更新主密钥
	 */
	void onUpdateMasterKey();
	
	/**
	 * 加载密码密钥指令
	 */
	void onLoadPinKeySucc();
	
	/**
	 * 加载MAC密钥指令
	 */
	void onLoadMacKeySucc();
	
	/**
	 * 加载轨道密钥
	 */
	void onLoadTrackKeySucc();
	
	/**
	 * 生成会话密钥指令
	 */
	void onLoadSessionKeySucc();
	
	/**
	 * 读取脱机交易流水
	 */
	void onReadOfflineFlow(MPosQpbocReadFlowResult result);
	
	/**
	 * 清除脱机交易数据
	 */
	void onDeleteOfflineFlow();
	
	/**
	 * 删除所有脱机交易流水
	 */
	void onDeleteAllOfflineFlow();
	
	/**
	 * 获取脱机交易流水数目
	 */
	void onGetOfflineFlowNum(int num);
	
	/**
	 * 清除CA公钥
	 */
	void onClearPubKeys();
	
	/**
	 * 获取GetPAN明文
	 */
	void onGetPAN(String pan);

	/**
	 * 录入RSAPIN
	 * @param pinInfo
	 */
	void onRequestRSAPin(byte[] pinInfo);

	/**
	 * 背光开启指令的回调
	 */
	void onBackLightOn();

	/**
	 * 背光关闭指令的回调
	 */
	void onBackLightOff();

	/**
	 * 清屏指令的回调
	 */
	void onClearScreen();

	/**
	 * 清屏并关闭背光指令的回调
	 */
	void onClearScreenAndBackLightOff();

	/**
	 * 返回明文磁道数据
	 */
	void onGetTrackDataPlain(String trackData1, String trackData2,
			String trackData3);

	/**
	 * 返回加密磁道数据
	 */
	void onGetTrackDataCipher(String trackData1, String trackData2,
			String trackData3);

	/**
	 * 返回加密的PAN
	 */
	void onGetPANCipher(String panCipher);

	/**
	 * 返回IC卡检测结果
	 */
	void onCheckICCardOn(boolean isSuccess);
	
	/**
	 * 加载X509证书成功的回调
	 */
	void onLoadX509CrtSucc();
	
	/**
	 * 设备重启的回调
	 */
	void onResetDevice();
	
	/**
	 * 返回设备电量
	 */
	void onGetDeviceElectricity(DeviceElectricity power);
	
	/**
	 * 返回进入升级模式回调
	 */
	void onEnterFirmwareUpdateMode();
	
	/**
	 * 返回配置Dol的回调
	 */
	void onConfigDol();
	
	/**
	 * 获取DOL数据
	 */
	void onGetDolData(byte[] dolData);
	
	/**
	 * 格式化显示多行文本
	 */
	void onDisplayFormattedLines();
	
	/**
	 * 添加AID
	 */
	void onAddAid();
	
	/**
	 * 清除AID
	 */
	void onClearAids();
	
	/**
	 * 删除AID
	 */
	void onDeleteAid();
	
	/**
	 * Results of public key management commands carry no data, so these callbacks only signal
	 * completion.
	 */
	void onAddPubKey();
	
	void onDeletePubKey();
	
	void onClearReversal();
	
	void onWriteReversal();
	
	/**
	 * The reversal record arrives as raw bytes with no parsing at this level.
	 */
	void onReadReversal(byte[] reversalData); 
	
	/**
	 * 最终应用选择结果
	 * @param ans
	 */
	void onFinalSelect(MPosSelectApplicationResult ans);

	/**
	 *EMv流程处理
	 * @param processResult
	 */
	void onEMVProcess(MPosEMVProcessResult processResult);
	
	/**
	 * EMV流程停止
	 */
	void onEMVStop();
	
	/**
	 * 显示多行文字
	 */
	void onDisplayLines();

	/**
	 * keyId is a boxed Byte, so a caller can pass null alongside the result.
	 */
	void onQuerryKeyInfo(QuerryMasterKeyResult result, Byte keyId);
	
	/**
	 * 设置TLV参数
	 */
	void onSetTLV();
	
	/**
	 * 计算MAC的回调
	 */
	void onCalcMac(byte[] data);
	
	 /**
	  * 输入PIN的回调
	  */
	 void onInputPin(byte[] data);
	// ============================= 事件类型的枚举 ===========================================
	/**
	 * 设备等待刷卡的刷卡类型
	 */
	public enum CardType{
		/**
		 * Names the single card kind reported to onWaitingCard.
		 */
		MAGNETIC_CARD,IC_CARD,RF_CARD
	}
	public enum WaitCardType{
		/**
		 * Unlike CardType, the combined constants name several accepted card kinds at once.
		 */
		MAGNETIC_CARD,IC_CARD,MAGNETIC_IC_CARD,RF_CARD,MAGNETIC_IC_CARD_RFCARD
	}
	
	/**
	 * 设备电量状态
	 */
	public enum DeviceElectricity{
		/**
		 * Passed to onGetDeviceElectricity. Code that compares ordinal() values depends on this
		 * declaration order, so inserting a constant in the middle shifts the values after it.
		 */
		BAD_BATTERY,NEED_CHARGE,LOW_BATTERY,NORMAL_BATTERY,HIGH_BATTERY,FULL_BATTERY
	}
	
	/**
	 * 设备等待IC卡移除的回调
	 */
	void onWaitingCardUnplug();
	
	enum QuerryMasterKeyResult{
		/**
		 * Passed to onQuerryKeyInfo together with the id of the key that was queried.
		 */
		HAS_MATERKEY,NO_MASTERKEY
	}
}
