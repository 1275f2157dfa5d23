/*
 * Stand-in for the maker's native library "mapdal" and the online bus server behind it, which can't be had.
 * It implements the native methods of BusQuery and BusQueryInitParams, and answers each query from the file
 * <host>/<wmrId>.txt on this machine, read afresh every time (its format is in README.md).
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(type, name, ...) JNIEXPORT type JNICALL Java_com_ellaza_bus_BusQuery_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define PKG "com/ellaza/bus/"
#define MAX_RECORDS 512
#define MAX_STOPS 64
#define MAX_RESULTS 256

enum { START = 1, NET_FAILED, CANCELED, NO_RESULT, COMPLETED, CITY_FAILED };
enum { ID_AND_NAME = 1, BASIC = 2, ALL_FIELDS = 0x7FFFFFFF };
enum { LESS_WALKING, LESS_TRANSFER, FASTEST, AVOID_SUBWAY };
enum { DAY, NIGHT, MIX };
enum { SUBWAY = 1, WALK = 3 };

/* One line of the city file: f[0] is its kind (S, L or E); a station has x and y, a line its n stops s. */
typedef struct { char *f[18]; int x, y, n, s[MAX_STOPS]; } Rec;
/* A result: the record (or route) i, ordered by k, then by t. */
typedef struct { int i; double k, t; } Res;
/* A bus route: n rides, ride k on line l[k] from its a[k]-th to its b[k]-th stop; walks w0 and w1, time in seconds. */
typedef struct { int n, l[2], a[2], b[2]; double w0, w1, time; } Route;

static jobject mCallback;
static int mMaxResults, mRange, mWmrId = -1, mMode, mCanceled, mOpt, mRecords, mResults;
static char mHost[512], mKey[512], mBuf[1 << 16], mKind;
static Rec mRec[MAX_RECORDS];
static Res mRes[MAX_RESULTS];
static Route mRoute[MAX_RESULTS];
static Rec mStart, mEnd;
static int mShift;

static int is(int i, char kind) { return mRec[i].f[0][0] == kind; }

static Rec *stop(int line, int k) { return &mRec[mRec[line].s[k]]; }

static int on(int line, int station) {
    for (int k = 0; k < mRec[line].n; k++)
        if (mRec[line].s[k] == station) return 1;
    return 0;
}

static double dist(Rec *p, Rec *q) { return hypot(p->x - q->x, p->y - q->y); }

static int find(const char *stationId) {
    for (int i = 0; i < mRecords; i++)
        if (is(i, 'S') && !strcmp(mRec[i].f[1], stationId)) return i;
    return -1;
}

static void copy(JNIEnv *e, jstring s, char *to, size_t size) {
    const char *chars = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(to, size, "%s", chars);
    (*e)->ReleaseStringUTFChars(e, s, chars);
}

static int load(void) {
    char path[600], *text, *rest, *id;
    DIR *dir = mHost[0] ? opendir(mHost) : NULL;
    FILE *file;
    if (!dir) return NET_FAILED;
    closedir(dir);
    snprintf(path, sizeof path, "%s/%d.txt", mHost, mWmrId);
    if (!(file = fopen(path, "r"))) return CITY_FAILED;
    mBuf[fread(mBuf, 1, sizeof mBuf - 1, file)] = 0;
    fclose(file);
    mRecords = 0;
    for (text = strtok_r(mBuf, "\r\n", &rest); text && mRecords < MAX_RECORDS; text = strtok_r(NULL, "\r\n", &rest)) {
        Rec *r = &mRec[mRecords];
        int k = 0;
        if (*text == '#') continue;
        while (k < 18 && (r->f[k] = strsep(&text, "|"))) k++;
        while (k < 18) r->f[k++] = "";
        r->x = atoi(r->f[4]);
        r->y = atoi(r->f[5]);
        r->n = 0;
        mRecords++;
    }
    for (int i = 0, k; i < mRecords; i++)
        for (text = is(i, 'L') ? mRec[i].f[17] : NULL; (id = strsep(&text, ",")) && mRec[i].n < MAX_STOPS; )
            if ((k = find(id)) >= 0) mRec[i].s[mRec[i].n++] = k;
    return 0;
}

static void emit(JNIEnv *e, int event) {
    if (mCallback)
        (*e)->CallVoidMethod(e, mCallback, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, mCallback), "onBusQuery", "(I)V"), event);
}

