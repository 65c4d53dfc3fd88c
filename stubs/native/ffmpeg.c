/*
 * Stand-in for the FFmpeg libraries RemoteNative loads before libtwsmremoteshared (avutil-54,
 * swresample-1, avcodec-56, avresample-2, avformat-56, swscale-3). The stand-in decoder needs none
 * of them, so each is this empty library under its name; build/native.sh builds it six times.
 */
