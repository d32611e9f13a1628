/*
 * Stand-in for libfiveoak, the game engine and renderer, which can't be had here.
 *
 * It implements every native method of AppRenderer and AppGLSurfaceView and behaves toward Java
 * as the engine does: JNIInit loads the textures, a font and some glyphs and the strings through
 * the fromJNI... callbacks, restores the saved state from the game-server file and asks for the
 * start dialogs; it keeps what Java hands it and answers the get.../obtain... calls from it;
 * JNIExternalize saves it. It draws nothing and has no menus. What it receives is logged through
 * android.util.Log under the tag FiveOakEngine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

/* dialog types of AppRenderer.fromJNIDisplayDialog */
#define EDialogAppStarted 4
#define EDialogRemoveAdverts 7
#define EDialogExitRequested 8
#define EDialogReconstructed 13

#define ESoundDiceRolling 4
#define KKeyCodeBack 4
#define KMaxClubs 6
#define KLastStringId 0x101
#define KStringAppTitle 0x79
#define KStringPlayerName1 0x9c
/* The stand-in plays no game: every game it submits to a tournament scored this. */
#define KStandInScore 180

typedef struct
	{
	int adsRemoved;
	int musicOn;
	int tickets;
	int tournamentType;
	int tournamentId;
	char userId[17];
	char playerName[64];
	} EngineState;

static EngineState state;
static char gameServerFile[1024];
static int frames;
static int channelsStarted;

static void engineLog(JNIEnv *env, const char *format, ...)
	{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);
	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "FiveOakEngine");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, logClass, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, logClass);
	}

static jmethodID method(JNIEnv *env, jobject object, const char *name, const char *signature)
	{
	jclass objectClass = (*env)->GetObjectClass(env, object);
	jmethodID id = (*env)->GetMethodID(env, objectClass, name, signature);
	(*env)->DeleteLocalRef(env, objectClass);
	return id;
	}

static void displayDialog(JNIEnv *env, jobject renderer, int type, int id)
	{
	engineLog(env, "asks for dialog %d (%d)", type, id);
	(*env)->CallVoidMethod(env, renderer, method(env, renderer, "fromJNIDisplayDialog", "(II)V"), type, id);
	}

/* Copies a Java string into a buffer; a null string leaves it empty. */
static void copyString(JNIEnv *env, jstring string, char *buffer, size_t size)
	{
	buffer[0] = 0;
	if (string != NULL)
		{
		const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
		snprintf(buffer, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, string, chars);
		}
	}

static void saveState(JNIEnv *env)
	{
	FILE *file = fopen(gameServerFile, "wb");
	if (file == NULL)
		{
		engineLog(env, "cannot save state to %s", gameServerFile);
		return;
		}
	fwrite(&state, sizeof(state), 1, file);
	fclose(file);
	engineLog(env, "state saved: adverts removed %d, tickets %d, player '%s'", state.adsRemoved, state.tickets, state.playerName);
	}

static int restoreState(void)
	{
	FILE *file = fopen(gameServerFile, "rb");
	int restored = (file != NULL) && (fread(&state, sizeof(state), 1, file) == 1);
	if (file != NULL)
		{
		fclose(file);
		}
	if (!restored)
		{
		memset(&state, 0, sizeof(state));
		state.musicOn = 1;
		state.tournamentType = 1;
		srand((unsigned)time(NULL) ^ (unsigned)getpid());
		snprintf(state.userId, sizeof(state.userId), "%08x%08x", rand(), rand());
		}
	return restored;
	}

static void clubId(int club, char *buffer, size_t size)
	{
	snprintf(buffer, size, "CLUB%012d", club + 1);
	}

