/*
 * Holds the values of one transaction as a flat, mutable record. The fields cover card and track
 * data, amounts, dates and times, trace and batch numbers, merchant and terminal identifiers,
 * return codes, key strings, EMV data, location and image data. The fields are private and are
 * read and written through plain getter and setter pairs that neither validate, convert nor derive
 * one value from another, so a field changes only when its own setter is called. There are no
 * static fields and no required call order. clone makes a field-by-field copy, so a caller can
 * branch a record without touching the original.
 */
package com.landicorp.android.rcb.model;

/**
 * Implementing Cloneable is what lets Object.clone, called from clone below, return a copy of this
 * object instead of throwing CloneNotSupportedException.
 */
public class JsonTradeData implements Cloneable {

	private java.lang.String pan; // 主账号
	private java.lang.String proc_code; // 处理码
	/**
	 * The amount is kept as text: setAmount stores the string exactly as passed, with no parsing,
	 * padding or range check, so its format is set by whoever fills the record, and getAmount
	 * returns null until it is set.
	 */
	private java.lang.String amount; // 交易金额
	private java.lang.String date; // 日期
	/**
	 * Every int field in this class reads 0 until its setter runs, so a 0 returned by a getter
	 * such as getTrans_num cannot be told apart from a value that was never set.
	 */
	private int trans_num;
	/**
	 * trace and old_trace are independent: calling setTrace does not move the previous value into
	 * old_trace, so code that needs both must set each one itself.
	 */
	private int trace; // 流水号
	private int source_msgtype;// 原来消息类型
	/**
	 * Kept separately from source_msgtype on the line above; neither setter touches the other
	 * field.
	 */
	private int lTransMsgtype;
	private int old_trace; // 原流水号 int
	private java.lang.String pos_time; // POS时间
	private java.lang.String pos_date; // POS日期
	private java.lang.String expire_date; // 卡有效期
	private java.lang.String host_date;
	private java.lang.String host_time;
	private java.lang.String settle_date;
	private java.lang.String bank_id;
	private java.lang.String bank_name; // 发卡行名称
	private java.lang.String acq_bank_id;
	private java.lang.String holder_name; // 持卡人姓名
	private java.lang.String mode; // 服务点输入方式码
	private java.lang.String nii;
	private java.lang.String server_code; // 服务点条件码
	private java.lang.String capture_code;
	private java.lang.String track2; // 二磁道数据
	private java.lang.String track3; // 三磁道数据
	private java.lang.String RetriRefNum; // 检索参考号
	private java.lang.String OldRetriRefNum; // 原检索参考号
	private java.lang.String auth_code; // 授权码
	private java.lang.String return_code;// 返回码
	private java.lang.String return_describe;// 返回码描述
	private java.lang.String host_ret_code;// 后台返回码
	private java.lang.String merchant_name;// 商户名称
	private java.lang.String merchant_id;// 商户编号
	private java.lang.String bank_id2; // 原发卡行号
	private java.lang.String bank_name2; // 原发卡行名称
	/**
	 * Independent of CardType below; setCardType2 and setCardType each write only their own field.
	 */
	private int CardType2; // 新接口，卡类型
	private java.lang.String holder_name2; // 原持卡人姓名
	private java.lang.String account2; // 转入账号
	private java.lang.String terminal_id; // 终端识别码
	private java.lang.String merchant_code; // 商户号
	private java.lang.String szCardName; // 卡名称
	private int CardType; // 新接口，卡类型
	private int CardLevel; // 新接口，卡等级
	private java.lang.String psam_no; // 私有域2;PSAM卡号
	private java.lang.String user_code1; // 私有域1:keyIndex;主密钥索引
	private java.lang.String user_code2; // 私有域2:sign_code
	private int invoice; // 私有域3:票据打印标志; 0 = 不打印，非0 = 打印票据条数
	private java.lang.String telephone; // 私有域4:交易发起方号码(远程电话号码)
	private java.lang.String ip; // 私有域5:交易发起方IP地址(远程IP地址)
	private int pin_block; // PIN BLOCK
	/**
	 * Both batch fields are ints and are separate from the String tradeBatch declared at the end
	 * of the class; setting one never updates the others.
	 */
	private int lBatchNo; // 批次号
	private int lOldBatchNo;
	private java.lang.String trans_code; // 交易代码(本地)
	private java.lang.String next_trans_code; // 下一个交易代码(本地)
	private java.lang.String trans_name; // 交易名称
	private int trans_type; // 交易类型 int
	private int old_trans_type; // 原交易类型 int
	/**
	 * command_num is stored as its own count; nothing here checks it against what command holds.
	 */
	private int command_num;
	/**
	 * command_len is stored as given and is not derived from command. After setCommand with a
	 * six-character string, getCommand_len still returns 0 until setCommand_len(6) is called, so
	 * callers must keep the two in step.
	 */
	private int command_len;
	private java.lang.String command;
	private java.lang.String ordernum;
	private java.lang.String passwd;
	private java.lang.String new_passwd;
	private java.lang.String addi_amount;
	private int posp_trace;
	private java.lang.String msg_id;
	private java.lang.String source_tpdu;
	private java.lang.String target_tpdu;
	private java.lang.String id_no;
	private java.lang.String note;
	// CardInfo struct
	private int DataNum;
	private java.lang.String DataSource;
	private int PinAlog;
	private int MacAlog;
	private int MagAlog;
	private int TermModule;
	private java.lang.String TermVer;
	private int ModuleId;
	private int KeyIndex;
	private int PsamModule;
	private int CallType;
	private int steps;
	private java.lang.String OperNo;
	private java.lang.String OperPwd;
	private int FskId;
	private int ChannelId;
	private java.lang.String NetId;
	/**
	 * Same rule as command_len: reserved_len is not computed from reserved, so both must be set
	 * when either changes.
	 */
	private int reserved_len;
	private java.lang.String reserved;
	private java.lang.String TermId_Inner;// 中间件
	private java.lang.String MerchId_Inner;