/* The steps every query shares before its results: gives 1 when they are to be computed. */
static int begin(JNIEnv *e, int userOption) {
    int event;
    mResults = 0;
    mKind = 0;
    mOpt = userOption;
    mCanceled = 0;
    emit(e, START);
    if (!(event = load()) && mCanceled) event = CANCELED;
    if (event) emit(e, event);
    return !event;
}

static void add(int i, double k, double t) {
    if (mResults < MAX_RESULTS) mRes[mResults++] = (Res) {i, k, t};
}

static int before(Res *p, Res *q) { return p->k < q->k || (p->k == q->k && p->t < q->t); }

static void finish(JNIEnv *e, char kind) {
    for (int i = 1; i < mResults; i++)
        for (int j = i; j > 0 && before(&mRes[j], &mRes[j - 1]); j--) {
            Res r = mRes[j];
            mRes[j] = mRes[j - 1];
            mRes[j - 1] = r;
        }
    if (mResults > mMaxResults) mResults = mMaxResults;
    mKind = kind;
    emit(e, mResults ? COMPLETED : NO_RESULT);
}

/* How near a station, or the nearest stop of a line, is to a point. */
static double reach(int i, Rec *point) {
    double d = is(i, 'S') ? dist(&mRec[i], point) : INFINITY;
    for (int k = 0; k < mRec[i].n; k++) d = fmin(d, dist(stop(i, k), point));
    return d;
}

/* Whether the name of a record, or with recurse of a line or station linked to it, holds the keyword. */
static int match(int i, const char *keyword, int recurse) {
    int hit = strstr(mRec[i].f[2], keyword) != NULL;
    for (int j = 0; !hit && recurse && j < mRecords; j++)
        hit = (on(i, j) || on(j, i)) && strstr(mRec[j].f[2], keyword);
    return hit;
}

static void byKeyword(JNIEnv *e, char kind, jstring keyword, int userOption, int recurse) {
    copy(e, keyword, mKey, sizeof mKey);
    if (!begin(e, userOption)) return;
    for (int i = 0; i < mRecords; i++)
        if (is(i, kind) && match(i, mKey, recurse)) add(i, 0, 0);
    finish(e, kind);
}

static void byPosition(JNIEnv *e, char kind, int x, int y, int userOption) {
    Rec point = {.x = x, .y = y};
    double d;
    if (!begin(e, userOption)) return;
    for (int i = 0; i < mRecords; i++)
        if (is(i, kind) && (d = reach(i, &point)) <= mRange) add(i, d, 0);
    finish(e, kind);
}

/* Records of a kind whose field 1 (own id, or an entrance's station id) is the given id. */
static void byId(JNIEnv *e, char kind, jstring id, int userOption) {
    copy(e, id, mKey, sizeof mKey);
    if (!begin(e, userOption)) return;
    for (int i = 0; i < mRecords; i++)
        if (is(i, kind) && !strcmp(mRec[i].f[1], mKey)) add(i, 0, 0);
    finish(e, kind);
}

static jobject make(JNIEnv *e, const char *className, const char *signature, ...) {
    jclass cls = (*e)->FindClass(e, className);
    va_list args;
    va_start(args, signature);
    jobject object = (*e)->NewObjectV(e, cls, (*e)->GetMethodID(e, cls, "<init>", signature), args);
    va_end(args);
    return object;
}

static jstring js(JNIEnv *e, int filled, const char *s) { return filled ? (*e)->NewStringUTF(e, s) : NULL; }

static jobject field(JNIEnv *e, int i, int k) { return js(e, 1, mRec[i].f[k]); }

static jobjectArray array(JNIEnv *e, const char *className, int *items, int n, int option, jobject (*build)(JNIEnv *, int, int)) {
    jobjectArray a = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, className), NULL);
    for (int k = 0; k < n; k++) (*e)->SetObjectArrayElement(e, a, k, build(e, items[k], option));
    return a;
}

static jintArray points(JNIEnv *e, int *stations, int n) {
    jint xy[2 * MAX_STOPS];
    jintArray a = (*e)->NewIntArray(e, 2 * n);
    for (int k = 0; k < n; k++) {
        xy[2 * k] = mRec[stations[k]].x;
        xy[2 * k + 1] = mRec[stations[k]].y;
    }
    (*e)->SetIntArrayRegion(e, a, 0, 2 * n, xy);
    return a;
}

