/*
 * Turns an Android Bitmap into a 1-bit BMP header followed by JBIG-compressed pixel data, with the
 * compression done by a native library. saveBmpToJbgWithHead reduces each pixel to one bit and
 * packs the rows bottom-up into 4-byte-aligned lines. It then hands them to jEncoder, which wraps
 * the buffers in the holder classes for the native call. jDecoder makes the reverse call. The
 * write helpers store header fields little-endian at a given offset.
 */
package com.landicorp.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;

public class jbigUtils {

	private static final String DEBUG_TAG = "jbigUtils";
	static
	{
		System.loadLibrary("jbig");
	}
	/**
	 * jEncoder and jDecoder take their results from the holder objects' fields after these calls.
	 * They do not use the int that is returned.
	 */
	public native int jbgEncoder(native_BmpData bmp, native_JbgData jbg);
	public native int jbgDecoder(native_JbgData jbg, native_BmpData bmp);

	class native_BmpData
	{
		int    width;  /* in pels */
		int    height;
		int    planes;

		byte[] buffer;
	}

	class native_JbgData
	{
		int    size;
		byte[] buffer;
	}

	/*************************************************************************/
	/* Name    : Encoder                                                     */
	/* Function: Copies an image from bmpbuffer, JBIG-encodes it and copies  */
	/*           the encoded image data to jbgbuffer.                        */
	/*************************************************************************/

	public int jEncoder(int bmpWidth, int bmpHeight, int bmpPlanes, byte[] bmpBuffer, byte[] jBuffer) 
	{
		native_BmpData    bmpData  = new native_BmpData();
		bmpData.width  = bmpWidth;
		bmpData.height = bmpHeight;
		bmpData.planes = bmpPlanes;
		bmpData.buffer = bmpBuffer;

		native_JbgData    jbgData  = new native_JbgData();
		// size starts at zero and is read back after the native call as the number of encoded
		// bytes in jBuffer.
		jbgData.size = 0;
		jbgData.buffer = jBuffer;

		jbgEncoder(bmpData, jbgData);
		return (jbgData.size);
	}

	public int jDecoder(int jSize, byte[] jBuffer, byte[] bmpBuffer) 
	{
		native_JbgData    jbgData  = new native_JbgData();
		jbgData.size = jSize;
		jbgData.buffer = jBuffer;

		native_BmpData    bmpData  = new native_BmpData();
		// The dimensions are read back after decoding. The result is width × height × planes / 8,
		// for example 128 × 64 × 1 / 8 = 1024 bytes.
		bmpData.width  = 0;
		bmpData.height = 0;
		bmpData.planes = 0;
		bmpData.buffer = bmpBuffer;

		jbgDecoder(jbgData, bmpData);
		return (bmpData.width*bmpData.height*bmpData.planes/8);
	}

