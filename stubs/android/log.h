/* Stand-in for Android's <android/log.h>: the log calls print to stderr. */
#include <stdio.h>
#define __android_log_print(prio, tag, ...) fprintf(stderr, __VA_ARGS__)