static jobject line(JNIEnv *e, int i, int option) {
    Rec *r = &mRec[i];
    int b = option >= BASIC, a = option == ALL_FIELDS, n = a ? r->n : 0;
    jintArray xy = points(e, r->s, n);
    return make(e, PKG "BusLine", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "[Ljava/lang/String;[Ljava/lang/String;[I[I)V",
            js(e, 1, r->f[1]), js(e, 1, r->f[2]), b ? atoi(r->f[3]) : 0, js(e, b, r->f[4]), js(e, b, stop(i, 0)->f[2]),
            js(e, b, stop(i, r->n - 1)->f[2]), js(e, a, r->f[5]), js(e, a, r->f[6]), js(e, a, r->f[7]),
            js(e, b, r->f[8]), js(e, b, r->f[9]), js(e, b, r->f[10]), js(e, a, r->f[11]), js(e, a, r->f[12]),
            js(e, a, r->f[13]), js(e, a, r->f[14]), js(e, a, r->f[15]),
            a ? array(e, "java/lang/String", r->s, n, 1, field) : NULL,
            a ? array(e, "java/lang/String", r->s, n, 2, field) : NULL, xy, xy);
}

static jobject station(JNIEnv *e, int i, int option) {
    int b = option >= BASIC, lines[MAX_RECORDS], n = 0;
    for (int j = 0; j < mRecords; j++)
        if (on(j, i)) lines[n++] = j;
    return make(e, PKG "BusStation", "(ILjava/lang/String;Ljava/lang/String;[L" PKG "BusLine;II)V",
            b ? atoi(mRec[i].f[3]) : 0, js(e, 1, mRec[i].f[1]), js(e, 1, mRec[i].f[2]),
            option == ALL_FIELDS ? array(e, PKG "BusLine", lines, n, ID_AND_NAME, line) : NULL,
            b ? mRec[i].x : 0, b ? mRec[i].y : 0);
}

static double speed(int line) { return atoi(mRec[line].f[3]) == SUBWAY ? 10 : 5; }

static double ride(Route *r, int k) {
    double d = 0;
    for (int m = r->a[k]; m < r->b[k]; m++) d += dist(stop(r->l[k], m), stop(r->l[k], m + 1));
    return d;
}

static int usable(int i) {
    return is(i, 'L') && (mShift == MIX || atoi(mRec[i].f[16]) == (mShift == NIGHT))
            && !(mOpt == AVOID_SUBWAY && atoi(mRec[i].f[3]) == SUBWAY);
}

/* Keeps the route, unless one on the same lines is better by the option. */
static void candidate(Route r) {
    Res c;
    int j = 0;
    r.w0 = dist(&mStart, r.n ? stop(r.l[0], r.a[0]) : &mEnd);
    r.w1 = r.n ? dist(stop(r.l[r.n - 1], r.b[r.n - 1]), &mEnd) : 0;
    r.time = r.w0 + r.w1;
    for (int k = 0; k < r.n; k++) r.time += ride(&r, k) / speed(r.l[k]);
    c = (Res) {0, mOpt == LESS_WALKING ? r.w0 + r.w1 : mOpt == LESS_TRANSFER ? r.n : r.time, r.time};
    while (j < mResults && (mRoute[j].l[0] != r.l[0] || mRoute[j].l[1] != r.l[1])) j++;
    if (j == MAX_RESULTS || (j < mResults && !before(&c, &mRes[j]))) return;
    if (j == mResults) mResults++;
    c.i = j;
    mRes[j] = c;
    mRoute[j] = r;
}

/* Rides the line from its a-th stop: leaves where the end is near, or changes once onto another line. */
static void board(Route r, int line, int a) {
    r.l[r.n] = line;
    r.a[r.n++] = a;
    for (int b = a + 1; b < mRec[line].n; b++) {
        r.b[r.n - 1] = b;
        if (dist(stop(line, b), &mEnd) <= mRange) candidate(r);
        for (int j = 0; r.n == 1 && j < mRecords; j++)
            for (int k = 0; k < mRec[j].n; k++)
                if (mRec[j].s[k] == mRec[line].s[b] && j != line && usable(j) && strcmp(mRec[j].f[1], mRec[line].f[4])) board(r, j, k);
    }
}

