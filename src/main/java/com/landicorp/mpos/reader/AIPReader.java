/*
 * Provides a single shared reader whose instruction packer is AIPPacker, so commands built through
 * it use the AIP frame, and lets the caller set the MAC key those frames use.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.DESedeCoder;

public class AIPReader extends BasicReader {
    private static AIPReader mAipReader;

    private static final String version = "0.0.2";


    public static BasicReader getInstance() {
        return getAIPInstance();
    }

    /**
     * Created lazily on first call; if construction throws, null is returned and the next call
     * tries again.
     */
    public static AIPReader getAIPInstance() {
        if (mAipReader != null)
            return mAipReader;
        try {
            mAipReader = new AIPReader();
        } catch (Exception e) {
            mAipReader = null;
        }
        return mAipReader;
    }


    private AIPReader() throws Exception {

    }

    /**
     * 用于设置AIP协议MAC计算密钥
     *
     * @param sessionKey 会话密钥
     */
    public void setAIPSessionKey(byte[] sessionKey) {
        //将密钥转换为三重DES密钥的十六进制串
        String tdesKeyHex = DESedeCoder.convertTDesKey(ByteUtils.byte2hex(sessionKey));
        //将十六进制串转成byte数组
        AIPPacker.setMacKey(ByteUtils.hex2byte(tdesKeyHex));
    }


    /**
     * 创建一个包装为AIP指令的打包器
     *
     * @return
     */
    @Override
    protected BasicPacker createInstructionPacker() {
        // Each call returns a new AIPPacker, but the MAC key, tag and index are static and
        // therefore shared among them.
        return new AIPPacker();
    }


    @Override
    protected void processRespPacket(BasicResponsePacket respPacket) {
        super.processRespPacket(respPacket);
    }

    @Override
    protected void processResultOnReceive(byte[] resultBuff) {
        super.processResultOnReceive(resultBuff);
    }

}