static jstring clubChannel(JNIEnv *env, int club)
	{
	char name[64];
	clubId(club, name, sizeof(name));
	strcat(name, ".");
	strcat(name, state.userId);
	strcat(name, ".*");
	return (*env)->NewStringUTF(env, name);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIInit(JNIEnv *env, jobject renderer, jstring gameServerPath, jstring applicationPath, jint flags, jintArray pixels)
	{
	static const int bitmapIds[] = { 2, 3, 4, 5, 100, 101, 102, 104 };
	static const char glyphs[] = "5Oak";
	copyString(env, gameServerPath, gameServerFile, sizeof(gameServerFile));
	frames = 0;
	channelsStarted = 0;
	int restored = restoreState();
	engineLog(env, "JNIInit flags %d, game server file %s, state %s", flags, gameServerFile, restored ? "restored" : "new");

	jmethodID loadBitmap = method(env, renderer, "fromJNILoadBitmap", "(I)V");
	for (size_t lc = 0; lc < sizeof(bitmapIds) / sizeof(bitmapIds[0]); lc++)
		{
		(*env)->CallVoidMethod(env, renderer, loadBitmap, bitmapIds[lc]);
		}

	int font = (*env)->CallIntMethod(env, renderer, method(env, renderer, "fromJNILoadFont", "(III)I"), 48, 2, 0);
	engineLog(env, "font loaded in slot %d", font);
	jmethodID drawCharacter = method(env, renderer, "fromJNIDrawCharacter", "([CI)I");
	jcharArray character = (*env)->NewCharArray(env, 1);
	for (size_t lc = 0; lc < strlen(glyphs); lc++)
		{
		jchar glyph = glyphs[lc];
		(*env)->SetCharArrayRegion(env, character, 0, 1, &glyph);
		int packed = (*env)->CallIntMethod(env, renderer, drawCharacter, character, font);
		int height = packed >> 16;
		int width = packed & 0xffff;
		jint *buffer = (*env)->GetIntArrayElements(env, pixels, NULL);
		int ink = 0;
		for (int px = 0; (width > 0) && (px < 128 * height); px++)
			{
			ink += ((buffer[px] >> 24) & 0xff) != 0;
			}
		(*env)->ReleaseIntArrayElements(env, pixels, buffer, JNI_ABORT);
		engineLog(env, "glyph '%c' %dx%d, %d pixels inked", glyphs[lc], width, height, ink);
		}
	(*env)->CallVoidMethod(env, renderer, method(env, renderer, "fromJNIDeleteFont", "(I)V"), font);

	jmethodID loadString = method(env, renderer, "fromJNILoadString", "(I)Ljava/lang/String;");
	int count = 0;
	char text[256];
	for (int id = 0; id <= KLastStringId; id++)
		{
		jstring string = (*env)->CallObjectMethod(env, renderer, loadString, id);
		copyString(env, string, text, sizeof(text));
		count += text[0] != 0;
		if (id == KStringAppTitle)
			{
			engineLog(env, "title '%s'", text);
			}
		if ((id == KStringPlayerName1) && (state.playerName[0] == 0))
			{
			snprintf(state.playerName, sizeof(state.playerName), "%s", text);
			}
		(*env)->DeleteLocalRef(env, string);
		}
	engineLog(env, "strings read: %d of %d ids", count, KLastStringId + 1);

	displayDialog(env, renderer, EDialogAppStarted, state.adsRemoved);
	displayDialog(env, renderer, EDialogReconstructed, 0);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIResize(JNIEnv *env, jobject renderer, jint surface, jint banner, jintArray pixels)
	{
	engineLog(env, "JNIResize surface %dx%d, banner %dx%d", surface & 0xffff, surface >> 16, banner & 0xffff, banner >> 16);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIRender(JNIEnv *env, jobject renderer)
	{
	if (++frames == 1)
		{
		engineLog(env, "JNIRender first frame");
		}
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIKeyEvent(JNIEnv *env, jobject renderer, jint keycode, jint keyevent, jintArray pixels)
	{
	engineLog(env, "key %d %s", keycode, keyevent == 0 ? "down" : "up");
	if ((keycode == KKeyCodeBack) && (keyevent == 0))
		{
		displayDialog(env, renderer, EDialogExitRequested, 0);
		}
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIPointerEvent(JNIEnv *env, jobject renderer, jint pointerevent, jint xco, jint yco, jintArray pixels)
	{
	engineLog(env, "pointer %d at %d,%d", pointerevent, xco, yco);
	/* a touch that lifts rolls the dice */
	if (pointerevent == 1)
		{
		(*env)->CallVoidMethod(env, renderer, method(env, renderer, "fromJNIPlaySound", "(I)V"), ESoundDiceRolling);
		}
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIHandleCommand(JNIEnv *env, jobject renderer, jint command, jintArray pixels)
	{
	engineLog(env, "command %d after %d frames", command, frames);
	switch (command)
		{
		case 1:
			state.adsRemoved = 1;
			saveState(env);
			displayDialog(env, renderer, EDialogRemoveAdverts, 0);
			break;
		case 5:
			state.tickets += 10;
			break;
		case 7:
			state.tickets += 250;
			break;
		case 8:
			state.tickets += 500;
			break;
		case 9:
			state.tickets += 1000;
			break;
		}
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNIExternalize(JNIEnv *env, jobject renderer)
	{
	saveState(env);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppRenderer_JNISetBitmapInfo(JNIEnv *env, jobject renderer, jint id, jint textureId, jint width, jint height)
	{
	engineLog(env, "bitmap %d texture %d size %dx%d", id, textureId, width, height);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNISetIapItemPrice(JNIEnv *env, jobject view, jint item, jstring price)
	{
	char text[64];
	copyString(env, price, text, sizeof(text));
	engineLog(env, "price of item %d: %s", item, text);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNISetInterstitialAvailable(JNIEnv *env, jobject view, jint interstitial, jint rewarded)
	{
	engineLog(env, "adverts available: interstitial %d, rewarded %d", interstitial, rewarded);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNISetPlayerName(JNIEnv *env, jobject view, jstring name)
	{
	copyString(env, name, state.playerName, sizeof(state.playerName));
	engineLog(env, "player name '%s'", state.playerName);
	}

JNIEXPORT jstring JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIGetPlayerName(JNIEnv *env, jobject view)
	{
	return (*env)->NewStringUTF(env, state.playerName);
	}

JNIEXPORT jint JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIGetBackgroundMusicState(JNIEnv *env, jobject view)
	{
	return state.musicOn;
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIPnbNewTournamentId(JNIEnv *env, jobject view, jstring club, jstring user, jint type, jint id, jint subTournament, jlong resultTime)
	{
	char clubText[32], userText[32];
	copyString(env, club, clubText, sizeof(clubText));
	copyString(env, user, userText, sizeof(userText));
	state.tournamentType = type;
	state.tournamentId = id;
	engineLog(env, "new tournament id %d, type %d, club %s, user %s", id, type, clubText, userText);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIPnbRequestFailed(JNIEnv *env, jobject view, jint request)
	{
	engineLog(env, "server request %d failed", request);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIPnbTournamentResult(JNIEnv *env, jobject view, jstring club, jstring user, jint id, jint type, jint participants, jobjectArray names, jobjectArray uids, jintArray scores, jintArray icons)
	{
	char clubText[32], line[1024];
	copyString(env, club, clubText, sizeof(clubText));
	int count = (*env)->GetArrayLength(env, names);
	jint *score = (*env)->GetIntArrayElements(env, scores, NULL);
	snprintf(line, sizeof(line), "tournament result %d, type %d, club %s, %d players:", id, type, clubText, participants);
	for (int lc = 0; lc < count; lc++)
		{
		char name[64];
		copyString(env, (*env)->GetObjectArrayElement(env, names, lc), name, sizeof(name));
		snprintf(line + strlen(line), sizeof(line) - strlen(line), " %s %d", name, score[lc]);
		}
	(*env)->ReleaseIntArrayElements(env, scores, score, JNI_ABORT);
	engineLog(env, "%s", line);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIPnbSubmitScoreResult(JNIEnv *env, jobject view, jint result)
	{
	engineLog(env, "score submitted: %d", result);
	}

JNIEXPORT void JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIPnbConnectionsEstablished(JNIEnv *env, jobject view, jint result)
	{
	engineLog(env, "connections established: %d", result);
	}

/* request 0 a tournament id, 1 results, 2 a score; the answer is club id, user id, channel, JSON */
JNIEXPORT jobjectArray JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIObtainRequestInfo(JNIEnv *env, jobject view, jint request)
	{
	char club[32], json[512];
	clubId(0, club, sizeof(club));
	if (request == 0)
		{
		snprintf(json, sizeof(json), "{\"CID\":\"%s\",\"UID\":\"%s\",\"TT\":%d}", club, state.userId, state.tournamentType);
		}
	else if ((request == 1) && (state.tournamentId == 0))
		{
		snprintf(json, sizeof(json), "{\"CID\":\"%s\",\"UID\":\"%s\"}", club, state.userId);
		}
	else if (request == 1)
		{
		snprintf(json, sizeof(json), "{\"CID\":\"%s\",\"UID\":\"%s\",\"TID\":%d}", club, state.userId, state.tournamentId);
		}
	else
		{
		snprintf(json, sizeof(json), "{\"CID\":\"%s\",\"UID\":\"%s\",\"TID\":%d,\"TT\":%d,\"SCORE\":%d,\"NAME\":\"%s\",\"ICON\":1}", club, state.userId, state.tournamentId, state.tournamentType, KStandInScore, state.playerName);
		}
	engineLog(env, "server request %d: %s", request, json);
	jobjectArray info = (*env)->NewObjectArray(env, 4, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, info, 0, (*env)->NewStringUTF(env, club));
	(*env)->SetObjectArrayElement(env, info, 1, (*env)->NewStringUTF(env, state.userId));
	(*env)->SetObjectArrayElement(env, info, 2, clubChannel(env, 0));
	(*env)->SetObjectArrayElement(env, info, 3, (*env)->NewStringUTF(env, json));
	return info;
	}

JNIEXPORT jobjectArray JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIObtainStartChannelNames(JNIEnv *env, jobject view, jint count)
	{
	channelsStarted = (count < 0) ? 0 : (count > KMaxClubs) ? KMaxClubs : count;
	jobjectArray names = (*env)->NewObjectArray(env, channelsStarted, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int lc = 0; lc < channelsStarted; lc++)
		{
		(*env)->SetObjectArrayElement(env, names, lc, clubChannel(env, lc));
		}
	engineLog(env, "start %d channels", channelsStarted);
	return names;
	}

/* the channel to stop is the last club's of those started */
JNIEXPORT jstring JNICALL Java_com_bradelia_fiveoakfree_AppGLSurfaceView_JNIObtainStopChannelName(JNIEnv *env, jobject view)
	{
	if (channelsStarted == 0)
		{
		return NULL;
		}
	engineLog(env, "stop channel of club %d", channelsStarted - 1);
	return clubChannel(env, channelsStarted - 1);
	}
