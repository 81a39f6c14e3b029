/*
 * Stand-in for the native library mi_aec, which can't be had here. It implements the native
 * methods of jni.AcousticEchoCancellationCore and hands the echo cancelling to Debian's speexdsp
 * (package libspeexdsp-dev). The Maven build compiles it into target/native/libmi_aec.so.
 *
 * Audio is 16-bit PCM, channels interleaved. Run takes whole frames of FRAME_SAMPLES samples per
 * channel and writes the cancelled near end back over its input.
 */
#include <jni.h>
#include <stdint.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex_echo.h>
#include <speex/speex_preprocess.h>

#define FRAME_SAMPLES 160
#define MIN_BYTE_LEN (FRAME_SAMPLES * 2)
#define MAX_BYTE_LEN (MIN_BYTE_LEN * 64)

#define AEC_ERR_PARAM -2
#define AEC_ERR_NOT_READY -3

typedef struct {
	SpeexEchoState *echo;
	SpeexPreprocessState *pre; /* residual echo suppression, mono only */
	int samples;
	int channels;
	long frames;
} Aec;

static void aec_free_states(Aec *aec)
{
	if (aec->pre) {
		speex_preprocess_state_destroy(aec->pre);
	}
	if (aec->echo) {
		speex_echo_state_destroy(aec->echo);
	}
	aec->pre = NULL;
	aec->echo = NULL;
	aec->frames = 0;
}

JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_GetOnceRunMinByteLen(JNIEnv *env, jclass cls)
{
	return MIN_BYTE_LEN;
}

JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_GetOnceRunMaxByteLen(JNIEnv *env, jclass cls)
{
	return MAX_BYTE_LEN;
}

JNIEXPORT jlong JNICALL Java_jni_AcousticEchoCancellationCore_Create(JNIEnv *env, jobject obj)
{
	return (jlong)(intptr_t)calloc(1, sizeof(Aec));
}

/* iGrade 0 cancels only; each grade above it suppresses the residual echo by 20 dB more. */
JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_Set(JNIEnv *env, jobject obj, jlong handle,
		jint iSamples, jint iChannel, jint iGrade)
{
	Aec *aec = (Aec *)(intptr_t)handle;
	if (iSamples < 8000 || iSamples > 48000 || (iChannel != 1 && iChannel != 2) || iGrade < 0) {
		return AEC_ERR_PARAM;
	}
	aec_free_states(aec);
	aec->samples = iSamples;
	aec->channels = iChannel;
	aec->echo = speex_echo_state_init_mc(FRAME_SAMPLES, iSamples / 5, iChannel, iChannel);
	speex_echo_ctl(aec->echo, SPEEX_ECHO_SET_SAMPLING_RATE, &aec->samples);
	if (iChannel == 1 && iGrade > 0) {
		int suppress = -20 * iGrade, noiseSuppress = 0;
		aec->pre = speex_preprocess_state_init(FRAME_SAMPLES, iSamples);
		speex_preprocess_ctl(aec->pre, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &noiseSuppress);
		speex_preprocess_ctl(aec->pre, SPEEX_PREPROCESS_SET_ECHO_STATE, aec->echo);
		speex_preprocess_ctl(aec->pre, SPEEX_PREPROCESS_SET_ECHO_SUPPRESS, &suppress);
		speex_preprocess_ctl(aec->pre, SPEEX_PREPROCESS_SET_ECHO_SUPPRESS_ACTIVE, &suppress);
	}
	return 0;
}

/*
 * What the adaptive filter has learnt of the echo path: median is the delay of its strongest
 * tap, std the spread of its energy around that delay, and msInSndCardBuf the delay that the
 * played sound took to come back, all in ms. Before the filter has run there is nothing to tell.
 */
JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_Get(JNIEnv *env, jobject obj, jlong handle,
		jintArray median, jintArray std, jintArray msInSndCardBuf)
{
	Aec *aec = (Aec *)(intptr_t)handle;
	int size = 0, peak = 0, i;
	double energy = 0, spread = 0, best = 0;
	spx_int32_t *filter;
	jint value;

	if (aec->echo == NULL || aec->frames == 0) {
		return AEC_ERR_NOT_READY;
	}
	speex_echo_ctl(aec->echo, SPEEX_ECHO_GET_IMPULSE_RESPONSE_SIZE, &size);
	filter = malloc(sizeof(spx_int32_t) * size);
	speex_echo_ctl(aec->echo, SPEEX_ECHO_GET_IMPULSE_RESPONSE, filter);
	for (i = 0; i < size; i++) {
		double tap = (double)filter[i] * filter[i];
		energy += tap;
		if (tap > best) {
			best = tap;
			peak = i;
		}
	}
	for (i = 0; i < size; i++) {
		spread += (double)(i - peak) * (i - peak) * filter[i] * filter[i];
	}
	free(filter);
	if (energy == 0) {
		return AEC_ERR_NOT_READY;
	}
	value = peak * 1000 / aec->samples;
	(*env)->SetIntArrayRegion(env, median, 0, 1, &value);
	(*env)->SetIntArrayRegion(env, msInSndCardBuf, 0, 1, &value);
	value = (jint)(sqrt(spread / energy) * 1000 / aec->samples);
	(*env)->SetIntArrayRegion(env, std, 0, 1, &value);
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_Run(JNIEnv *env, jobject obj, jlong handle,
		jbyteArray nearend, jint iNearendOffset, jbyteArray farend, jint iFarendOffset, jint iLen)
{
	Aec *aec = (Aec *)(intptr_t)handle;
	int frameBytes, i;
	jbyte *near, *far;
	spx_int16_t out[FRAME_SAMPLES * 2];

	if (aec->echo == NULL) {
		return AEC_ERR_NOT_READY;
	}
	frameBytes = FRAME_SAMPLES * aec->channels * 2;
	if (nearend == NULL || farend == NULL || iLen <= 0 || iLen > MAX_BYTE_LEN || iLen % frameBytes != 0
			|| iNearendOffset < 0 || iFarendOffset < 0
			|| iNearendOffset + iLen > (*env)->GetArrayLength(env, nearend)
			|| iFarendOffset + iLen > (*env)->GetArrayLength(env, farend)) {
		return AEC_ERR_PARAM;
	}
	near = (*env)->GetByteArrayElements(env, nearend, NULL);
	far = (*env)->GetByteArrayElements(env, farend, NULL);
	for (i = 0; i < iLen; i += frameBytes) {
		spx_int16_t *rec = (spx_int16_t *)(near + iNearendOffset + i);
		speex_echo_cancellation(aec->echo, rec, (spx_int16_t *)(far + iFarendOffset + i), out);
		if (aec->pre) {
			speex_preprocess_run(aec->pre, out);
		}
		memcpy(rec, out, frameBytes);
		aec->frames++;
	}
	(*env)->ReleaseByteArrayElements(env, farend, far, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, nearend, near, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_jni_AcousticEchoCancellationCore_Release(JNIEnv *env, jobject obj, jlong handle)
{
	Aec *aec = (Aec *)(intptr_t)handle;
	aec_free_states(aec);
	free(aec);
	return 0;
}
