/*
 * Stand-in for the native RDSA library (RdsaWrapper64) and the data access server behind it.
 * Every call runs for real on a local SQLite database file named by the provider string's
 * "Data Source"; no network is reached. Handles are malloc'd structs cast to jlong. A connection
 * is reference counted by its commands and readers, so the sqlite3 handle stays open until the
 * last of them is destroyed; a command is reference counted by the readers it returned.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <stdint.h>

#define BUILD 241

typedef struct { char *url, *user; } Chan;
typedef struct Cmd Cmd;
/* run: the command whose statement is being stepped, under the database's mutex */
typedef struct { sqlite3 *db; char *cat; int refs; Cmd *run; } Conn;
/* cancel: set by Cancel, cleared when the command next executes */
struct Cmd { Conn *c; char *sql; int refs, cancel; };
typedef struct { char *name; int code, nullable; } Col;
typedef struct { Conn *c; Cmd *m; sqlite3_stmt *st; int n, row, done; Col *col; } Rdr;

/* ---- cached classes and methods ---- */
enum { C_INT, C_LONG, C_SHORT, C_BYTE, C_DBL, C_FLT, C_BOOL, C_NUM, C_STR, C_BYTES, C_TS, C_TIME,
	C_DATE, C_CLASS, C_OBJ, C_IOOB, C_RDATE, C_RTIME, C_CI, C_DTI, C_SI, C_EXC, NCLS };
static const char *cname[NCLS] = { "java/lang/Integer", "java/lang/Long", "java/lang/Short",
	"java/lang/Byte", "java/lang/Double", "java/lang/Float", "java/lang/Boolean", "java/lang/Number",
	"java/lang/String", "[B", "java/sql/Timestamp", "java/sql/Time", "java/util/Date", "java/lang/Class", "java/lang/Object",
	"java/lang/IndexOutOfBoundsException", "com/ralvaria/rdsa/RDSADate", "com/ralvaria/rdsa/RDSATime",
	"com/ralvaria/rdsa/ColumnInfo", "com/ralvaria/rdsa/DataTypeInfo", "com/ralvaria/rdsa/SchemaInfo",
	"com/ralvaria/rdsa/RdsaException" };
static jclass cls[NCLS];

enum { M_INTOF, M_LONGOF, M_DBLOF, M_BOOLOF, M_LONGV, M_DBLV, M_BOOLV, M_GETTIME, M_UTC2L, M_GETNAME,
	M_RDATE, M_RTIME, M_CI, M_DTI, M_SI, M_EXC, NMETH };
static struct { int c, stat; const char *name, *sig; jmethodID id; } mt[NMETH] = {
	{ C_INT, 1, "valueOf", "(I)Ljava/lang/Integer;" }, { C_LONG, 1, "valueOf", "(J)Ljava/lang/Long;" },
	{ C_DBL, 1, "valueOf", "(D)Ljava/lang/Double;" }, { C_BOOL, 1, "valueOf", "(Z)Ljava/lang/Boolean;" },
	{ C_NUM, 0, "longValue", "()J" }, { C_NUM, 0, "doubleValue", "()D" },
	{ C_BOOL, 0, "booleanValue", "()Z" }, { C_DATE, 0, "getTime", "()J" },
	{ C_RDATE, 1, "utcToLocal", "(J)J" }, { C_CLASS, 0, "getName", "()Ljava/lang/String;" },
	{ C_RDATE, 0, "<init>", "(J)V" }, { C_RTIME, 0, "<init>", "(J)V" },
	{ C_CI, 0, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZII)V" },
	{ C_DTI, 0, "<init>", "(Ljava/lang/String;IIIZ)V" }, { C_SI, 0, "<init>", "(Ljava/lang/String;IZI)V" },
	{ C_EXC, 0, "<init>", "(Ljava/lang/String;)V" } };
#define M(k) (mt[k].id)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *e;
	if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_8) != JNI_OK)
		return JNI_ERR;
	for (int i = 0; i < NCLS; i++) {
		jclass l = (*e)->FindClass(e, cname[i]);
		if (!l)
			return JNI_ERR;
		cls[i] = (*e)->NewGlobalRef(e, l);
		(*e)->DeleteLocalRef(e, l);
	}
	for (int i = 0; i < NMETH; i++) {
		mt[i].id = mt[i].stat ? (*e)->GetStaticMethodID(e, cls[mt[i].c], mt[i].name, mt[i].sig)
			: (*e)->GetMethodID(e, cls[mt[i].c], mt[i].name, mt[i].sig);
		if (!mt[i].id)
			return JNI_ERR;
	}
	return JNI_VERSION_1_8;
}

/* ---- strings: Java UTF-16 <-> standard UTF-8 (JNI's own UTF functions use modified UTF-8) ---- */
static char *j2u(JNIEnv *e, jstring s)
{
	if (!s)
		return NULL;
	jsize n = (*e)->GetStringLength(e, s);
	const jchar *c = (*e)->GetStringChars(e, s, NULL);
	unsigned char *o = malloc(3 * (size_t)n + 1), *p = o;
	for (jsize i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80)
			*p++ = u;
		else if (u < 0x800)
			*p++ = 0xC0 | u >> 6, *p++ = 0x80 | (u & 63);
		else if (u < 0x10000)
			*p++ = 0xE0 | u >> 12, *p++ = 0x80 | (u >> 6 & 63), *p++ = 0x80 | (u & 63);
		else
			*p++ = 0xF0 | u >> 18, *p++ = 0x80 | (u >> 12 & 63), *p++ = 0x80 | (u >> 6 & 63),
			*p++ = 0x80 | (u & 63);
	}
	*p = 0;
	(*e)->ReleaseStringChars(e, s, c);
	return (char *)o;
}

static jstring u2j(JNIEnv *e, const char *s, int n)
{
	if (!s)
		return NULL;
	if (n < 0)
		n = strlen(s);
	jchar *o = malloc((n + 1) * sizeof *o);
	const unsigned char *p = (const unsigned char *)s, *end = p + n;
	int k = 0;
	while (p < end) {
		unsigned u = *p++;
		int x = u < 0x80 ? 0 : u >= 0xF0 && u < 0xF5 ? 3 : u >= 0xE0 && u < 0xF0 ? 2 : u >= 0xC2 && u < 0xE0 ? 1 : -1, m;
		if (x < 0) {
			o[k++] = 0xFFFD;
			continue;
		}
		u &= "\x7F\x1F\x0F\x07"[x];
		for (m = 0; m < x && p < end && (*p & 0xC0) == 0x80; m++)
			u = u << 6 | (*p++ & 0x3F);
		if (m < x)
			o[k++] = 0xFFFD;
		else if (u >= 0x10000)
			u -= 0x10000, o[k++] = 0xD800 | u >> 10, o[k++] = 0xDC00 | (u & 0x3FF);
		else
			o[k++] = u;
	}
	jstring r = (*e)->NewString(e, o, k);
	free(o);
	return r;
}

static void thr(JNIEnv *e, const char *msg)
{
	jstring m = u2j(e, msg, -1);
	jobject x = m ? (*e)->NewObject(e, cls[C_EXC], M(M_EXC), m) : NULL;
	if (x)
		(*e)->Throw(e, x);
}

static void sqerr(JNIEnv *e, sqlite3 *db) { thr(e, sqlite3_errmsg(db)); }

