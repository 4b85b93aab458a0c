/*
 * Stand-in for the reader vendor's native libjbig.so: JNI glue for the two native methods of
 * com.landicorp.common.jbigUtils (jbgEncoder, jbgDecoder) over JBIG-KIT (Debian libjbig-dev).
 * Built into target/native/libjbig.so by the Maven build (pom.xml, execution "jbig").
 *
 * native_BmpData: width, height (pels), planes, buffer (the planes one after another, each
 * height rows of (width + 7) / 8 bytes). native_JbgData: size, buffer (the BIE).
 * Both return 0 on success and -1 when the data does not fit the buffer or cannot be decoded.
 */
#include <jni.h>
#include <string.h>
#include <jbig.h>

struct out_buf {
	jbyte *data;
	size_t cap;
	size_t len;
	int overflow;
};

static void write_out(unsigned char *start, size_t len, void *file)
{
	struct out_buf *out = (struct out_buf *) file;
	if (out->len + len > out->cap) {
		out->overflow = 1;
		return;
	}
	memcpy(out->data + out->len, start, len);
	out->len += len;
}

JNIEXPORT jint JNICALL Java_com_landicorp_common_jbigUtils_jbgEncoder(JNIEnv *env, jobject self,
		jobject bmp, jobject jbg)
{
	jclass bc = (*env)->GetObjectClass(env, bmp);
	jclass jc = (*env)->GetObjectClass(env, jbg);
	jint width = (*env)->GetIntField(env, bmp, (*env)->GetFieldID(env, bc, "width", "I"));
	jint height = (*env)->GetIntField(env, bmp, (*env)->GetFieldID(env, bc, "height", "I"));
	jint planes = (*env)->GetIntField(env, bmp, (*env)->GetFieldID(env, bc, "planes", "I"));
	jbyteArray bmpArr = (jbyteArray) (*env)->GetObjectField(env, bmp,
			(*env)->GetFieldID(env, bc, "buffer", "[B"));
	jbyteArray jbgArr = (jbyteArray) (*env)->GetObjectField(env, jbg,
			(*env)->GetFieldID(env, jc, "buffer", "[B"));
	jfieldID sizeId = (*env)->GetFieldID(env, jc, "size", "I");
	size_t planeSize = (size_t) ((width + 7) / 8) * height;
	unsigned char *bitmaps[256];
	struct jbg_enc_state s;
	struct out_buf out;
	jbyte *pels;
	int i;

	if (planes < 1 || planes > 255 || width < 1 || height < 1
			|| (size_t) (*env)->GetArrayLength(env, bmpArr) < planeSize * planes)
		return -1;
	pels = (*env)->GetByteArrayElements(env, bmpArr, NULL);
	out.data = (*env)->GetByteArrayElements(env, jbgArr, NULL);
	out.cap = (size_t) (*env)->GetArrayLength(env, jbgArr);
	out.len = 0;
	out.overflow = 0;
	for (i = 0; i < planes; i++)
		bitmaps[i] = (unsigned char *) pels + planeSize * i;
	jbg_enc_init(&s, width, height, planes, bitmaps, write_out, &out);
	jbg_enc_out(&s);
	jbg_enc_free(&s);
	(*env)->ReleaseByteArrayElements(env, bmpArr, pels, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, jbgArr, out.data, 0);
	(*env)->SetIntField(env, jbg, sizeId, out.overflow ? 0 : (jint) out.len);
	return out.overflow ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_landicorp_common_jbigUtils_jbgDecoder(JNIEnv *env, jobject self,
		jobject jbg, jobject bmp)
{
	jclass jc = (*env)->GetObjectClass(env, jbg);
	jclass bc = (*env)->GetObjectClass(env, bmp);
	jint size = (*env)->GetIntField(env, jbg, (*env)->GetFieldID(env, jc, "size", "I"));
	jbyteArray jbgArr = (jbyteArray) (*env)->GetObjectField(env, jbg,
			(*env)->GetFieldID(env, jc, "buffer", "[B"));
	jbyteArray bmpArr = (jbyteArray) (*env)->GetObjectField(env, bmp,
			(*env)->GetFieldID(env, bc, "buffer", "[B"));
	struct jbg_dec_state s;
	jbyte *in;
	int rc, i, planes;
	size_t cnt, planeSize;

	if (size < 0 || size > (*env)->GetArrayLength(env, jbgArr))
		return -1;
	in = (*env)->GetByteArrayElements(env, jbgArr, NULL);
	jbg_dec_init(&s);
	rc = jbg_dec_in(&s, (unsigned char *) in, (size_t) size, &cnt);
	(*env)->ReleaseByteArrayElements(env, jbgArr, in, JNI_ABORT);
	if (rc != JBG_EOK) {
		jbg_dec_free(&s);
		return -1;
	}
	planes = jbg_dec_getplanes(&s);
	planeSize = jbg_dec_getsize(&s);
	if ((size_t) (*env)->GetArrayLength(env, bmpArr) < planeSize * planes) {
		jbg_dec_free(&s);
		return -1;
	}
	for (i = 0; i < planes; i++)
		(*env)->SetByteArrayRegion(env, bmpArr, (jsize) (planeSize * i), (jsize) planeSize,
				(jbyte *) jbg_dec_getimage(&s, i));
	(*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, bc, "width", "I"),
			(jint) jbg_dec_getwidth(&s));
	(*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, bc, "height", "I"),
			(jint) jbg_dec_getheight(&s));
	(*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, bc, "planes", "I"), planes);
	jbg_dec_free(&s);
	return 0;
}