static int plan(JNIEnv *e, int srtX, int srtY, int endX, int endY, int shift, int userOption) {
    mStart.x = srtX;
    mStart.y = srtY;
    mEnd.x = endX;
    mEnd.y = endY;
    mShift = shift;
    return begin(e, userOption);
}

static void append(char *to, const char *separator, const char *s) {
    if (*to) strcat(to, separator);
    strcat(to, s);
}

static jobject walk(JNIEnv *e, Rec *from, Rec *to, char *detail) {
    int dx = to->x - from->x, dy = to->y - from->y;
    jint xy[] = {from->x, from->y, to->x, to->y};
    jintArray ends = (*e)->NewIntArray(e, 4);
    const char *direction = abs(dx) >= abs(dy) ? (dx >= 0 ? "east" : "west") : (dy > 0 ? "north" : "south");
    double d = dist(from, to);
    char desc[64];
    snprintf(desc, sizeof desc, "walk %.0f m %s", d, direction);
    append(detail, "; ", desc);
    (*e)->SetIntArrayRegion(e, ends, 0, 4, xy);
    return make(e, PKG "BusWalkSegment", "(IFLjava/lang/String;Ljava/lang/String;[I)V", WALK, d,
            js(e, 1, desc), js(e, 1, direction), ends);
}

static jobject route(JNIEnv *e, int i, int option) {
    Route *r = &mRoute[i];
    jobject segments[4];
    int n = 0, night = 0;
    double cost = 0, ridden = 0, km = dist(&mStart, &mEnd) / 1000;
    char brief[256] = "", detail[1024] = "", phrase[256];
    if (!r->n || r->w0 > 0) segments[n++] = walk(e, &mStart, r->n ? stop(r->l[0], r->a[0]) : &mEnd, detail);
    for (int k = 0; k < r->n; k++) {
        Rec *line = &mRec[r->l[k]];
        int *stops = line->s + r->a[k], count = r->b[k] - r->a[k] + 1;
        double d = ride(r, k);
        ridden += d;
        cost += atof(line->f[8]);
        night |= atoi(line->f[16]);
        append(brief, " -> ", line->f[2]);
        snprintf(phrase, sizeof phrase, "take %s from %s to %s", line->f[2], mRec[stops[0]].f[2], mRec[stops[count - 1]].f[2]);
        append(detail, "; ", phrase);
        segments[n++] = make(e, PKG "BusSegment", "(ILjava/lang/String;I[Ljava/lang/String;[Ljava/lang/String;[I)V",
                atoi(line->f[3]), js(e, 1, line->f[2]), (int) lround(d / speed(r->l[k])),
                array(e, "java/lang/String", stops, count, 1, field), array(e, "java/lang/String", stops, count, 2, field),
                points(e, stops, count));
    }
    if (r->n && r->w1 > 0) segments[n++] = walk(e, stop(r->l[r->n - 1], r->b[r->n - 1]), &mEnd, detail);
    jobjectArray a = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, PKG "BusSegmentBase"), NULL);
    for (int k = 0; k < n; k++) (*e)->SetObjectArrayElement(e, a, k, segments[k]);
    return make(e, PKG "BusRoute", "(Ljava/lang/String;Ljava/lang/String;FFZII[L" PKG "BusSegmentBase;)V",
            js(e, 1, r->n ? brief : "walk"), js(e, 1, detail), cost, 10 + 2 * fmax(0, km - 3), night,
            (int) lround(r->time), (int) lround(r->w0 + r->w1 + ridden), a);
}

static jobject entrance(JNIEnv *e, int i, int option) {
    return make(e, PKG "SubwayEntrance", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
            js(e, 1, mRec[i].f[2]), js(e, 1, mRec[i].f[3]), js(e, 1, mRec[i].f[4]));
}

/* The last query's results from index to index + amount - 1, where it made that kind. */
static jobjectArray results(JNIEnv *e, char kind, const char *className, int index, int amount, jobject (*build)(JNIEnv *, int, int)) {
    int items[MAX_RESULTS], n = 0;
    for (int k = 0; k < mResults; k++)
        if (mKind == kind && k >= index && k < (long) index + amount) items[n++] = mRes[k].i;
    return array(e, className, items, n, mOpt, build);
}