/* ---- handles ---- */
static void ref(Conn *c) { __atomic_add_fetch(&c->refs, 1, __ATOMIC_SEQ_CST); }

static void unref(Conn *c)
{
	if (__atomic_sub_fetch(&c->refs, 1, __ATOMIC_SEQ_CST) == 0) {
		sqlite3_close_v2(c->db);
		free(c->cat);
		free(c);
	}
}

static void cmd_unref(Cmd *m)
{
	if (m && __atomic_sub_fetch(&m->refs, 1, __ATOMIC_SEQ_CST) == 0) {
		unref(m->c);
		free(m->sql);
		free(m);
	}
}

/* steps st for command m (NULL for none), so that only a Cancel of m interrupts it */
static int run_step(Conn *c, Cmd *m, sqlite3_stmt *st)
{
	sqlite3_mutex *x = sqlite3_db_mutex(c->db);
	sqlite3_mutex_enter(x);
	c->run = m;
	int rc = sqlite3_step(st);
	c->run = NULL;
	sqlite3_mutex_leave(x);
	return rc;
}

/* the progress handler: non-zero interrupts the step */
static int cancelled(void *p)
{
	Cmd *m = ((Conn *)p)->run;
	return m && __atomic_load_n(&m->cancel, __ATOMIC_SEQ_CST);
}

#define CONN(h) ((Conn *)(intptr_t)(h))
#define CMD(h) ((Cmd *)(intptr_t)(h))
#define RDR(h) ((Rdr *)(intptr_t)(h))

/* ---- types: the type table and the declared-type rules of the layouts below ---- */
static const struct { const char *name; int code, size, uns; } types[] = {
	{ "INTEGER", 3, 10, 0 }, { "BIGINT", 4, 19, 0 }, { "REAL", 10, 15, 0 }, { "TEXT", 12, -1, -1 },
	{ "BLOB", 17, -1, -1 }, { "BOOLEAN", 11, 1, -1 }, { "DATETIME", 14, 23, -1 }, { "TIME", 18, 12, -1 },
	{ "ANY", 16, 0, -1 } };
#define NTYPES (int)(sizeof types / sizeof *types)

static int type_size(sqlite3 *db, int code)
{
	for (int i = 0; i < NTYPES; i++)
		if (types[i].code == code)
			return types[i].size < 0 ? sqlite3_limit(db, SQLITE_LIMIT_LENGTH, -1) : types[i].size;
	return 0;
}

static int decl_code(const char *d)
{
	if (!d || !*d)
		return 16;
	if (strcasestr(d, "BOOL"))
		return 11;
	if (strcasestr(d, "DATETIME") || strcasestr(d, "TIMESTAMP") || !strcasecmp(d, "DATE"))
		return 14;
	if (strcasestr(d, "TIME"))
		return 18;
	if (strcasestr(d, "BIGINT") || strcasestr(d, "INT8"))
		return 4;
	if (strcasestr(d, "INT"))
		return 3;
	if (strcasestr(d, "CHAR") || strcasestr(d, "CLOB") || strcasestr(d, "TEXT"))
		return 12;
	if (strcasestr(d, "BLOB") || strcasestr(d, "BINARY"))
		return 17;
	if (strcasestr(d, "REAL") || strcasestr(d, "FLOA") || strcasestr(d, "DOUB") || strcasestr(d, "NUM")
		|| strcasestr(d, "DEC"))
		return 10;
	return 16;
}

/* SQL functions for the collection queries: rdsa_type(decl), rdsa_size(code), rdsa_num(decl, k)
 * (the k-th number of a declared '(n)' or '(n,m)', else NULL) */
static void f_type(sqlite3_context *x, int n, sqlite3_value **v)
{
	sqlite3_result_int(x, decl_code((const char *)sqlite3_value_text(v[0])));
}

static void f_size(sqlite3_context *x, int n, sqlite3_value **v)
{
	sqlite3_result_int(x, type_size(sqlite3_context_db_handle(x), sqlite3_value_int(v[0])));
}

static void f_num(sqlite3_context *x, int n, sqlite3_value **v)
{
	const char *p = (const char *)sqlite3_value_text(v[0]);
	char *q;
	if (!p || !(p = strchr(p, '(')))
		return;
	long a = strtol(++p, &q, 10);
	if (q == p)
		return;
	if (sqlite3_value_int(v[1]) == 2) {
		while (*q == ' ')
			q++;
		if (*q != ',')
			return;
		p = q + 1;
		a = strtol(p, &q, 10);
		if (q == p)
			return;
	}
	sqlite3_result_int64(x, a);
}

/* ---- date and time: wall-clock fields <-> millis as if UTC ---- */
static long long days_from_civil(long long y, unsigned m, unsigned d)
{
	y -= m <= 2;
	long long era = (y >= 0 ? y : y - 399) / 400;
	unsigned yoe = (unsigned)(y - era * 400);
	unsigned doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
	return era * 146097 + (long long)(yoe * 365 + yoe / 4 - yoe / 100 + doy) - 719468;
}

static void fmt_local(long long ms, char *buf, int date)
{
	long long z = ms / 86400000, r = ms % 86400000;
	if (r < 0)
		r += 86400000, z--;
	int h = r / 3600000, mi = r / 60000 % 60, s = r / 1000 % 60, f = r % 1000;
	if (!date) {
		sprintf(buf, "%02d:%02d:%02d", h, mi, s);
		return;
	}
	z += 719468;
	long long era = (z >= 0 ? z : z - 146096) / 146097;
	unsigned doe = (unsigned)(z - era * 146097);
	unsigned yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
	unsigned doy = doe - (365 * yoe + yoe / 4 - yoe / 100), mp = (5 * doy + 2) / 153;
	unsigned d = doy - (153 * mp + 2) / 5 + 1, m = mp < 10 ? mp + 3 : mp - 9;
	sprintf(buf, "%04lld-%02u-%02u %02d:%02d:%02d.%03d", yoe + era * 400 + (m <= 2), m, d, h, mi, s, f);
}

static int digits(const char **p, int w, int *v)
{
	int x = 0;
	for (int i = 0; i < w; i++) {
		if (!isdigit((unsigned char)(*p)[i]))
			return 0;
		x = x * 10 + (*p)[i] - '0';
	}
	*p += w;
	*v = x;
	return 1;
}

/* H+:MM[:SS[.fff]] -> millis; maxh limits the hours (0: any) */
static int parse_time(const char *p, long long *ms, int maxh)
{
	long long h = 0;
	int n = 0, mi, s = 0, f = 0, fw = 0;
	while (isdigit((unsigned char)*p) && n < 9)
		h = h * 10 + (*p++ - '0'), n++;
	if (!n || *p++ != ':' || !digits(&p, 2, &mi) || mi > 59)
		return 0;
	if (*p == ':') {
		p++;
		if (!digits(&p, 2, &s) || s > 59)
			return 0;
		if (*p == '.') {
			for (p++; isdigit((unsigned char)*p); p++)
				if (fw < 3)
					f = f * 10 + (*p - '0'), fw++;
			if (!fw)
				return 0;
			for (; fw < 3; fw++)
				f *= 10;
		}
	}
	if (*p || (maxh && h >= maxh))
		return 0;
	*ms = ((h * 60 + mi) * 60 + s) * 1000 + f;
	return 1;
}