	// 签到信息
	private int MenuNum;// 菜单项数量 1byte
	/**
	 * The 16-byte sizes in these comments are not enforced: setMacKey, setPinKey and setMagKey
	 * accept a string of any length, or null, and the getters return it unchanged.
	 */
	private java.lang.String MacKey;// Mac密钥16byte
	private java.lang.String PinKey;// Pin密钥16byte
	private java.lang.String MagKey;// Mag密钥16byte
	/**
	 * Likewise, the character range noted here is not checked by setAppVer; any string is stored.
	 */
	private java.lang.String AppVer; // :[0-9a-zA-Z]
	/**
	 * The accessors for these two strings sit near the end of the class; like the other key
	 * fields, they read null until their setters run.
	 */
	private java.lang.String SesKeyC;
	private java.lang.String SesKeyP;
	/**
	 * Getters in this class hand back the stored value or reference unchanged, and setters
	 * overwrite it with no checks, so null, empty strings and negative ints are all accepted and
	 * kept.
	 */
	public java.lang.String getId_no() {
		return id_no;
	}
	public void setId_no(java.lang.String id_no) {
		this.id_no = id_no;
	}
	public java.lang.String getNote() {
		return note;
	}
	public void setNote(java.lang.String note) {
		this.note = note;
	}
	public java.lang.String getHost_date() {
		return host_date;
	}
	public void setHost_date(java.lang.String host_date) {
		this.host_date = host_date;
	}
	public java.lang.String getHost_time() {
		return host_time;
	}
	public void setHost_time(java.lang.String host_time) {
		this.host_time = host_time;
	}
	public java.lang.String getSource_tpdu() {
		return source_tpdu;
	}
	public void setSource_tpdu(java.lang.String source_tpdu) {
		this.source_tpdu = source_tpdu;
	}
	public java.lang.String getTarget_tpdu() {
		return target_tpdu;
	}
	public void setTarget_tpdu(java.lang.String target_tpdu) {
		this.target_tpdu = target_tpdu;
	}
	public int getSource_msgtype() {
		return source_msgtype;
	}
	public void setSource_msgtype(int source_msgtype) {
		this.source_msgtype = source_msgtype;
	}
	public int getlTransMsgtype() {
		return lTransMsgtype;
	}
	public void setlTransMsgtype(int lTransMsgtype) {
		this.lTransMsgtype = lTransMsgtype;
	}
	public java.lang.String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(java.lang.String msg_id) {
		this.msg_id = msg_id;
	}
	/**
	 * pan sits beside SourcePan, Pan_hidden and EMVCardNo further down; none of these setters
	 * fills any of the others.
	 */
	public java.lang.String getPan() {
		return pan;
	}
	public void setPan(java.lang.String pan) {
		this.pan = pan;
	}
	public java.lang.String getProc_code() {
		return proc_code;
	}
	public void setProc_code(java.lang.String proc_code) {
		this.proc_code = proc_code;
	}
	public java.lang.String getAmount() {
		return amount;
	}
	public void setAmount(java.lang.String amount) {
		this.amount = amount;
	}
	public int getTrans_type() {
		return trans_type;
	}
	public void setTrans_type(int trans_type) {
		this.trans_type = trans_type;
	}
	public int getOld_trans_type() {
		return old_trans_type;
	}
	public void setOld_trans_type(int old_trans_type) {
		this.old_trans_type = old_trans_type;
	}
	public java.lang.String getTrans_name() {
		return trans_name;
	}
	public void setTrans_name(java.lang.String trans_name) {
		this.trans_name = trans_name;
	}
	public int getTrace() {
		return trace;
	}
	public void setTrace(int trace) {
		this.trace = trace;
	}
	public int getOld_trace() {
		return old_trace;
	}
	public void setOld_trace(int old_trace) {
		this.old_trace = old_trace;
	}
	public java.lang.String getPos_time() {
		return pos_time;
	}
	public void setPos_time(java.lang.String pos_time) {
		this.pos_time = pos_time;
	}
	public java.lang.String getPos_date() {
		return pos_date;
	}
	public void setPos_date(java.lang.String pos_date) {
		this.pos_date = pos_date;
	}
	public java.lang.String getExpire_date() {
		return expire_date;
	}
	public void setExpire_date(java.lang.String expire_date) {
		this.expire_date = expire_date;
	}
	public java.lang.String getSettle_date() {
		return settle_date;
	}
	public void setSettle_date(java.lang.String settle_date) {
		this.settle_date = settle_date;
	}
	public java.lang.String getBank_id() {
		return bank_id;
	}
	public void setBank_id(java.lang.String bank_id) {
		this.bank_id = bank_id;
	}
	public java.lang.String getAcq_bank_id() {
		return acq_bank_id;
	}
	public void setAcq_bank_id(java.lang.String acq_bank_id) {
		this.acq_bank_id = acq_bank_id;
	}
	public java.lang.String getBank_name() {
		return bank_name;
	}
	public void setBank_name(java.lang.String bank_name) {
		this.bank_name = bank_name;
	}
	public java.lang.String getHolder_name() {
		return holder_name;
	}
	public void setHolder_name(java.lang.String holder_name) {
		this.holder_name = holder_name;
	}
	public java.lang.String getMode() {
		return mode;
	}
	public void setMode(java.lang.String mode) {
		this.mode = mode;
	}
	public java.lang.String getNii() {
		return nii;
	}
	public void setNii(java.lang.String nii) {
		this.nii = nii;
	}
	public java.lang.String getServer_code() {
		return server_code;
	}
	public void setServer_code(java.lang.String server_code) {
		this.server_code = server_code;
	}
	public java.lang.String getCapture_code() {
		return capture_code;
	}
	public void setCapture_code(java.lang.String capture_code) {
		this.capture_code = capture_code;
	}
	public java.lang.String getTrack2() {
		return track2;
	}
	public void setTrack2(java.lang.String track2) {
		this.track2 = track2;
	}
	public java.lang.String getTrack3() {
		return track3;
	}
	public void setTrack3(java.lang.String track3) {
		this.track3 = track3;
	}
	/**
	 * No this. is needed here: the parameter retriRefNum differs in case from the field
	 * RetriRefNum, so the plain capitalised name refers to the field.
	 */
	public java.lang.String getRetriRefNum() {
		return RetriRefNum;
	}
	public void setRetriRefNum(java.lang.String retriRefNum) {
		RetriRefNum = retriRefNum;
	}
	public java.lang.String getOldRetriRefNum() {
		return OldRetriRefNum;
	}
	public void setOldRetriRefNum(java.lang.String oldRetriRefNum) {
		OldRetriRefNum = oldRetriRefNum;
	}
	public java.lang.String getAuth_code() {
		return auth_code;
	}
	public void setAuth_code(java.lang.String auth_code) {
		this.auth_code = auth_code;
	}
	/**
	 * return_code is one of three return code fields, with host_ret_code and term_ret_code; each
	 * has its own setter, and none is copied from another.
	 */
	public java.lang.String getReturn_code() {
		return return_code;
	}
	public void setReturn_code(java.lang.String return_code) {
		this.return_code = return_code;
	}
	public java.lang.String getReturn_describe() {
		return return_describe;
	}
	public void setReturn_describe(java.lang.String return_describe) {
		this.return_describe = return_describe;
	}
	public java.lang.String getHost_ret_code() {
		return host_ret_code;
	}
	public void setHost_ret_code(java.lang.String host_ret_code) {
		this.host_ret_code = host_ret_code;
	}
	public java.lang.String getTerminal_id() {
		return terminal_id;
	}
	public void setTerminal_id(java.lang.String terminal_id) {
		this.terminal_id = terminal_id;
	}
	public java.lang.String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(java.lang.String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public java.lang.String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(java.lang.String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public java.lang.String getMerchant_code() {
		return merchant_code;
	}
	public void setMerchant_code(java.lang.String merchant_code) {
		this.merchant_code = merchant_code;
	}
	public java.lang.String getSzCardName() {
		return szCardName;
	}
	public void setSzCardName(java.lang.String szCardName) {
		this.szCardName = szCardName;
	}
	/**
	 * CardType and CardLevel are plain ints; no setter here checks them against a set of allowed
	 * values, so any int is stored.
	 */
	public int getCardType() {
		return CardType;
	}
	public void setCardType(int cardType) {
		CardType = cardType;
	}
	public int getCardLevel() {
		return CardLevel;
	}
	public void setCardLevel(int cardLevel) {
		CardLevel = cardLevel;
	}

	public java.lang.String getAccount2() {
		return account2;
	}
	public void setAccount2(java.lang.String account2) {
		this.account2 = account2;
	}

	public java.lang.String getBank_id2() {
		return bank_id2;
	}
	public void setBank_id2(java.lang.String bank_id2) {
		this.bank_id2 = bank_id2;
	}
	public java.lang.String getBank_name2() {
		return bank_name2;
	}
	public void setBank_name2(java.lang.String bank_name2) {
		this.bank_name2 = bank_name2;
	}

	public int getCardType2() {
		return CardType2;
	}
	public void setCardType2(int cardType2) {
		CardType2 = cardType2;
	}
	/**
	 * passwd and new_passwd are separate fields: setting new_passwd leaves passwd unchanged, and
	 * neither is transformed by these accessors.
	 */
	public java.lang.String getPasswd() {
		return passwd;
	}
	public void setPasswd(java.lang.String passwd) {
		this.passwd = passwd;
	}

	public java.lang.String getNew_passwd() {
		return new_passwd;
	}
	public void setNew_passwd(java.lang.String new_passwd) {
		this.new_passwd = new_passwd;
	}
	public java.lang.String getAddi_amount() {
		return addi_amount;
	}

	public void setAddi_amount(java.lang.String addi_amount) {
		this.addi_amount = addi_amount;
	}
	/**
	 * getInvoice returns the stored int as set; reading 0 versus non-zero as described at the
	 * field is left to the code that uses it.
	 */
	public int getInvoice() {
		return invoice;
	}
	public void setInvoice(int invoice) {
		this.invoice = invoice;
	}

	/**
	 * Fields may be declared anywhere in a Java class body, so merchant_type, placed between
	 * methods, is still visible to every method and starts as null like the others.
	 */
	private java.lang.String merchant_type; // 商户类型

	public java.lang.String getMerchant_type() {
		return merchant_type;
	}

	public void setMerchant_type(java.lang.String merchant_type) {
		this.merchant_type = merchant_type;
	}
	public int getPosp_trace() {
		return posp_trace;
	}
	public void setPosp_trace(int posp_trace) {
		this.posp_trace = posp_trace;
	}

	public int getlBatchNo() {
		return lBatchNo;
	}
	public void setlBatchNo(int lBatchNo) {
		this.lBatchNo = lBatchNo;
	}
	public int getlOldBatchNo() {
		return lOldBatchNo;
	}
	public void setlOldBatchNo(int lOldBatchNo) {
		this.lOldBatchNo = lOldBatchNo;
	}

	public java.lang.String getTrans_code() {
		return trans_code;
	}

	public void setTrans_code(java.lang.String trans_code) {
		this.trans_code = trans_code;
	}

	public java.lang.String getNext_trans_code() {
		return next_trans_code;
	}

	public void setNext_trans_code(java.lang.String next_trans_code) {
		this.next_trans_code = next_trans_code;
	}

	public int getCommand_num() {
		return command_num;
	}

	public void setCommand_num(int command_num) {
		this.command_num = command_num;
	}

	public int getCommand_len() {
		return command_len;
	}

	public void setCommand_len(int command_len) {
		this.command_len = command_len;
	}

	public java.lang.String getCommand() {
		return command;
	}

	public void setCommand(java.lang.String command) {
		this.command = command;
	}

	public int getDataNum() {
		return DataNum;
	}

	public void setDataNum(int dataNum) {
		DataNum = dataNum;
	}

	public java.lang.String getDataSource() {
		return DataSource;
	}

	public void setDataSource(java.lang.String dataSource) {
		DataSource = dataSource;
	}

	public java.lang.String getPsam_no() {
		return psam_no;
	}

	public void setPsam_no(java.lang.String psam_no) {
		this.psam_no = psam_no;
	}

	public java.lang.String getTelephone() {
		return telephone;
	}

	public void setTelephone(java.lang.String telephone) {
		this.telephone = telephone;
	}

	public java.lang.String getIp() {
		return ip;
	}

	public void setIp(java.lang.String ip) {
		this.ip = ip;
	}

	public int getPin_block() {
		return pin_block;
	}

	public void setPin_block(int pin_block) {
		this.pin_block = pin_block;
	}

	public int getPinAlog() {
		return PinAlog;
	}

	public void setPinAlog(int pinAlog) {
		PinAlog = pinAlog;
	}

	public int getMacAlog() {
		return MacAlog;
	}

	public void setMacAlog(int macAlog) {
		MacAlog = macAlog;
	}

	public int getMagAlog() {
		return MagAlog;
	}

	public void setMagAlog(int magAlog) {
		MagAlog = magAlog;
	}

	public java.lang.String getUser_code1() {
		return user_code1;
	}

	public void setUser_code1(java.lang.String user_code1) {
		this.user_code1 = user_code1;
	}

	public java.lang.String getUser_code2() {
		return user_code2;
	}

	public void setUser_code2(java.lang.String user_code2) {
		this.user_code2 = user_code2;
	}

	public java.lang.String getDate() {
		return date;
	}

	public void setDate(java.lang.String date) {
		this.date = date;
	}

	public int getTrans_num() {
		return trans_num;
	}

	public void setTrans_num(int trans_num) {
		this.trans_num = trans_num;
	}

	/**
	 * disp_type starts at 0 and control_code at null; each changes only through its own setter.
	 */
	private int disp_type;
	private java.lang.String control_code;

	public int getDisp_type() {
		return disp_type;
	}

	public void setDisp_type(int disp_type) {
		this.disp_type = disp_type;
	}

	public java.lang.String getControl_code() {
		return control_code;
	}

	public void setControl_code(java.lang.String control_code) {
		this.control_code = control_code;
	}

	public int getMenuNum() {
		return MenuNum;
	}

	public void setMenuNum(int menuNum) {
		MenuNum = menuNum;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	/**
	 * Declared after getRate and setRate; field declarations are class-wide in Java, so those
	 * methods already use it, and it starts at 0.
	 */
	private int rate;

	public java.lang.String getMacKey() {
		return MacKey;
	}

	public void setMacKey(java.lang.String macKey) {
		MacKey = macKey;
	}

	public java.lang.String getPinKey() {
		return PinKey;
	}

	public void setPinKey(java.lang.String pinKey) {
		PinKey = pinKey;
	}

	public java.lang.String getMagKey() {
		return MagKey;
	}

	public void setMagKey(java.lang.String magKey) {
		MagKey = magKey;
	}

	public java.lang.String getTermVer() {
		return TermVer;
	}

	public void setTermVer(java.lang.String termVer) {
		TermVer = termVer;
	}

	public java.lang.String getAppVer() {
		return AppVer;
	}

	public void setAppVer(java.lang.String appVer) {
		AppVer = appVer;
	}

	public int getKeyIndex() {
		return KeyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		KeyIndex = keyIndex;
	}

	public int getTermModule() {
		return TermModule;
	}

	public void setTermModule(int termModule) {
		TermModule = termModule;
	}

	public int getPsamModule() {
		return PsamModule;
	}

	public void setPsamModule(int psamModule) {
		PsamModule = psamModule;
	}

	public int getCallType() {
		return CallType;
	}

	public void setCallType(int callType) {
		CallType = callType;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public java.lang.String getOperNo() {
		return OperNo;
	}

	public void setOperNo(java.lang.String operNo) {
		OperNo = operNo;
	}

	public java.lang.String getOperPwd() {
		return OperPwd;
	}

	public void setOperPwd(java.lang.String operPwd) {
		OperPwd = operPwd;
	}

	public int getFskId() {
		return FskId;
	}

	public void setFskId(int fskId) {
		FskId = fskId;
	}

	public int getModuleId() {
		return ModuleId;
	}

	public void setModuleId(int moduleId) {
		ModuleId = moduleId;
	}

	public int getChannelId() {
		return ChannelId;
	}

	public void setChannelId(int channelId) {
		ChannelId = channelId;
	}

	public java.lang.String getNetId() {
		return NetId;
	}

	public void setNetId(java.lang.String netId) {
		NetId = netId;
	}

	public int getReserved_len() {
		return reserved_len;
	}

	public void setReserved_len(int reserved_len) {
		this.reserved_len = reserved_len;
	}

	public java.lang.String getReserved() {
		return reserved;
	}

	public void setReserved(java.lang.String reserved) {
		this.reserved = reserved;
	}

	public java.lang.String getMerchId_Inner() {
		return MerchId_Inner;
	}

	public void setMerchId_Inner(java.lang.String merchId_Inner) {
		MerchId_Inner = merchId_Inner;
	}

	public java.lang.String getTermId_Inner() {
		return TermId_Inner;
	}

	public void setTermId_Inner(java.lang.String termId_Inner) {
		TermId_Inner = termId_Inner;
	}
	/**
	 * FIELD63Data is a single string with no split into sub-fields; whatever layout it carries is
	 * handled by the code that sets and reads it.
	 */
	private java.lang.String FIELD63Data;

	public java.lang.String getFIELD63Data() {
		return FIELD63Data;
	}

	public void setFIELD63Data(java.lang.String fIELD63Data) {
		FIELD63Data = fIELD63Data;
	}

	private java.lang.String fund_type; // 运营商代码

	public java.lang.String getFund_type() {
		return fund_type;
	}

	public void setFund_type(java.lang.String fund_type) {
		this.fund_type = fund_type;
	}

	/**
	 * tms_len and tmsdata follow the same pattern as command_len and command: the length is stored
	 * separately and is not recomputed when tmsdata changes.
	 */
	private int tms_len;// 参数长度
	private java.lang.String tmsdata;// 终端参数

	public int getTms_len() {
		return tms_len;
	}

	public void setTms_len(int tms_len) {
		this.tms_len = tms_len;
	}

	public java.lang.String getTmsdata() {
		return tmsdata;
	}

	public void setTmsdata(java.lang.String tmsdata) {
		this.tmsdata = tmsdata;
	}

	/**
	 * Going by their comments, both relate to how the card was read, yet they are separate fields
	 * of different types, so a caller changing one must update the other itself.
	 */
	private java.lang.String EntryMode; // 输入模式（刷卡、接触式插卡）
	private int CardFlag; // 刷卡  接触式插卡模式

	public java.lang.String getEntryMode() {
		return EntryMode;
	}

	public void setEntryMode(java.lang.String entryMode) {
		EntryMode = entryMode;
	}

	public int getCardFlag() {
		return CardFlag;
	}

	public void setCardFlag(int cardFlag) {
		CardFlag = cardFlag;
	}

	/**
	 * No method here masks SourcePan into Pan_hidden; each of the two strings holds only what its
	 * setter was last given.
	 */
	private java.lang.String SourcePan; // 源卡号
	private java.lang.String Pan_hidden; // 掩码卡号

	public java.lang.String getSourcePan() {
		return SourcePan;
	}

	public void setSourcePan(java.lang.String sourcePan) {
		SourcePan = sourcePan;
	}

	public java.lang.String getPan_hidden() {
		return Pan_hidden;
	}

	public void setPan_hidden(java.lang.String pan_hidden) {
		Pan_hidden = pan_hidden;
	}

	/**
	 * The EMV block pairs each Len int with a string: EMVParaLen with EMVPara, EMVKeyLen with
	 * EMVKey, EMVTCLen with EMVTC and EMVDataLen with EMVData. None of the lengths is derived, so
	 * setting EMVData to a 20-character string leaves getEMVDataLen at 0 until its own setter is
	 * called.
	 */
	private java.lang.String EMVRet; // EMV result
	private java.lang.String EMVCardNo; // EMV card no
	private java.lang.String EMVCardHolder; // EMV card holder
	private java.lang.String EMVParaVer;
	private int EMVParaLen;
	private java.lang.String EMVPara;
	private java.lang.String EMVKeyVer;
	private int EMVKeyLen;
	private java.lang.String EMVKey;
	private int EMVTCLen;
	private java.lang.String EMVTC;
	private int EMVDataLen;
	private java.lang.String EMVData;

	public java.lang.String getEMVRet() {
		return EMVRet;
	}

	public void setEMVRet(java.lang.String eMVRet) {
		EMVRet = eMVRet;
	}

	public java.lang.String getEMVCardNo() {
		return EMVCardNo;
	}

	public void setEMVCardNo(java.lang.String eMVCardNo) {
		EMVCardNo = eMVCardNo;
	}

	public java.lang.String getEMVCardHolder() {
		return EMVCardHolder;
	}

	public void setEMVCardHolder(java.lang.String eMVCardHolder) {
		EMVCardHolder = eMVCardHolder;
	}

	public java.lang.String getEMVParaVer() {
		return EMVParaVer;
	}

	public void setEMVParaVer(java.lang.String eMVParaVer) {
		EMVParaVer = eMVParaVer;
	}

	public int getEMVParaLen() {
		return EMVParaLen;
	}

	public void setEMVParaLen(int eMVParaLen) {
		EMVParaLen = eMVParaLen;
	}

	public java.lang.String getEMVPara() {
		return EMVPara;
	}

	public void setEMVPara(java.lang.String eMVPara) {
		EMVPara = eMVPara;
	}

	public java.lang.String getEMVKeyVer() {
		return EMVKeyVer;
	}

	public void setEMVKeyVer(java.lang.String eMVKeyVer) {
		EMVKeyVer = eMVKeyVer;
	}

	public int getEMVKeyLen() {
		return EMVKeyLen;
	}

	public void setEMVKeyLen(int eMVKeyLen) {
		EMVKeyLen = eMVKeyLen;
	}

	public java.lang.String getEMVKey() {
		return EMVKey;
	}

	public void setEMVKey(java.lang.String eMVKey) {
		EMVKey = eMVKey;
	}

	public int getEMVTCLen() {
		return EMVTCLen;
	}

	public void setEMVTCLen(int eMVTCLen) {
		EMVTCLen = eMVTCLen;
	}

	public java.lang.String getEMVTC() {
		return EMVTC;
	}

	public void setEMVTC(java.lang.String eMVTC) {
		EMVTC = eMVTC;
	}

	public int getEMVDataLen() {
		return EMVDataLen;
	}

	public void setEMVDataLen(int eMVDataLen) {
		EMVDataLen = eMVDataLen;
	}

	public java.lang.String getEMVData() {
		return EMVData;
	}

	public void setEMVData(java.lang.String eMVData) {
		EMVData = eMVData;
	}

	/**
	 * EMVScriptLen and EMVScript follow the same pairing as the EMV lengths above, each set on its
	 * own.
	 */
	private int EMVScriptLen;
	private java.lang.String EMVScript;

	public int getEMVScriptLen() {
		return EMVScriptLen;
	}

	public void setEMVScriptLen(int eMVScriptLen) {
		EMVScriptLen = eMVScriptLen;
	}

	public java.lang.String getEMVScript() {
		return EMVScript;
	}

	public void setEMVScript(java.lang.String eMVScript) {
		EMVScript = eMVScript;
	}

	/**
	 * Both coordinates are doubles that read 0.0 until set, so a record with no location yet
	 * reports 0.0, 0.0; the setters take any double with no range check.
	 */
	private double lognitude;
	private double latitude;

	public double getLognitude() {
		return lognitude;
	}

	public void setLognitude(double lognitude) {
		this.lognitude = lognitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * image and imageLen, declared apart, are another unlinked value and length pair: setImage
	 * does not change imageLen.
	 */
	private java.lang.String image;

	public java.lang.String getImage() {
		return image;
	}

	public void setImage(java.lang.String image) {
		this.image = image;
	}

	private int imageLen;

	public int getImageLen() {
		return imageLen;
	}

	public void setImageLen(int imageLen) {
		this.imageLen = imageLen;
	}

	/**
	 * Distinct from telephone, declared near the top; setSms_telephone does not read or change
	 * that field.
	 */
	private java.lang.String sms_telephone; // 接收短信电话号

	public java.lang.String getSms_telephone() {
		return sms_telephone;
	}

	public void setSms_telephone(java.lang.String sms_telephone) {
		this.sms_telephone = sms_telephone;
	}

	private java.lang.String business_code;

	public java.lang.String getBusiness_code() {
		return business_code;
	}

	public void setBusiness_code(java.lang.String business_code) {
		this.business_code = business_code;
	}

	public java.lang.String getSesKeyC() {
		return SesKeyC;
	}
	public void setSesKeyC(java.lang.String sesKeyC) {
		SesKeyC = sesKeyC;
	}
	public java.lang.String getSesKeyP() {
		return SesKeyP;
	}
	public void setSesKeyP(java.lang.String sesKeyP) {
		SesKeyP = sesKeyP;
	}
	
	private java.lang.String location;
	/**
	 * Stores its argument, named headName, into location as is; getLocation returns it unchanged.
	 */
	public void setLocation(String headName) {
		location = headName;
	}
	
	public String getLocation() {
		return location;
	}
	
	/**
	 * Declared next to its accessors; starts as null and is independent of return_code and
	 * host_ret_code.
	 */
	private java.lang.String term_ret_code;
	public java.lang.String getTerm_ret_code() {
		return term_ret_code;
	}
	public void setTerm_ret_code(java.lang.String term_ret_code) {
		this.term_ret_code = term_ret_code;
	}
	
	/**
	 * holder_name2 is set independently of holder_name and EMVCardHolder; writing one leaves the
	 * others as they were.
	 */
	public java.lang.String getHolder_name2() {
		return holder_name2;
	}
	public void setHolder_name2(java.lang.String holder_name2) {
		this.holder_name2 = holder_name2;
	}
	/**
	 * Returns Object, so callers cast the result to JsonTradeData. The copy is shallow, but every
	 * field is a primitive or a String, and String is immutable, so a setter called on either
	 * object afterwards does not change the other.
	 */
	public Object clone() {
		// Assigned inside the try, so it needs an initial value for the return after the catch; if
		// the catch branch ran, the method would return null.
		JsonTradeData o = null;
		try {
			// Object.clone allocates a new JsonTradeData and copies every field value directly,
			// without calling any constructor or setter.
			o = (JsonTradeData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	/**
	 * account_name and tradeBatch are declared at the end of the class, after their accessors;
	 * this is legal in Java, and both start as null.
	 */
	public java.lang.String getAccount_name() {
		return account_name;
	}
	public void setAccount_name(java.lang.String account_name) {
		this.account_name = account_name;
	}
	public java.lang.String getOrdernum() {
		return ordernum;
	}
	
	
	
	public void setOrdernum(java.lang.String ordernum) {
		this.ordernum = ordernum;
	}
	/**
	 * tradeBatch is a string, unlike the int lBatchNo and lOldBatchNo, and is set on its own.
	 */
	public java.lang.String getTradeBatch() {
		return tradeBatch;
	}
	
	
	
	public void setTradeBatch(java.lang.String tradeBatch) {
		this.tradeBatch = tradeBatch;
	}
	private java.lang.String account_name;
	private java.lang.String tradeBatch;// 批次号(对账)
	
}