JNIEXPORT void JNICALL Java_com_ellaza_bus_BusQueryInitParams_nativeSetDefault(JNIEnv *e, jclass c, jobject params) {
    (*e)->SetIntField(e, params, (*e)->GetFieldID(e, c, "desiredMemorySize", "I"), 1048576);
    (*e)->SetIntField(e, params, (*e)->GetFieldID(e, c, "maxResultNumber", "I"), 20);
    (*e)->SetIntField(e, params, (*e)->GetFieldID(e, c, "searchRange", "I"), 500);
}

J(jboolean, nativeInit, jint desiredMemorySize, jint maxResultNumber, jint searchRange, jobject callback) {
    mMaxResults = maxResultNumber;
    mRange = searchRange;
    mCallback = (*e)->NewGlobalRef(e, callback);
    return JNI_TRUE;
}

J(void, nativeCleanup) {
    (*e)->DeleteGlobalRef(e, mCallback);
    mCallback = NULL;
    mHost[0] = 0;
    mWmrId = -1;
    mMode = mResults = mKind = 0;
}

J(void, nativeSetMode, jint mode) { mMode = mode; }

J(jint, nativeGetMode) { return mMode; }

J(void, nativeSetHost, jstring host) { copy(e, host, mHost, sizeof mHost); }

J(void, nativeSetWmrId, jint wmrId) { mWmrId = wmrId; }

J(jint, nativeGetWmrId) { return mWmrId; }

J(void, nativeQueryBusLinesByKeyword, jstring keyword, jint userOption, jboolean recurse) {
    byKeyword(e, 'L', keyword, userOption, recurse);
}

J(void, nativeQueryBusLinesByPosition, jint x, jint y, jint userOption) { byPosition(e, 'L', x, y, userOption); }

J(void, nativeQueryBusLinesByStation, jstring stationId, jint userOption) {
    copy(e, stationId, mKey, sizeof mKey);
    if (!begin(e, userOption)) return;
    for (int i = 0, station = find(mKey); i < mRecords; i++)
        if (on(i, station)) add(i, 0, 0);
    finish(e, 'L');
}

J(void, nativeQueryBusLineDetail, jstring id) { byId(e, 'L', id, ALL_FIELDS); }

J(void, nativeQueryStationsByKeyword, jstring keyword, jint userOption, jboolean recurse) {
    byKeyword(e, 'S', keyword, userOption, recurse);
}

J(void, nativeQueryStationsByPosition, jint x, jint y, jint userOption) { byPosition(e, 'S', x, y, userOption); }

J(void, nativeQuerySubwayEntrances, jstring stationId) { byId(e, 'E', stationId, ALL_FIELDS); }

J(void, nativeQueryBusRoutes, jint srtX, jint srtY, jint endX, jint endY, jint shift, jint userOption) {
    if (!plan(e, srtX, srtY, endX, endY, shift, userOption)) return;
    for (int i = 0; i < mRecords; i++)
        for (int a = 0; usable(i) && a < mRec[i].n; a++)
            if (dist(stop(i, a), &mStart) <= mRange) board((Route) {0, {-1, -1}}, i, a);
    finish(e, 'R');
}

J(void, nativeQueryBusRoutesWalkOnly, jint srtX, jint srtY, jint endX, jint endY, jint shift, jint userOption) {
    if (!plan(e, srtX, srtY, endX, endY, shift, userOption)) return;
    candidate((Route) {0, {-1, -1}});
    finish(e, 'R');
}

J(void, nativeCancel) { mCanceled = 1; }

J(jint, nativeGetResultNumber) { return mResults; }

J(jobjectArray, nativeGetResultAsBusLine, jint index, jint amount) {
    return results(e, 'L', PKG "BusLine", index, amount, line);
}

J(jobjectArray, nativeGetResultAsBusStation, jint index, jint amount) {
    return results(e, 'S', PKG "BusStation", index, amount, station);
}

J(jobjectArray, nativeGetResultAsBusRoute, jint index, jint amount) {
    return results(e, 'R', PKG "BusRoute", index, amount, route);
}

J(jobjectArray, nativeGetResultAsSubwayEntrance, jint index, jint amount) {
    return results(e, 'E', PKG "SubwayEntrance", index, amount, entrance);
}