/* YYYY-MM-DD[( |T)HH:MM[:SS[.fff]]] -> local millis */
static int parse_datetime(const char *p, long long *ms)
{
	int y, m, d;
	long long t = 0;
	if (!digits(&p, 4, &y) || *p++ != '-' || !digits(&p, 2, &m) || *p++ != '-' || !digits(&p, 2, &d)
		|| m < 1 || m > 12 || d < 1 || d > 31)
		return 0;
	if (*p && ((*p != ' ' && *p != 'T') || !parse_time(p + 1, &t, 24)))
		return 0;
	*ms = days_from_civil(y, m, d) * 86400000LL + t;
	return 1;
}

/* ---- values ---- */
static jobject value(JNIEnv *e, sqlite3_stmt *st, int i, int code)
{
	long long ms;
	switch (sqlite3_column_type(st, i)) {
	case SQLITE_INTEGER: {
		sqlite3_int64 v = sqlite3_column_int64(st, i);
		if (code == 11)
			return (*e)->CallStaticObjectMethod(e, cls[C_BOOL], M(M_BOOLOF), (jboolean)(v != 0));
		if (code == 10)
			return (*e)->CallStaticObjectMethod(e, cls[C_DBL], M(M_DBLOF), (jdouble)v);
		if (code == 3 && v == (jint)v)
			return (*e)->CallStaticObjectMethod(e, cls[C_INT], M(M_INTOF), (jint)v);
		return (*e)->CallStaticObjectMethod(e, cls[C_LONG], M(M_LONGOF), (jlong)v);
	}
	case SQLITE_FLOAT:
		return (*e)->CallStaticObjectMethod(e, cls[C_DBL], M(M_DBLOF), sqlite3_column_double(st, i));
	case SQLITE_TEXT: {
		const char *s = (const char *)sqlite3_column_text(st, i);
		if (code == 14 && parse_datetime(s, &ms))
			return (*e)->NewObject(e, cls[C_RDATE], M(M_RDATE), (jlong)ms);
		if (code == 18 && parse_time(s, &ms, 0))
			return (*e)->NewObject(e, cls[C_RTIME], M(M_RTIME), (jlong)ms);
		return u2j(e, s, sqlite3_column_bytes(st, i));
	}
	case SQLITE_BLOB: {
		int n = sqlite3_column_bytes(st, i);
		jbyteArray a = (*e)->NewByteArray(e, n);
		if (a && n)
			(*e)->SetByteArrayRegion(e, a, 0, n, sqlite3_column_blob(st, i));
		return a;
	}
	}
	return NULL;
}

static int is(JNIEnv *e, jobject o, int c) { return (*e)->IsInstanceOf(e, o, cls[c]); }

static int exc(JNIEnv *e) { return (*e)->ExceptionCheck(e); }

/* stores o at a[i]; false when a Java call before it threw */
static int put(JNIEnv *e, jobjectArray a, int i, jobject o)
{
	if (exc(e))
		return 0;
	(*e)->SetObjectArrayElement(e, a, i, o);
	(*e)->DeleteLocalRef(e, o);
	return 1;
}

/* binds the values of ps to ?1..?n; 0, or -1 with an exception thrown */
static int bind(JNIEnv *e, sqlite3 *db, sqlite3_stmt *st, jobjectArray ps)
{
	jsize n = ps ? (*e)->GetArrayLength(e, ps) : 0;
	for (jsize i = 0; i < n; i++) {
		jobject o = (*e)->GetObjectArrayElement(e, ps, i);
		int rc = SQLITE_OK, k = i + 1;
		char buf[48];
		if (!o)
			rc = sqlite3_bind_null(st, k);
		else if (is(e, o, C_STR)) {
			jsize l = (*e)->GetStringLength(e, o);
			const jchar *s = (*e)->GetStringChars(e, o, NULL);
			rc = l ? sqlite3_bind_text16(st, k, s, l * 2, SQLITE_TRANSIENT) : sqlite3_bind_text(st, k, "", 0, SQLITE_STATIC);
			(*e)->ReleaseStringChars(e, o, s);
		} else if (is(e, o, C_INT) || is(e, o, C_LONG) || is(e, o, C_SHORT) || is(e, o, C_BYTE)) {
			jlong v = (*e)->CallLongMethod(e, o, M(M_LONGV));
			rc = exc(e) ? SQLITE_OK : sqlite3_bind_int64(st, k, v);
		} else if (is(e, o, C_DBL) || is(e, o, C_FLT)) {
			jdouble v = (*e)->CallDoubleMethod(e, o, M(M_DBLV));
			rc = exc(e) ? SQLITE_OK : sqlite3_bind_double(st, k, v);
		} else if (is(e, o, C_BOOL)) {
			jboolean v = (*e)->CallBooleanMethod(e, o, M(M_BOOLV));
			rc = exc(e) ? SQLITE_OK : sqlite3_bind_int(st, k, v ? 1 : 0);
		} else if (is(e, o, C_BYTES)) {
			jsize l = (*e)->GetArrayLength(e, o);
			jbyte *b = (*e)->GetByteArrayElements(e, o, NULL);
			rc = l ? sqlite3_bind_blob(st, k, b, l, SQLITE_TRANSIENT) : sqlite3_bind_zeroblob(st, k, 0);
			(*e)->ReleaseByteArrayElements(e, o, b, JNI_ABORT);
		} else if (is(e, o, C_TS) || is(e, o, C_TIME)) {
			jlong t = (*e)->CallLongMethod(e, o, M(M_GETTIME));
			t = exc(e) ? 0 : (*e)->CallStaticLongMethod(e, cls[C_RDATE], M(M_UTC2L), t);
			if (!exc(e)) {
				fmt_local(t, buf, is(e, o, C_TS));
				rc = sqlite3_bind_text(st, k, buf, -1, SQLITE_TRANSIENT);
			}
		} else {
			jstring cn = (*e)->CallObjectMethod(e, (*e)->GetObjectClass(e, o), M(M_GETNAME));
			char *s = exc(e) ? NULL : j2u(e, cn), *msg = sqlite3_mprintf("Unsupported parameter %d of class %s", k, s);
			thr(e, msg);
			sqlite3_free(msg);
			free(s);
			return -1;
		}
		if (exc(e))
			return -1;
		(*e)->DeleteLocalRef(e, o);
		if (rc != SQLITE_OK) {
			sqerr(e, db);
			return -1;
		}
	}
	return 0;
}

/* true when only blanks, ';' and comments are left */
static int blank(const char *p)
{
	for (;;) {
		while (isspace((unsigned char)*p) || *p == ';')
			p++;
		if (p[0] == '-' && p[1] == '-')
			p += strcspn(p, "\n");
		else if (p[0] == '/' && p[1] == '*') {
			const char *q = strstr(p + 2, "*/");
			p = q ? q + 2 : p + strlen(p);
		} else
			return !*p;
	}
}

/*
 * Runs every statement of sql; ps binds to the first statement that has parameters. With keep,
 * a last statement that returns columns is handed back unstepped instead of run. Returns the
 * number of rows changed, or -1 with an exception thrown.
 */
