/*
 * Stand-in for libGDX 0.9.9's JVM natives (libgdx.so) on arm64 Linux, for which 0.9.9 ships none:
 * the native methods that the game's tests reach, with images decoded by Debian's stb_image.
 * The build compiles it on aarch64 only; x86_64 uses 0.9.9's own library.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <stb/stb_image.h>

/* BufferUtils */

JNIEXPORT jobject JNICALL Java_com_badlogic_gdx_utils_BufferUtils_newDisposableByteBuffer(JNIEnv *env, jclass c, jint size) {
	return (*env)->NewDirectByteBuffer(env, calloc(size, 1), size);
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_freeMemory(JNIEnv *env, jclass c, jobject buffer) {
	free((*env)->GetDirectBufferAddress(env, buffer));
}

/* copy(float[] src, Buffer dst, int numFloats, int offset): numFloats floats from src[offset] to dst's start */
JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_copyJni___3FLjava_nio_Buffer_2II(JNIEnv *env, jclass c, jfloatArray src, jobject dst, jint numFloats, jint offset) {
	float *from = (*env)->GetPrimitiveArrayCritical(env, src, 0);
	memcpy((*env)->GetDirectBufferAddress(env, dst), from + offset, numFloats * sizeof(float));
	(*env)->ReleasePrimitiveArrayCritical(env, src, from, JNI_ABORT);
}

/* Matrix4: column-major 4x4 floats, val[column * 4 + row]. */

/* a = a * b */
JNIEXPORT void JNICALL Java_com_badlogic_gdx_math_Matrix4_mul(JNIEnv *env, jclass c, jfloatArray a, jfloatArray b) {
	float *x = (*env)->GetPrimitiveArrayCritical(env, a, 0), *y = (*env)->GetPrimitiveArrayCritical(env, b, 0), r[16];
	for (int col = 0; col < 4; col++)
		for (int row = 0; row < 4; row++) {
			r[col * 4 + row] = 0;
			for (int k = 0; k < 4; k++)
				r[col * 4 + row] += x[k * 4 + row] * y[col * 4 + k];
		}
	memcpy(x, r, sizeof r);
	(*env)->ReleasePrimitiveArrayCritical(env, b, y, JNI_ABORT);
	(*env)->ReleasePrimitiveArrayCritical(env, a, x, 0);
}

/* prj(mat, vecs, offset, numVecs, stride): each (x, y, z) at vecs[offset + i * stride] becomes
 * mat * (x, y, z, 1), divided by its w */
JNIEXPORT void JNICALL Java_com_badlogic_gdx_math_Matrix4_prj___3F_3FIII(JNIEnv *env, jclass c, jfloatArray mat, jfloatArray vecs, jint offset, jint numVecs, jint stride) {
	float *m = (*env)->GetPrimitiveArrayCritical(env, mat, 0), *v = (*env)->GetPrimitiveArrayCritical(env, vecs, 0);
	for (float *p = v + offset; numVecs-- > 0; p += stride) {
		float r[4];
		for (int row = 0; row < 4; row++)
			r[row] = m[row] * p[0] + m[4 + row] * p[1] + m[8 + row] * p[2] + m[12 + row];
		for (int k = 0; k < 3; k++) p[k] = r[k] / r[3];
	}
	(*env)->ReleasePrimitiveArrayCritical(env, vecs, v, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, mat, m, JNI_ABORT);
}

/* Gauss-Jordan elimination with partial pivoting: m becomes its inverse; returns the determinant,
 * and leaves m as it was when that is 0. */
static float invert(float *m) {
	double a[4][8], det = 1;
	for (int row = 0; row < 4; row++)
		for (int col = 0; col < 8; col++)
			a[row][col] = col < 4 ? m[col * 4 + row] : col - 4 == row;
	for (int col = 0; col < 4; col++) {
		int pivot = col;
		for (int row = col + 1; row < 4; row++)
			if (fabs(a[row][col]) > fabs(a[pivot][col])) pivot = row;
		if (a[pivot][col] == 0) return 0;
		if (pivot != col) {
			for (int k = 0; k < 8; k++) { double t = a[col][k]; a[col][k] = a[pivot][k]; a[pivot][k] = t; }
			det = -det;
		}
		det *= a[col][col];
		for (int k = 7; k >= col; k--) a[col][k] /= a[col][col];
		for (int row = 0; row < 4; row++)
			if (row != col)
				for (int k = 7; k >= col; k--) a[row][k] -= a[row][col] * a[col][k];
	}
	for (int row = 0; row < 4; row++)
		for (int col = 0; col < 4; col++)
			m[col * 4 + row] = (float) a[row][col + 4];
	return (float) det;
}

JNIEXPORT jboolean JNICALL Java_com_badlogic_gdx_math_Matrix4_inv(JNIEnv *env, jclass c, jfloatArray values) {
	float *m = (*env)->GetPrimitiveArrayCritical(env, values, 0);
	jboolean inverted = invert(m) != 0;
	(*env)->ReleasePrimitiveArrayCritical(env, values, m, 0);
	return inverted;
}

/* Gdx2DPixmap: a pixmap is its width, height, format (1 alpha, 2 luminance-alpha, 3 RGB888,
 * 4 RGBA8888: one byte per channel) and pixels; nativeData gets its address, width, height and format. */

typedef struct { int width, height, format; unsigned char *pixels; } pixmap;

JNIEXPORT jobject JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_load(JNIEnv *env, jclass c, jlongArray nativeData, jbyteArray buffer, jint offset, jint len, jint requestedFormat) {
	pixmap *p = malloc(sizeof(pixmap));
	jbyte *bytes = (*env)->GetPrimitiveArrayCritical(env, buffer, 0);
	p->pixels = stbi_load_from_memory((unsigned char *) bytes + offset, len, &p->width, &p->height, &p->format, requestedFormat);
	(*env)->ReleasePrimitiveArrayCritical(env, buffer, bytes, JNI_ABORT);
	if (!p->pixels) { free(p); return 0; }
	if (requestedFormat) p->format = requestedFormat;
	jlong data[4] = {(jlong) p, p->width, p->height, p->format};
	(*env)->SetLongArrayRegion(env, nativeData, 0, 4, data);
	return (*env)->NewDirectByteBuffer(env, p->pixels, (jlong) p->width * p->height * p->format);
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_free(JNIEnv *env, jclass c, jlong address) {
	pixmap *p = (pixmap *) address;
	free(p->pixels);
	free(p);
}

/* blending and scaling for drawing one pixmap onto another: kept for the calls that set them */
static int blend = 1, scale = 0;

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_setBlend(JNIEnv *env, jclass c, jint mode) {
	blend = mode;
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_setScale(JNIEnv *env, jclass c, jint mode) {
	scale = mode;
}

JNIEXPORT jstring JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_getFailureReason(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, stbi_failure_reason());
}
