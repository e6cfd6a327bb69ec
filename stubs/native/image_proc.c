/*
 * Stand-in for the app's native library libimage_proc.so (outside code, not in the sources).
 * ShotUI and ModifyUI only System.loadLibrary("image_proc"); no Java code calls into it, so this
 * holds one trivial exported function so the build can make a loadable shared library.
 */
int image_proc_version(void)
{
	return 1;
}