static int script(JNIEnv *e, Cmd *m, const char *sql, jobjectArray ps, sqlite3_stmt **keep)
{
	Conn *c = m->c;
	const char *tail = sql;
	int bound = 0, total = 0;
	if (!sql) {
		thr(e, "No command text");
		return -1;
	}
	while (*tail) {
		sqlite3_stmt *st = NULL;
		if (sqlite3_prepare_v2(c->db, tail, -1, &st, &tail) != SQLITE_OK) {
			sqerr(e, c->db);
			return -1;
		}
		if (!st)
			continue;
		if (!bound && sqlite3_bind_parameter_count(st)) {
			bound = 1;
			if (bind(e, c->db, st, ps)) {
				sqlite3_finalize(st);
				return -1;
			}
		}
		if (keep && sqlite3_column_count(st) && blank(tail)) {
			*keep = st;
			return total;
		}
		sqlite3_int64 before = sqlite3_total_changes64(c->db);
		int rc;
		while ((rc = run_step(c, m, st)) == SQLITE_ROW)
			;
		if (rc != SQLITE_DONE) {
			sqerr(e, c->db);
			sqlite3_finalize(st);
			return -1;
		}
		if (sqlite3_total_changes64(c->db) != before)
			total += sqlite3_changes(c->db);
		sqlite3_finalize(st);
	}
	return total;
}

/* ---- readers ---- */
static int col_nullable(sqlite3 *db, sqlite3_stmt *st, int i)
{
	const char *t = sqlite3_column_table_name(st, i), *o = sqlite3_column_origin_name(st, i);
	int nn = 0;
	if (t && o && sqlite3_table_column_metadata(db, sqlite3_column_database_name(st, i), t, o, NULL, NULL,
		&nn, NULL, NULL) == SQLITE_OK)
		return !nn;
	return 1;
}

/* layout: one letter per column, S String, I Integer, B Boolean; NULL for a query (declared types) */
static jlong reader(Conn *c, Cmd *m, sqlite3_stmt *st, const char *layout)
{
	Rdr *r = calloc(1, sizeof *r);
	r->c = c;
	ref(c);
	if ((r->m = m))
		__atomic_add_fetch(&m->refs, 1, __ATOMIC_SEQ_CST);
	r->st = st;
	r->n = st ? sqlite3_column_count(st) : 0;
	r->col = calloc(r->n + 1, sizeof *r->col);
	for (int i = 0; i < r->n; i++) {
		r->col[i].name = strdup(sqlite3_column_name(st, i));
		r->col[i].code = layout ? (layout[i] == 'S' ? 12 : layout[i] == 'I' ? 3 : 11)
			: decl_code(sqlite3_column_decltype(st, i));
		r->col[i].nullable = layout ? 1 : col_nullable(c->db, st, i);
	}
	return (jlong)(intptr_t)r;
}

/* steps to the next row: 1 row, 0 end, -1 error thrown */
static int step(JNIEnv *e, Rdr *r)
{
	if (!r->st || r->done)
		return 0;
	int rc = run_step(r->c, r->m, r->st);
	r->row = rc == SQLITE_ROW;
	if (r->row)
		return 1;
	r->done = 1;
	if (rc == SQLITE_DONE)
		return 0;
	sqerr(e, r->c->db);
	return -1;
}

/* ---- schema collections ----
 * Agreed layouts (positions 1-based; S String, I Integer, B Boolean). Every restriction is
 * optional (null or missing matches all) and compared for equality with its column; the schema
 * columns are always NULL and a '' restriction matches NULL. Catalogs are the databases of
 * PRAGMA database_list other than 'temp', main first. Tables named 'sqlite_%' are never listed.
 * 0 List: COLLECTION_NAME S, COLLECTION_ID I (the SchemaCollection ordinal). No restrictions.
 * 1 Catalogs: CATALOG_NAME S, DESCRIPTION S (the file). [CATALOG_NAME]. Order of database_list.
 * 2 Schemas: CATALOG_NAME S, SCHEMA_NAME S; always empty. [catalog, schema].
 * 3 Tables: TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE ('TABLE'/'VIEW'), DESCRIPTION (NULL),
 *   all S. [catalog, schema, table, type]. Order TABLE_TYPE, TABLE_CATALOG, TABLE_NAME.
 * 4 Views: TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, VIEW_DEFINITION (CREATE VIEW text), all S.
 *   [catalog, schema, view]. Order TABLE_CATALOG, TABLE_NAME.
 * 5 Columns: TABLE_CATALOG S, TABLE_SCHEMA S, TABLE_NAME S, COLUMN_NAME S, ORDINAL_POSITION I,
 *   COLUMN_DEFAULT S, IS_NULLABLE B, DATA_TYPE I (code of the declared type), TYPE_NAME S (as
 *   declared, '' for none), IS_PRIMARY_KEY B, IS_AUTOINCREMENT B (the rowid alias), IS_GENERATED B,
 *   CHARACTER_MAXIMUM_LENGTH I and CHARACTER_OCTET_LENGTH I (TEXT, BLOB: n of '(n)', else the type
 *   size; else NULL), NUMERIC_PRECISION I (other types but ANY: n of '(n)'/'(n,m)', else the
 *   type size), NUMERIC_SCALE I (m of '(n,m)'), NULLABLE I (1 nullable, 0 not).
 *   [catalog, schema, table, column].
 *   Order TABLE_CATALOG, TABLE_NAME, ORDINAL_POSITION. Tables and views.
 * 6 PrimaryKeys: TABLE_CATALOG S, TABLE_SCHEMA S, TABLE_NAME S, COLUMN_NAME S, KEY_SEQ I,
 *   PK_NAME S (NULL). [catalog, schema, table]. Order TABLE_CATALOG, TABLE_NAME, KEY_SEQ.
 * 7 ForeignKeys: PK_TABLE_CATALOG, PK_TABLE_SCHEMA, PK_TABLE_NAME, PK_COLUMN_NAME (else the
 *   referenced primary key column at that position), FK_TABLE_CATALOG, FK_TABLE_SCHEMA,
 *   FK_TABLE_NAME, FK_COLUMN_NAME (S), KEY_SEQ I, UPDATE_RULE I, DELETE_RULE I (CASCADE 0, RESTRICT 1,
 *   SET NULL 2, NO ACTION 3, SET DEFAULT 4: the numbers of java.sql.DatabaseMetaData), FK_NAME S (NULL),
 *   PK_NAME S (NULL). [pk catalog, pk schema, pk table, fk catalog, fk schema, fk table].
 *   Order FK_TABLE_CATALOG, FK_TABLE_NAME, PK_TABLE_NAME, key id, KEY_SEQ.
 * 8 Indexes, one row per indexed column: TABLE_CATALOG S, TABLE_SCHEMA S, TABLE_NAME S,
 *   INDEX_NAME S, NON_UNIQUE B, ORDINAL_POSITION I, COLUMN_NAME S (NULL for an expression),
 *   ASC_OR_DESC S ('A' or 'D'), PRIMARY_KEY B. [catalog, schema, table, index, unique ('true':
 *   unique only)]. Order TABLE_CATALOG, TABLE_NAME, NON_UNIQUE, INDEX_NAME, ORDINAL_POSITION.
 * 9 DataTypes: TYPE_NAME S, DATA_TYPE I, COLUMN_SIZE I, NULLABLE I (1: nullable), IS_UNSIGNED B (NULL if not
 *   numeric), LITERAL_PREFIX S, LITERAL_SUFFIX S, CASE_SENSITIVE B, IS_AUTO_UNIQUE B.
 *   [type name]. Order of the type table.
 * A branch containing $D is repeated per catalog, joined by UNION ALL: $D becomes the quoted
 * database name and $C a parameter bound to that name.
 */