	// 将bitmap转换成需要的格式
	public byte[] saveBmpToJbgWithHead(Bitmap bitmap) {
		byte[] bmpfile = null;
		if (bitmap == null) {
			return null;
		}

		try {
			int pos = 0;
			// 62 bytes = a 14-byte file header, a 40-byte info header and two 4-byte palette
			// entries.
			byte[] bmpHeaderInfo = new byte[0x3e];
			
			// WORD  bfType;
			// DWORD bfSize;
			// WORD  bfReserved1;
			// WORD  bfReserved2;
			// DWORD bfOffBits;
			int      bfType    = 0x4d42;
			// Rows are padded to whole 32-bit units: a width of 100 gives (131/32)*4 = 16 bytes
			// per row. These size fields describe the uncompressed 1-bit pixels, not the JBIG
			// bytes appended later.
			long     bfSize    = 62 + (((bitmap.getWidth() + 31)/32)*4) * bitmap.getHeight();
			int      bfReserved1 = 0;
			int      bfReserved2 = 0;
			long     bfOffBits = 0x3e;
			// Stored low byte first, so 0x4d42 is written as 0x42 and then 0x4D.
			this.writeWord(bmpHeaderInfo, pos, bfType);  //2
			pos += 2;
			this.writeDword(bmpHeaderInfo, pos, bfSize); //2+4  = 6
			pos += 4;
			this.writeWord(bmpHeaderInfo, pos, bfReserved1); //2+4+2 = 8
			pos += 2;
			this.writeWord(bmpHeaderInfo, pos, bfReserved2); //2+4+2+2 = 10
			pos += 2;
			this.writeDword(bmpHeaderInfo, pos, bfOffBits);  //2+4+2+2+4 = 14
			pos += 4;

			// DWORD  biSize;
			// LONG   biWidth;
			// LONG   biHeight;
			// WORD   biPlanes;
			// WORD   biBitCount
			// DWORD  biCompression;
			// DWORD  biSizeImage;
			// LONG   biXPelsPerMeter;
			// LONG   biYPelsPerMeter;
			// DWORD  biClrUsed;
			// DWORD  biClrImportant;
			long biSize          = 40;
			long biWidth         = bitmap.getWidth();
			long biHeight        = bitmap.getHeight();
			int  biPlanes        = 1;
			int  biBitCount      = 1;
			long biCompression   = 0;
			long biSizeImage     = (((bitmap.getWidth() + 31)/32)*4) * bitmap.getHeight();
			long biXPelsPerMeter = 2834;
			long biYPelsPerMeter = 2834;
			long biClrUsed       = 0;
			long biClrImportant  = 0;
			long color0      = 0xFFFFFF;
			long color1      = 0;

			writeDword(bmpHeaderInfo, pos, biSize);  //2+4+2+2+4+4 = 18
			pos += 4;
			writeLong(bmpHeaderInfo,  pos, biWidth);  //2+4+2+2+4+4+4 = 22
			pos += 4;
			writeLong(bmpHeaderInfo,  pos, biHeight);  //2+4+2+2+4+4+4+4 = 26
			pos += 4;
			writeWord(bmpHeaderInfo,  pos, biPlanes);  //2+4+2+2+4+4+4+4+2 = 28
			pos += 2;
			writeWord(bmpHeaderInfo,  pos, biBitCount); //2+4+2+2+4+4+4+4+2+2 = 30
			pos += 2;
			writeDword(bmpHeaderInfo, pos, biCompression); //2+4+2+2+4+4+4+4+2+2+4 = 34
			pos += 4;
			writeDword(bmpHeaderInfo, pos, biSizeImage); //2+4+2+2+4+4+4+4+2+2+4+4 = 38
			pos += 4;
			writeLong(bmpHeaderInfo,  pos, biXPelsPerMeter); //2+4+2+2+4+4+4+4+2+2+4+4+4 = 42
			pos += 4;
			writeLong(bmpHeaderInfo,  pos, biYPelsPerMeter); //2+4+2+2+4+4+4+4+2+2+4+4+4+4 = 46
			pos += 4;
			writeDword(bmpHeaderInfo, pos, biClrUsed); //2+4+2+2+4+4+4+4+2+2+4+4+4+4+4 = 50
			pos += 4;
			writeDword(bmpHeaderInfo, pos, biClrImportant); //2+4+2+2+4+4+4+4+2+2+4+4+4+4+4+4 = 54
			pos += 4;
			// Palette index 0 is black (color1) and index 1 is white (color0). This matches the
			// threshold below, which sets bit 1 for light pixels.
			writeDword(bmpHeaderInfo, pos, color1); //2+4+2+2+4+4+4+4+2+2+4+4+4+4+4+4+4 = 58
			pos += 4;
			writeDword(bmpHeaderInfo, pos, color0 & 0xFFFFFF); //2+4+2+2+4+4+4+4+2+2+4+4+4+4+4+4+4+4 = 62
			pos += 4;

			int mBmpWidth  = (((bitmap.getWidth() + 31)/32)*4);
			int mBmpHeight = bitmap.getHeight();
			final int  bufferSize = (((bitmap.getWidth() + 31)/32)*4) * bitmap.getHeight();

			Log.d(DEBUG_TAG, "bitmap 实际像素宽:" + biWidth + ",实际像素高:" + biHeight);
			Log.d(DEBUG_TAG, "修正后像素宽:" + mBmpWidth +
					"修正后像素高:" + mBmpHeight +
					"像素存放字节数:" + bufferSize);

			byte[] bmpData = new byte[bufferSize];
			int byteIndex = 0;
			int bitCount  = 0;

			// BMP 行自下而上存放
			for (int row = 0, bmpRow = bitmap.getHeight() - 1; row < bitmap.getHeight(); ++row, --bmpRow) {
				byteIndex = 0;
				bitCount = 0;
				int col = 0;
				for (col = 0; col < bitmap.getWidth(); ++col) {
					int clr = bitmap.getPixel(col, row);
					int red = Color.red(clr);
					int blue = Color.blue(clr);
					int green = Color.green(clr);
					// Weighted gray value: 95 or darker gives bit 0, brighter gives bit 1. Each
					// bit enters from the right, so the first pixel of a byte ends up in its top
					// bit.
					int gray = (int) (((float) red * 0.3) + ((float) green * 0.59) + ((float) blue * 0.11));
					if (gray <= 95) {
						bmpData[bmpRow * mBmpWidth + byteIndex] = (byte) (((bmpData[bmpRow * mBmpWidth + byteIndex]) << 1) & 0xFF);
					} else {
						bmpData[bmpRow * mBmpWidth + byteIndex] = (byte) ((((bmpData[bmpRow * mBmpWidth + byteIndex]) << 1) | 1) & 0xFF);
					}
					++bitCount;
					if (bitCount == 8) {
						bitCount = 0;
						++byteIndex;
					}
				}

				// A partial last byte is shifted left to align it; 100 pixels leave 4 bits, which
				// are shifted 4 more times. The rest of the padded line stays zero from
				// allocation.
				if (bitCount != 0) {
					while (bitCount < 8) {
						bmpData[bmpRow * mBmpWidth + byteIndex] = (byte) (((bmpData[bmpRow * mBmpWidth + byteIndex]) << 1) & 0xFF);
						++bitCount;
					}
				}
			}

			// The encoded stream has to fit in this fixed 100000-byte buffer. The width passed is
			// the padded line width in bits, 128 for a 100-pixel bitmap, so the padding bits are
			// encoded as pixels.
			byte[] jData = new byte[100000];
			jbigUtils jbig = new jbigUtils();
			int jDataSize = jbig.jEncoder(mBmpWidth * 8, mBmpHeight, 1, bmpData, jData);
			Log.i(DEBUG_TAG, "Width:" + mBmpWidth * 8 + " Height:" + mBmpHeight);
			Log.i(DEBUG_TAG, "JBIGsize:" + jDataSize);

			// Joins the 62-byte header with exactly jDataSize encoded bytes.
			bmpfile = new byte[bmpHeaderInfo.length + jDataSize];
			System.arraycopy(bmpHeaderInfo, 0, bmpfile, 0, bmpHeaderInfo.length);
			System.arraycopy(jData, 0, bmpfile, bmpHeaderInfo.length, jDataSize);
		} catch (IOException e) {
			bmpfile = null;
		}

		return bmpfile;
	}

	private void writeWord(byte[] data, int pos, int value) throws IOException {
		byte[] b = new byte[2];
		b[0] = (byte) (value & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		System.arraycopy(b, 0, data, pos, 2);
	}

	/**
	 * 转换32位整形值放入在指定的数组中，
	 * @param data 指定的字节数据
	 * @param pos 在数组中存放的位置
	 * @param value 被转换的值
	 * @throws IOException
	 */
	private void writeDword(byte[] data, int pos, long value) throws IOException {
		byte[] b = new byte[4];
		
		b[0] = (byte) (value & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		b[2] = (byte) ((value >> 16) & 0xFF);
		b[3] = (byte) ((value >> 24) & 0xFF);
		System.arraycopy(b, 0, data, pos, 4);
	}

	/**
	 * Same layout as writeDword. A negative value is stored as its low 32 bits in two's
	 * complement.
	 */
	private void writeLong(byte[] data, int pos, long value) throws IOException {
		byte[] b = new byte[4];

		b[0] = (byte) (value & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		b[2] = (byte) ((value >> 16) & 0xFF);
		b[3] = (byte) ((value >> 24) & 0xFF);
		System.arraycopy(b, 0, data, pos, 4);
	}
}