#define R(k, c) "(?" #k " IS NULL OR ifnull(" c ",'')=?" #k ")"
#define NOSYS(n) n " NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
#define RULE(r) "CASE " r " WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2 " \
	"WHEN 'NO ACTION' THEN 3 WHEN 'SET DEFAULT' THEN 4 END"
#define SIZE "coalesce(rdsa_num(TYPE_NAME,1),rdsa_size(DATA_TYPE))"
static const struct { const char *layout, *cols, *from, *where, *order; } colls[] = {
	{ "SI", "column1 AS COLLECTION_NAME,column2 AS COLLECTION_ID",
	  "VALUES('List',0),('Catalogs',1),('Schemas',2),('Tables',3),('Views',4),('Columns',5),"
	  "('PrimaryKeys',6),('ForeignKeys',7),('Indexes',8),('DataTypes',9)", "1", "column2" },
	{ "SS", "name AS CATALOG_NAME,file AS DESCRIPTION",
	  "SELECT seq,name,file FROM pragma_database_list WHERE name<>'temp'", R(1, "name"), "seq" },
	{ "SS", "NULL AS CATALOG_NAME,NULL AS SCHEMA_NAME", "SELECT 1", "0", "1" },
	{ "SSSSS", "*",
	  "SELECT $C AS TABLE_CATALOG,NULL AS TABLE_SCHEMA,name AS TABLE_NAME,upper(type) AS TABLE_TYPE,"
	  "NULL AS DESCRIPTION FROM $D.sqlite_schema WHERE type IN('table','view') AND " NOSYS("name"),
	  R(1, "TABLE_CATALOG") " AND " R(2, "TABLE_SCHEMA") " AND " R(3, "TABLE_NAME") " AND " R(4, "TABLE_TYPE"),
	  "TABLE_TYPE,TABLE_CATALOG,TABLE_NAME" },
	{ "SSSS", "*",
	  "SELECT $C AS TABLE_CATALOG,NULL AS TABLE_SCHEMA,name AS TABLE_NAME,sql AS VIEW_DEFINITION "
	  "FROM $D.sqlite_schema WHERE type='view'",
	  R(1, "TABLE_CATALOG") " AND " R(2, "TABLE_SCHEMA") " AND " R(3, "TABLE_NAME"), "TABLE_CATALOG,TABLE_NAME" },
	{ "SSSSISBISBBBIIIII",
	  "TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME,COLUMN_NAME,ORDINAL_POSITION,COLUMN_DEFAULT,IS_NULLABLE,"
	  "DATA_TYPE,TYPE_NAME,IS_PRIMARY_KEY,IS_AUTOINCREMENT,IS_GENERATED,"
	  "CASE WHEN DATA_TYPE IN(12,17) THEN " SIZE " END AS CHARACTER_MAXIMUM_LENGTH,"
	  "CASE WHEN DATA_TYPE IN(12,17) THEN " SIZE " END AS CHARACTER_OCTET_LENGTH,"
	  "CASE WHEN DATA_TYPE NOT IN(12,17,16) THEN " SIZE " END AS NUMERIC_PRECISION,"
	  "rdsa_num(TYPE_NAME,2) AS NUMERIC_SCALE,IS_NULLABLE AS NULLABLE",
	  "SELECT $C AS TABLE_CATALOG,NULL AS TABLE_SCHEMA,s.name AS TABLE_NAME,x.name AS COLUMN_NAME,"
	  "x.cid+1 AS ORDINAL_POSITION,x.dflt_value AS COLUMN_DEFAULT,NOT x.\"notnull\" AS IS_NULLABLE,"
	  "rdsa_type(x.type) AS DATA_TYPE,x.type AS TYPE_NAME,x.pk>0 AS IS_PRIMARY_KEY,"
	  "x.pk=1 AND upper(x.type)='INTEGER' AND (SELECT count(*) FROM pragma_table_xinfo(s.name,$C) WHERE pk>0)=1"
	  " AND NOT EXISTS(SELECT 1 FROM pragma_index_list(s.name,$C) WHERE origin='pk') AS IS_AUTOINCREMENT,"
	  "x.hidden IN(2,3) AS IS_GENERATED FROM $D.sqlite_schema s,pragma_table_xinfo(s.name,$C) x "
	  "WHERE s.type IN('table','view') AND " NOSYS("s.name"),
	  R(1, "TABLE_CATALOG") " AND " R(2, "TABLE_SCHEMA") " AND " R(3, "TABLE_NAME") " AND " R(4, "COLUMN_NAME"),
	  "TABLE_CATALOG,TABLE_NAME,ORDINAL_POSITION" },
	{ "SSSSIS", "*",
	  "SELECT $C AS TABLE_CATALOG,NULL AS TABLE_SCHEMA,s.name AS TABLE_NAME,x.name AS COLUMN_NAME,"
	  "x.pk AS KEY_SEQ,NULL AS PK_NAME FROM $D.sqlite_schema s,pragma_table_xinfo(s.name,$C) x "
	  "WHERE s.type='table' AND x.pk>0 AND " NOSYS("s.name"),
	  R(1, "TABLE_CATALOG") " AND " R(2, "TABLE_SCHEMA") " AND " R(3, "TABLE_NAME"), "TABLE_CATALOG,TABLE_NAME,KEY_SEQ" },
	{ "SSSSSSSSIIISS",
	  "PK_TABLE_CATALOG,PK_TABLE_SCHEMA,PK_TABLE_NAME,PK_COLUMN_NAME,FK_TABLE_CATALOG,FK_TABLE_SCHEMA,"
	  "FK_TABLE_NAME,FK_COLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME",
	  "SELECT $C AS PK_TABLE_CATALOG,NULL AS PK_TABLE_SCHEMA,f.\"table\" AS PK_TABLE_NAME,"
	  "coalesce(f.\"to\",(SELECT p.name FROM pragma_table_xinfo(f.\"table\",$C) p WHERE p.pk=f.seq+1))"
	  " AS PK_COLUMN_NAME,$C AS FK_TABLE_CATALOG,NULL AS FK_TABLE_SCHEMA,s.name AS FK_TABLE_NAME,"
	  "f.\"from\" AS FK_COLUMN_NAME,f.seq+1 AS KEY_SEQ," RULE("f.on_update") " AS UPDATE_RULE," RULE("f.on_delete") " AS DELETE_RULE,"
	  "NULL AS FK_NAME,NULL AS PK_NAME,f.id AS kid FROM $D.sqlite_schema s,pragma_foreign_key_list(s.name,$C) f "
	  "WHERE s.type='table' AND " NOSYS("s.name"),
	  R(1, "PK_TABLE_CATALOG") " AND " R(2, "PK_TABLE_SCHEMA") " AND " R(3, "PK_TABLE_NAME") " AND "
	  R(4, "FK_TABLE_CATALOG") " AND " R(5, "FK_TABLE_SCHEMA") " AND " R(6, "FK_TABLE_NAME"),
	  "FK_TABLE_CATALOG,FK_TABLE_NAME,PK_TABLE_NAME,kid,KEY_SEQ" },
	{ "SSSSBISSB", "*",
	  "SELECT $C AS TABLE_CATALOG,NULL AS TABLE_SCHEMA,s.name AS TABLE_NAME,l.name AS INDEX_NAME,"
	  "NOT l.\"unique\" AS NON_UNIQUE,x.seqno+1 AS ORDINAL_POSITION,x.name AS COLUMN_NAME,"
	  "CASE WHEN x.\"desc\" THEN 'D' ELSE 'A' END AS ASC_OR_DESC,"
	  "l.origin='pk' AS PRIMARY_KEY FROM $D.sqlite_schema s,pragma_index_list(s.name,$C) l,"
	  "pragma_index_xinfo(l.name,$C) x WHERE s.type='table' AND x.\"key\" AND " NOSYS("s.name"),
	  R(1, "TABLE_CATALOG") " AND " R(2, "TABLE_SCHEMA") " AND " R(3, "TABLE_NAME") " AND " R(4, "INDEX_NAME")
	  " AND (?5 IS NOT 'true' OR NOT NON_UNIQUE)",
	  "TABLE_CATALOG,TABLE_NAME,NON_UNIQUE,INDEX_NAME,ORDINAL_POSITION" },
	{ "SIIIBSSBB",
	  "column1 AS TYPE_NAME,column2 AS DATA_TYPE,rdsa_size(column2) AS COLUMN_SIZE,1 AS NULLABLE,"
	  "column3 AS IS_UNSIGNED,column4 AS LITERAL_PREFIX,column5 AS LITERAL_SUFFIX,column6 AS CASE_SENSITIVE,"
	  "column7 AS IS_AUTO_UNIQUE",
	  "VALUES('INTEGER',3,0,NULL,NULL,0,1,1),('BIGINT',4,0,NULL,NULL,0,0,2),('REAL',10,0,NULL,NULL,0,0,3),"
	  "('TEXT',12,NULL,'''','''',1,0,4),('BLOB',17,NULL,'X''','''',0,0,5),('BOOLEAN',11,NULL,NULL,NULL,0,0,6),"
	  "('DATETIME',14,NULL,'''','''',0,0,7),('TIME',18,NULL,'''','''',0,0,8),('ANY',16,NULL,NULL,NULL,0,0,9)",
	  R(1, "column1"), "column8" } };
#define NCOLLS (int)(sizeof colls / sizeof *colls)
#define CATPARAM 100

/* prepares collection id with the restrictions r[0..nr-1] (UTF-8, NULL for none); NULL with an
 * exception thrown on error */
static sqlite3_stmt *collection(JNIEnv *e, Conn *c, int id, char **r, int nr)
{
	sqlite3_stmt *st = NULL, *cs = NULL;
	const char *from = colls[id].from;
	char *cats[128];
	int nc = 0;
	sqlite3_str *s = sqlite3_str_new(c->db);
	sqlite3_str_appendf(s, "SELECT %s FROM (", colls[id].cols);
	if (!strstr(from, "$D"))
		sqlite3_str_appendall(s, from);
	else if (sqlite3_prepare_v2(c->db, "SELECT name FROM pragma_database_list WHERE name<>'temp' ORDER BY seq",
		-1, &cs, NULL) == SQLITE_OK) {
		while (nc < 128 && sqlite3_step(cs) == SQLITE_ROW) {
			cats[nc] = strdup((const char *)sqlite3_column_text(cs, 0));
			if (nc)
				sqlite3_str_appendall(s, " UNION ALL ");
			for (const char *p = from; *p; p++) {
				if (p[0] == '$' && p[1] == 'D')
					sqlite3_str_appendf(s, "\"%w\"", cats[nc]), p++;
				else if (p[0] == '$' && p[1] == 'C')
					sqlite3_str_appendf(s, "?%d", CATPARAM + nc), p++;
				else
					sqlite3_str_appendchar(s, 1, *p);
			}
			nc++;
		}
		sqlite3_finalize(cs);
	}
	sqlite3_str_appendf(s, ") WHERE %s ORDER BY %s", colls[id].where, colls[id].order);
	char *sql = sqlite3_str_finish(s);
	int rc = sql ? sqlite3_prepare_v2(c->db, sql, -1, &st, NULL) : SQLITE_NOMEM;
	int np = st ? sqlite3_bind_parameter_count(st) : 0;
	for (int i = 0; rc == SQLITE_OK && i < nr && i < 9 && i < np; i++)
		rc = sqlite3_bind_text(st, i + 1, r[i], -1, SQLITE_TRANSIENT);
	for (int i = 0; i < nc; i++) {
		if (rc == SQLITE_OK)
			rc = sqlite3_bind_text(st, CATPARAM + i, cats[i], -1, SQLITE_TRANSIENT);
		free(cats[i]);
	}
	sqlite3_free(sql);
	if (rc != SQLITE_OK) {
		sqerr(e, c->db);
		sqlite3_finalize(st);
		return NULL;
	}
	return st;
}

/* collection with up to three Java restrictions; a null first one is the current catalog */
static sqlite3_stmt *coll3(JNIEnv *e, Conn *c, int id, jstring a, jstring b, jstring d, const char *r4)
{
	char *r[4] = { a ? j2u(e, a) : strdup(c->cat), j2u(e, b), j2u(e, d), (char *)r4 };
	sqlite3_stmt *st = collection(e, c, id, r, 4);
	for (int i = 0; i < 3; i++)
		free(r[i]);
	return st;
}

typedef jobject (*rowfn)(JNIEnv *, sqlite3_stmt *, int);

static jobject str_at(JNIEnv *e, sqlite3_stmt *st, int i)
{
	return u2j(e, (const char *)sqlite3_column_text(st, i), sqlite3_column_bytes(st, i));
}

static jobject colinfo(JNIEnv *e, sqlite3_stmt *st, int i)
{
	jobject s[4];
	for (int k = 0; k < 4; k++)
		if (!(s[k] = str_at(e, st, k)) && exc(e))
			return NULL;
	jobject o = (*e)->NewObject(e, cls[C_CI], M(M_CI), s[0], s[1], s[2], s[3], (jboolean)sqlite3_column_int(st, 6),
		sqlite3_column_int(st, 7), sqlite3_column_int(st, 4));
	for (int k = 0; k < 4; k++)
		(*e)->DeleteLocalRef(e, s[k]);
	return o;
}

/* runs st (finalized here) into an array of f(row) */
static jobjectArray rows(JNIEnv *e, Conn *c, sqlite3_stmt *st, jclass cl, rowfn f, int col)
{
	int n = 0, rc;
	if (!st)
		return NULL;
	while ((rc = sqlite3_step(st)) == SQLITE_ROW)
		n++;
	jobjectArray a = NULL;
	if (rc != SQLITE_DONE)
		sqerr(e, c->db);
	else if (sqlite3_reset(st), (a = (*e)->NewObjectArray(e, n, cl, NULL)))
		for (int i = 0; i < n && sqlite3_step(st) == SQLITE_ROW && put(e, a, i, f(e, st, col)); i++)
			;
	sqlite3_finalize(st);
	return a;
}

/* ===================== NativeRDSA ===================== */
JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_NativeRDSA_Load(JNIEnv *e, jclass k) { sqlite3_initialize(); }

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_NativeRDSA_UnLoad(JNIEnv *e, jclass k) { }

JNIEXPORT jint JNICALL Java_com_ralvaria_rdsa_NativeRDSA_GetVersion(JNIEnv *e, jclass k, jint what)
{
	return what == 3 ? BUILD : what == 1 ? 1 : 0;
}

JNIEXPORT jintArray JNICALL Java_com_ralvaria_rdsa_NativeRDSA_GetCompilerVersion(JNIEnv *e, jclass k)
{
	jint v[3] = { __GNUC__, __GNUC_MINOR__, __GNUC_PATCHLEVEL__ };
	jintArray a = (*e)->NewIntArray(e, 3);
	if (a)
		(*e)->SetIntArrayRegion(e, a, 0, 3, v);
	return a;
}

/* ===================== RDSAChannel ===================== */
/* the sign-in: keeps the URL and the user (cp1252 bytes, cut at the first NUL) */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_RDSAChannel_ConnectDAS(JNIEnv *e, jclass k, jstring url,
	jbyteArray user, jbyteArray pwd, jstring cert)
{
	Chan *ch = calloc(1, sizeof *ch);
	jsize n = user ? (*e)->GetArrayLength(e, user) : 0;
	ch->url = j2u(e, url);
	ch->user = calloc(n + 1, 1);
	if (n)
		(*e)->GetByteArrayRegion(e, user, 0, n, (jbyte *)ch->user);
	return (jlong)(intptr_t)ch;
}

static char *trim(char *s)
{
	while (isspace((unsigned char)*s))
		s++;
	for (char *p = s + strlen(s); p > s && isspace((unsigned char)p[-1]);)
		*--p = 0;
	return s;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_RDSAChannel_ConnectOLEDB(JNIEnv *e, jclass k, jlong chan,
	jstring init)
{
	char *s = j2u(e, init), *file = NULL, *save = NULL;
	for (char *p = s ? strtok_r(s, ";", &save) : NULL; p; p = strtok_r(NULL, ";", &save)) {
		char *eq = strchr(p, '=');
		if (eq && (*eq = 0, !strcasecmp(trim(p), "Data Source")))
			file = trim(eq + 1);
	}
	if (!file || !*file) {
		free(s);
		thr(e, "The provider string names no Data Source");
		return 0;
	}
	sqlite3 *db = NULL;
	int rc = sqlite3_open_v2(file, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL);
	free(s);
	if (rc != SQLITE_OK) {
		if (db)
			sqerr(e, db);
		else
			thr(e, sqlite3_errstr(rc));
		sqlite3_close(db);
		return 0;
	}
	/* a writer and readers of other connections side by side; a busy database is waited for */
	sqlite3_busy_timeout(db, 5000);
	sqlite3_exec(db, "PRAGMA journal_mode=WAL", NULL, NULL, NULL);
	sqlite3_create_function(db, "rdsa_type", 1, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL, f_type, NULL, NULL);
	sqlite3_create_function(db, "rdsa_size", 1, SQLITE_UTF8, NULL, f_size, NULL, NULL);
	sqlite3_create_function(db, "rdsa_num", 2, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL, f_num, NULL, NULL);
	Conn *c = calloc(1, sizeof *c);
	c->db = db;
	c->cat = strdup("main");
	c->refs = 1;
	sqlite3_progress_handler(db, 1000, cancelled, c);
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_RDSAChannel_Destroy(JNIEnv *e, jclass k, jlong h)
{
	Chan *ch = (Chan *)(intptr_t)h;
	free(ch->url);
	free(ch->user);
	free(ch);
}

/* ===================== Connection ===================== */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_CreateCommand(JNIEnv *e, jobject o, jlong h)
{
	Cmd *m = calloc(1, sizeof *m);
	m->c = CONN(h);
	m->refs = 1;
	ref(m->c);
	return (jlong)(intptr_t)m;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_CreateCommandBatch(JNIEnv *e, jobject o, jlong h)
{
	return Java_com_ralvaria_rdsa_Connection_CreateCommand(e, o, h);
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetSchemaReader(JNIEnv *e, jobject o, jlong h,
	jshort id, jobjectArray restr)
{
	Conn *c = CONN(h);
	char *r[9] = { 0 };
	int nr = restr ? (*e)->GetArrayLength(e, restr) : 0;
	if (id < 0 || id >= NCOLLS) {
		thr(e, "Unknown schema collection");
		return 0;
	}
	if (nr > 9)
		nr = 9;
	for (int i = 0; i < nr; i++) {
		jstring s = (*e)->GetObjectArrayElement(e, restr, i);
		r[i] = j2u(e, s);
		(*e)->DeleteLocalRef(e, s);
	}
	sqlite3_stmt *st = collection(e, c, id, r, nr);
	for (int i = 0; i < nr; i++)
		free(r[i]);
	return st ? reader(c, NULL, st, colls[id].layout) : 0;
}

JNIEXPORT jstring JNICALL Java_com_ralvaria_rdsa_Connection_GetCatalog(JNIEnv *e, jclass k, jlong h)
{
	return u2j(e, CONN(h)->cat, -1);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Connection_SetCatalog(JNIEnv *e, jclass k, jlong h, jstring cat)
{
	Conn *c = CONN(h);
	char *r[1] = { j2u(e, cat) };
	sqlite3_stmt *st = collection(e, c, 1, r, 1);
	int rc = st ? sqlite3_step(st) : SQLITE_OK;
	if (rc == SQLITE_ROW) {
		free(c->cat);
		c->cat = strdup((const char *)sqlite3_column_text(st, 0));
	} else if (rc == SQLITE_DONE) {
		char *m = sqlite3_mprintf("Unknown catalog %s", r[0]);
		thr(e, m);
		sqlite3_free(m);
	} else if (st)
		sqerr(e, c->db);
	sqlite3_finalize(st);
	free(r[0]);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetCatalogs(JNIEnv *e, jobject o, jlong h)
{
	return rows(e, CONN(h), collection(e, CONN(h), 1, NULL, 0), cls[C_STR], str_at, 0);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetDataTypes(JNIEnv *e, jobject o, jlong h)
{
	jobjectArray a = (*e)->NewObjectArray(e, NTYPES, cls[C_DTI], NULL);
	for (int i = 0; a && i < NTYPES; i++) {
		jstring n = u2j(e, types[i].name, -1);
		if (!n || !put(e, a, i, (*e)->NewObject(e, cls[C_DTI], M(M_DTI), n, types[i].code,
			type_size(CONN(h)->db, types[i].code), types[i].uns, JNI_TRUE)))
			break;
		(*e)->DeleteLocalRef(e, n);
	}
	return a;
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetSchema(JNIEnv *e, jobject o, jlong h, jstring cat)
{
	return (*e)->NewObjectArray(e, 0, cls[C_STR], NULL);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetTables(JNIEnv *e, jobject o, jlong h,
	jstring cat, jstring schema)
{
	return rows(e, CONN(h), coll3(e, CONN(h), 3, cat, schema, NULL, "TABLE"), cls[C_STR], str_at, 2);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetViews(JNIEnv *e, jobject o, jlong h,
	jstring cat, jstring schema)
{
	return rows(e, CONN(h), coll3(e, CONN(h), 4, cat, schema, NULL, NULL), cls[C_STR], str_at, 2);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetColumns(JNIEnv *e, jobject o, jlong h,
	jstring cat, jstring schema, jstring table)
{
	return rows(e, CONN(h), coll3(e, CONN(h), 5, cat, schema, table, NULL), cls[C_CI], colinfo, 0);
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetPrimaryKeys(JNIEnv *e, jobject o, jlong h,
	jstring cat, jstring schema, jstring table)
{
	sqlite3_stmt *st = coll3(e, CONN(h), 6, cat, schema, table, NULL);
	return st ? reader(CONN(h), NULL, st, colls[6].layout) : 0;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Connection_Destroy(JNIEnv *e, jobject o, jlong h) { unref(CONN(h)); }

/* ===================== Command (also the CommandBatch handle) ===================== */
JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_SetCommandText(JNIEnv *e, jobject o, jlong h, jstring q)
{
	free(CMD(h)->sql);
	CMD(h)->sql = j2u(e, q);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Command_GetParameterMetaData(JNIEnv *e, jobject o, jlong h)
{
	Cmd *m = CMD(h);
	const char *tail = m->sql;
	int n = 0;
	if (!tail) {
		thr(e, "No command text");
		return NULL;
	}
	while (*tail && !n) {
		sqlite3_stmt *st = NULL;
		if (sqlite3_prepare_v2(m->c->db, tail, -1, &st, &tail) != SQLITE_OK) {
			sqerr(e, m->c->db);
			return NULL;
		}
		n = sqlite3_bind_parameter_count(st);
		sqlite3_finalize(st);
	}
	jobjectArray a = (*e)->NewObjectArray(e, n, cls[C_DTI], NULL);
	jstring any = u2j(e, "ANY", -1);
	for (int i = 0; a && any && i < n && put(e, a, i, (*e)->NewObject(e, cls[C_DTI], M(M_DTI), any, 16, 0, -1,
		JNI_TRUE)); i++)
		;
	return a;
}

JNIEXPORT jint JNICALL Java_com_ralvaria_rdsa_Command_ExecuteNonQueryP(JNIEnv *e, jobject o, jlong h, jobjectArray ps)
{
	__atomic_store_n(&CMD(h)->cancel, 0, __ATOMIC_SEQ_CST);
	return script(e, CMD(h), CMD(h)->sql, ps, NULL);
}

JNIEXPORT jint JNICALL Java_com_ralvaria_rdsa_Command_ExecuteNonQueryP2(JNIEnv *e, jobject o, jlong h, jint nrows,
	jint ncols, jobjectArray ps)
{
	int total = 0;
	__atomic_store_n(&CMD(h)->cancel, 0, __ATOMIC_SEQ_CST);
	for (jint i = 0; i < nrows; i++) {
		jobjectArray row = ps ? (*e)->GetObjectArrayElement(e, ps, i) : NULL;
		int n = script(e, CMD(h), CMD(h)->sql, row, NULL);
		(*e)->DeleteLocalRef(e, row);
		if (n < 0)
			return -1;
		total += n;
	}
	return total;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Command_ExecuteReader(JNIEnv *e, jobject o, jlong h, jobjectArray ps)
{
	sqlite3_stmt *st = NULL;
	__atomic_store_n(&CMD(h)->cancel, 0, __ATOMIC_SEQ_CST);
	if (script(e, CMD(h), CMD(h)->sql, ps, &st) < 0)
		return 0;
	return reader(CMD(h)->c, CMD(h), st, NULL);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_Cancel(JNIEnv *e, jobject o, jlong h)
{
	__atomic_store_n(&CMD(h)->cancel, 1, __ATOMIC_SEQ_CST);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_Destroy(JNIEnv *e, jobject o, jlong h)
{
	cmd_unref(CMD(h));
}

/* ===================== CommandBatch ===================== */
JNIEXPORT jintArray JNICALL Java_com_ralvaria_rdsa_CommandBatch_ExecuteBatch(JNIEnv *e, jobject o, jlong h,
	jobjectArray texts)
{
	jsize n = texts ? (*e)->GetArrayLength(e, texts) : 0;
	jint *counts = calloc(n + 1, sizeof *counts);
	jintArray a = NULL;
	jsize i;
	__atomic_store_n(&CMD(h)->cancel, 0, __ATOMIC_SEQ_CST);
	for (i = 0; i < n; i++) {
		jstring t = (*e)->GetObjectArrayElement(e, texts, i);
		char *sql = j2u(e, t);
		counts[i] = script(e, CMD(h), sql, NULL, NULL);
		free(sql);
		(*e)->DeleteLocalRef(e, t);
		if (counts[i] < 0)
			break;
	}
	if (i == n && (a = (*e)->NewIntArray(e, n)))
		(*e)->SetIntArrayRegion(e, a, 0, n, counts);
	free(counts);
	return a;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_CommandBatch_Cancel(JNIEnv *e, jobject o, jlong h)
{
	Java_com_ralvaria_rdsa_Command_Cancel(e, o, h);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_CommandBatch_Destroy(JNIEnv *e, jobject o, jlong h)
{
	Java_com_ralvaria_rdsa_Command_Destroy(e, o, h);
}

/* ===================== DataReader ===================== */
JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_DataReader_GetSchemaInfo(JNIEnv *e, jobject o, jlong h)
{
	Rdr *r = RDR(h);
	jobjectArray a = (*e)->NewObjectArray(e, r->n, cls[C_SI], NULL);
	for (int i = 0; a && i < r->n; i++) {
		jstring n = u2j(e, r->col[i].name, -1);
		if (!n || !put(e, a, i, (*e)->NewObject(e, cls[C_SI], M(M_SI), n, r->col[i].code,
			(jboolean)r->col[i].nullable, type_size(r->c->db, r->col[i].code))))
			break;
		(*e)->DeleteLocalRef(e, n);
	}
	return a;
}

JNIEXPORT jboolean JNICALL Java_com_ralvaria_rdsa_DataReader_Read(JNIEnv *e, jobject o, jlong h)
{
	return step(e, RDR(h)) > 0;
}

JNIEXPORT jobject JNICALL Java_com_ralvaria_rdsa_DataReader_GetObject(JNIEnv *e, jobject o, jlong h, jint i)
{
	Rdr *r = RDR(h);
	if (i < 0 || i >= r->n) {
		char m[32];
		sprintf(m, "Col=%d", (int)i);
		(*e)->ThrowNew(e, cls[C_IOOB], m);
		return NULL;
	}
	return r->row ? value(e, r->st, i, r->col[i].code) : NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_DataReader_ReadRow(JNIEnv *e, jobject o, jlong h)
{
	Rdr *r = RDR(h);
	if (step(e, r) <= 0)
		return NULL;
	jobjectArray a = (*e)->NewObjectArray(e, r->n, cls[C_OBJ], NULL);
	for (int i = 0; a && i < r->n && put(e, a, i, value(e, r->st, i, r->col[i].code)); i++)
		;
	return a;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_DataReader_Close(JNIEnv *e, jobject o, jlong h)
{
	Rdr *r = RDR(h);
	sqlite3_finalize(r->st);
	r->st = NULL;
	r->row = 0;
	r->done = 1;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_DataReader_Destroy(JNIEnv *e, jobject o, jlong h)
{
	Rdr *r = RDR(h);
	sqlite3_finalize(r->st);
	for (int i = 0; i < r->n; i++)
		free(r->col[i].name);
	free(r->col);
	unref(r->c);
	cmd_unref(r->m);
	free(r);
}
